package com.ralredor.uicompat.scale;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales pixel sizes laid out for a 1920x1080 design to the screen: widths by screen width / 1920,
 * heights by screen height / 1080, and sizes that have no direction (text, squares) by the smaller
 * of the two. Until init runs (scaling not enabled) every factor is 1.
 */
public class ScaleHelper {
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    private static ScaleHelper instance = new ScaleHelper(1f, 1f);

    private final float scaleX;
    private final float scaleY;
    private final float scale;
    /**
     * Views already scaled, so a view reached twice (by apply and when attached) is scaled once.
     */
    private final Set<View> scaledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private ScaleHelper(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scale = Math.min(scaleX, scaleY);
    }

    public static void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        instance = new ScaleHelper(metrics.widthPixels / DESIGN_WIDTH, metrics.heightPixels / DESIGN_HEIGHT);
    }

    public static ScaleHelper getInstance() {
        return instance;
    }

    public int scaleWidth(int width) {
        return Math.round(width * scaleX);
    }

    public int scaleHeight(int height) {
        return Math.round(height * scaleY);
    }

    /**
     * For sizes with no direction, e.g. a text size or the side of a square.
     */
    public int scale(float size) {
        return Math.round(size * scale);
    }

    /**
     * Scales the view and everything under it: layout size and margins, padding, and text size.
     * Call it once on a freshly built view; views already scaled are skipped.
     */
    public void apply(View view) {
        scaleView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }

    /**
     * Scales the view itself when it is first attached to a window, by which time the inflater has
     * given it its layout params.
     */
    void applyOnAttach(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                scaleView(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void scaleView(View view) {
        if (!scaledViews.add(view)) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // MATCH_PARENT and WRAP_CONTENT are negative and stay as they are.
            if (params.width > 0) {
                params.width = scaleWidth(params.width);
            }
            if (params.height > 0) {
                params.height = scaleHeight(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = scaleWidth(margins.leftMargin);
                margins.rightMargin = scaleWidth(margins.rightMargin);
                margins.topMargin = scaleHeight(margins.topMargin);
                margins.bottomMargin = scaleHeight(margins.bottomMargin);
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scaleWidth(view.getPaddingLeft()), scaleHeight(view.getPaddingTop()),
                scaleWidth(view.getPaddingRight()), scaleHeight(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }
}
