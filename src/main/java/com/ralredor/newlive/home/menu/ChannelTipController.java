/*
 * Shows a tip view below an anchor image by growing the tip's width from its current width to a
 * fixed scaled width over 150 ms. It hides the tip by cancelling that growth and setting the width
 * to zero. show positions the tip through FrameLayout margins taken from the anchor's on-screen
 * location, so the tip must sit in a FrameLayout. The width animator is kept in the tip view's tag
 * under menu_more_channel_tip, which lets hide find and cancel it and lets later shows reuse it.
 * The showing flag records only the last call, not how far the animation has got.
 */
package com.ralredor.newlive.home.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ChannelTipController {

    private Context context;
    private int tipWidth;
    private int tipHeight;
    private boolean showing = false;
    private ImageView anchorView;
    private View tipView;

    public ChannelTipController(Context context) {
        this.context = context;
        // Both sizes are read as pixels from dimension resources and then passed through
        // ScaleHelper, so every layout value below uses the scaled numbers.
        this.tipWidth = (int)context.getResources().getDimension(R.dimen.p_84);
        this.tipWidth = ScaleHelper.getInstance().scale(tipWidth);
        this.tipHeight = (int)context.getResources().getDimension(R.dimen.p_243);
        this.tipHeight = ScaleHelper.getInstance().scale(tipHeight);
    }

    public void hide()
    {
        this.showing = false;
        if(anchorView != null) {
            anchorView.clearAnimation();
        }
        if(tipView != null) {
            // Cancelling first matters: a running animator would otherwise keep writing widths on
            // later frames and undo the zero width set next.
            Object target = tipView.getTag(R.id.menu_more_channel_tip);
            if(target instanceof ValueAnimator) {
                ((ValueAnimator)target).cancel();
            }
            setViewWidth(tipView, 0);
        }
    }

    public void show(ImageView anchorView, View tipView){
        this.showing = true;
        this.anchorView = anchorView;
        this.tipView = tipView;
        int[] location = new int[2] ;
        this.anchorView.getLocationOnScreen(location);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.tipView.getLayoutParams();
        if(layoutParams == null) {
           // A fresh parameter object starts at zero width so the tip grows from nothing; its
           // height is the scaled tip height.
           layoutParams = new FrameLayout.LayoutParams(0, this.tipHeight);
        }

        if(null != location) {
            // Centres the tip horizontally on the anchor: with the anchor at x 500 and 40 wide and
            // a tip width of 84, the left margin is 500 - (84 - 40) / 2 = 478.
            layoutParams.leftMargin = location[0] - (this.tipWidth - this.anchorView.getWidth()) / 2;
            // The top margin places the tip directly under the anchor's bottom edge.
            layoutParams.topMargin = location[1] + this.anchorView.getHeight();
        }
        this.tipView.setLayoutParams(layoutParams);
        animateWidth(this.tipView, this.tipWidth, 150);
    }

    private boolean setViewWidth(View view, int width) {
        // Compares the laid-out width, not the requested one, and returns whether new parameters
        // were applied.
        if(view.getWidth() == width) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(null == layoutParams) {
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = width;
        }
        view.setLayoutParams(layoutParams);
        return true;
    }

    private void animateWidth(final View view, int width, long duration) {
        // The animation starts from the width last laid out, so a show after a partial hide
        // continues from wherever the tip is.
        int oriWidth = view.getWidth();
        if(oriWidth == width) {
            return;
        }

        Object target = view.getTag(R.id.menu_more_channel_tip);
        // An animator left in the tag is retargeted and restarted instead of a new one being made,
        // so repeated shows never stack update listeners on the view.
        if(target != null && target instanceof ValueAnimator) {
            ValueAnimator valueAnimator = (ValueAnimator)target;
            valueAnimator.setIntValues(oriWidth, width);
            valueAnimator.setDuration(duration);
            valueAnimator.start();
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(oriWidth, width);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Frames are skipped while the view has no layout parameters.
                if(null != layoutParams) {
                    layoutParams.width = width;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
        view.setTag(R.id.menu_more_channel_tip, valueAnimator);
        valueAnimator.start();
    }

    public boolean isShowing() {
        return showing;
    }
}
