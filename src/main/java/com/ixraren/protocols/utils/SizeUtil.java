/*
 * Scales views laid out for a 1920x1080 design to the actual screen. initScreenScale reads the
 * display size into the static fields and derives screenWidthScale, which callers can pass to
 * resetViewWithScale. That method walks a view tree and multiplies each view's padding, positive
 * width and height, and margins by the factor. convertFloatToInt does the rounding so that small
 * positive sizes stay at least one pixel.
 */
package com.ixraren.protocols.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class SizeUtil {
    public static final String TAG = "SizeUtil";
    public static final float UIDesign_W = 1920f;

    public static final float UIDesign_H = 1080f;
    /**
     * sysWidth, sysHeight and screenWidthScale keep these defaults until initScreenScale runs.
     */
    public static int sysHeight = 0;

    public static int sysWidth = 0;
    public static float screenWidthScale = 1.0f;


    /**
     * Values in (0, 1] become 1 so a positive size never rounds away to 0. All others round half
     * away from zero, e.g. 2.5 gives 3, 2.4 gives 2 and 0 stays 0.
     */
    public static int convertFloatToInt(float f) {
        BigDecimal bd = new BigDecimal((double) f);
        if (f > 0 && f <= 1) {
            return 1;
        } else {
            return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
    }

    public static void resetView(View view, float scale) {
        int padding = 0;
        padding = ((view.getPaddingLeft() * scale) > 0f && (view.getPaddingLeft() * scale) < 0.5) ? 1 : convertFloatToInt(view.getPaddingLeft() * scale);
        int right = 0;
        right = ((view.getPaddingRight() * scale) > 0f && (view.getPaddingRight() * scale) < 0.5) ? 1 : convertFloatToInt(view.getPaddingRight() * scale);
        int top = 0;
        top = ((view.getPaddingTop() * scale) > 0f && (view.getPaddingTop() * scale) < 0.5) ? 1 : convertFloatToInt(view.getPaddingTop() * scale);
        int bottom = 0;
        bottom = ((view.getPaddingBottom() * scale) > 0f && (view.getPaddingBottom() * scale) < 0.5) ? 1 : convertFloatToInt(view.getPaddingBottom() * scale);
        view.setPadding(padding, top, right, bottom);

        // Width and height are scaled only when positive, so MATCH_PARENT and WRAP_CONTENT, which
        // are negative constants, keep their meaning. The params object is changed in place.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) return;
        if (layoutParams.width > 0) {
            layoutParams.width = convertFloatToInt(layoutParams.width * scale);
        }
        if (layoutParams.height > 0) {

            layoutParams.height = convertFloatToInt(layoutParams.height * scale);
        }
        LogUtils.d(TAG, view.toString() + "width:" + layoutParams.width + "   height" + layoutParams.height);

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if ((marginLayoutParams.leftMargin * scale) > 0f && (marginLayoutParams.leftMargin * scale) < 0.5) {
                marginLayoutParams.leftMargin = 1;
            } else {
                marginLayoutParams.leftMargin = convertFloatToInt(marginLayoutParams.leftMargin * scale);
            }
            if ((marginLayoutParams.rightMargin * scale) > 0f && (marginLayoutParams.rightMargin * scale) < 0.5) {
                marginLayoutParams.rightMargin = 1;
            } else {
                marginLayoutParams.rightMargin = convertFloatToInt(marginLayoutParams.rightMargin * scale);
            }

            if ((marginLayoutParams.topMargin * scale) > 0f && (marginLayoutParams.topMargin * scale) < 0.5) {
                marginLayoutParams.topMargin = 1;
            } else {
                marginLayoutParams.topMargin = convertFloatToInt(marginLayoutParams.topMargin * scale);
            }

            if ((marginLayoutParams.bottomMargin * scale) > 0f && (marginLayoutParams.bottomMargin * scale) < 0.5) {
                marginLayoutParams.bottomMargin = 1;
            } else {
                marginLayoutParams.bottomMargin = convertFloatToInt(marginLayoutParams.bottomMargin * scale);
            }


        }
    }

    // 自定义分辨率，调用此方法，获取缩放因子！
    public static void initScreenScale(Context context) {

        DisplayMetrics dm = getLocalDisplayMetrics(context);
        sysWidth = dm.widthPixels;
        sysHeight = dm.heightPixels;
        // The design's longer side is matched to the screen width: landscape divides by 1920,
        // portrait by 1080. Example: a 1280x720 screen gives 1280/1920 ≈ 0.667.
        if (sysWidth > sysHeight) {
            screenWidthScale = sysWidth / UIDesign_W;
        } else {
            screenWidthScale = sysWidth / UIDesign_H;
        }
        Log.e(TAG, "sysWidth: " + sysWidth + "  sysHeight: " + sysHeight + " " + screenWidthScale);

    }

    //获取DisplayMetrics
    public static DisplayMetrics getLocalDisplayMetrics(Context activity) {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    public static void resetViewWithScale(View view, float scale) {
        // Scaling always applies to the current values, so running this twice on the same tree
        // multiplies sizes by scale twice; a factor of 1 is skipped as it would change nothing.
        if (scale == 1) return;
        if (view == null) return;
        resetView(view, scale);
        if (view instanceof ViewGroup) {
            Object[] mChildren = null;
            try {
                // Children are read from ViewGroup's private mChildren array by reflection. If
                // that fails, the error is printed and only this view is scaled; its children stay
                // as they are.
                Field declaredField = ViewGroup.class.getDeclaredField("mChildren");//get field
                declaredField.setAccessible(true);//make field accessible
                mChildren = (Object[]) declaredField.get(view);//read the child array
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (mChildren != null) {
                for (int i = 0, length = mChildren.length; i < length; i++) {
                    // Recursion covers the whole subtree; null entries in the array stop at the
                    // null check at the top.
                    resetViewWithScale((View) (mChildren[i]), scale);
                }
            }
        }
    }

    public static int dp2px(Context pContext, float pDpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest int: 3dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, cast to 5.
        return (int) (pDpValue * pContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
