/*
 * Tells whether a Context or Activity is still usable and lazily works out a display scale and
 * density. getScale and getDensityDpi share two static caches that start at -1. The first call to
 * either one reads the context's display metrics and fills both caches; after that, both return
 * the cached values without touching the context again.
 */
package com.ralrebex.sdk.ad.log;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public final class ContextUtil {
    private static final String TAG = "ContextUtil";

    /**
     * Holds the smaller of width/1920 and height/1080, and stays -1 until initScreenMetrics runs.
     */
    private static float scale = -1f;
    private static int densityDpi = -1;

    /**
     * An application context is always valid and an Activity only while live; null or any other
     * kind of context returns false.
     */
    public static boolean isContextValid(Context context) {
        boolean valid = false;
        if (context != null) {
            if (context.equals(context.getApplicationContext())) {
                valid = true;
            } else if (context instanceof Activity) {
                valid = isActivityValid((Activity) context);
            }
        }

        return valid;
    }

    public static boolean isActivityValid(Activity activity) {
        boolean valid = true;
        if (activity == null) {
            valid = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing()) {
                valid = false;
            }
        } else {
            if (activity.isFinishing() || activity.isDestroyed()) {
                valid = false;
            }
        }

        return valid;
    }

    public static float getScale(Context context) {
        // A positive cached value is returned as is; otherwise metrics are read from the context,
        // which must then be non-null.
        if (scale > 0.0f) {
            return scale;
        } else {
            initScreenMetrics(context);
        }

        return scale;
    }

    public static int getDensityDpi(Context context) {
        if (densityDpi > 0) {
            return densityDpi;
        } else {
            initScreenMetrics(context);
        }

        return densityDpi;
    }

    private static void initScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        LogUtil.debug(TAG, "screenWidth = " + screenWidth + ", screenHeight = "
            + screenHeight + ", density = " + dm.density + ", density dpi = "
            + dm.densityDpi + ", scale density = " + dm.scaledDensity);
        final int R_WIDTH = 1008;
        final int R_HEIGHT = 672;
        // An exact height of 672 is treated as 720 and an exact width of 1008 as 1080; any other
        // size is used as reported.
        if (screenHeight == R_HEIGHT) {
            screenHeight = 720;
        }
        if (screenWidth == R_WIDTH) {
            screenWidth = 1080;
        }
        LogUtil.debug(TAG, "screenWidth = " + screenWidth + ", screenHeight = " + screenHeight);

        // A 1280x720 screen gives min(0.667, 0.667) = 0.667, while 1008x672, turned into 1080x720
        // above, gives min(0.5625, 0.667) = 0.5625.
        scale = Math.min(screenWidth * 1.0f / 1920, screenHeight * 1.0f / 1080);
        densityDpi = dm.densityDpi;
        LogUtil.debug(TAG, "getScale, scale = " + scale + ", densityDpi = " + densityDpi);
    }
}
