/*
 * Shows a tip view just below an anchor view by growing the tip's width to a fixed size while the
 * anchor pulses in scale, and reset undoes both. The width ValueAnimator is stored as a tag on the
 * tip view, so animateWidth reuses it on later calls and reset can cancel it before setting the
 * width to 0. active is true from showAt until reset.
 */
package com.ralredor.tvcore.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.ralredor.tvcore.R;
import com.ralredor.uicompat.scale.ScaleHelper;

public class TipAnimator {
    private Context context;
    private View tipView, anchorView;
    private int tipWidth;
    private int tipHeight;
    /**
     * One scale pass in milliseconds; with reverse repeat a full grow-and-shrink cycle takes 800
     * ms.
     */
    private final int animationDuration = 400;
    private Animation scaleAnimation;
    private boolean active = false;

    public TipAnimator(Context context) {
        this.context = context;
        // The tip size is read from dimension resources through ScaleHelper once per instance;
        // tipWidth is both the target width and the value used to centre the tip.
        tipWidth = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_84));
        tipHeight = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_243));
    }

    public void reset() {
        active = false;

        if (anchorView != null) {
            anchorView.clearAnimation();
        }

        if (tipView != null) {
            // Cancels the stored width animation so it cannot write a width after the reset to 0
            // below.
            Object tag = tipView.getTag(R.id.menu_more_channel_tip);
            if (tag instanceof ValueAnimator) {
                ((ValueAnimator) tag).cancel();
            }
            resizeWidth(tipView, 0);
        }
    }

    public void showAt(View anchor, View tip) {
        active = true;
        this.anchorView = anchor;
        this.tipView = tip;
        int[] pos = new int[2];
        //更新锚点气泡的位置
        this.anchorView.getLocationOnScreen(pos);
        // The cast requires the tip to carry FrameLayout params or none at all; a tip with no
        // params starts 0 wide and tipHeight tall.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(0, tipHeight);
        }

        if (pos != null) {
            // Screen coordinates are used directly as margins, so the tip lands under the anchor
            // only when its parent starts at the screen origin. Centring: anchor at x=500, 100
            // wide, and tipWidth 200 give 500 - (200 - 100) / 2 = 450.
            params.leftMargin = pos[0] - (tipWidth - this.anchorView.getWidth()) / 2;
            params.topMargin = pos[1] + this.anchorView.getHeight();
        }
        tipView.setLayoutParams(params);
        animateWidth(tipView, tipWidth, 150);


        if (scaleAnimation == null) {
            // Created once and reused: scales from 80% to 100% about the anchor's centre,
            // reversing each pass and repeating until clearAnimation in reset stops it.
            scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(animationDuration);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
            scaleAnimation.setInterpolator(new DecelerateInterpolator(2));
        }
        anchorView.startAnimation(scaleAnimation);
    }

    /**
     * 将view的宽度设置为指定的值
     *
     * @return 如果宽度值设置成功返回true，否则返回false
     */
    private boolean resizeWidth(View view, int targetWidth) {
        boolean set = false;
        int oldWidth = view.getWidth();
        // Nothing changes when the laid-out width already equals the target; a view without params
        // gets ones that fill the parent's height.
        if (oldWidth != targetWidth) {
            set = true;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(targetWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params.width = targetWidth;
            }
            view.setLayoutParams(params);
        }

        return set;
    }

    /**
     * 动态增加view宽度
     */
    private void animateWidth(final View view, int targetWidth, long duration) {
        int curWidth = view.getWidth();
        if (curWidth != targetWidth) {

            // A stored animator is restarted from the current width, so repeated calls never stack
            // several animators on one view.
            Object tag = view.getTag(R.id.menu_more_channel_tip);
            if (tag != null && tag instanceof ValueAnimator) {
                ((ValueAnimator) tag).setIntValues(curWidth, targetWidth);
                ((ValueAnimator) tag).setDuration(duration);
                ((ValueAnimator) tag).start();
            } else {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(curWidth, targetWidth);
                valueAnimator.setDuration(duration);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int animationValue = (int) (animation.getAnimatedValue());

                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = animationValue;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                });
                view.setTag(R.id.menu_more_channel_tip, valueAnimator);
                valueAnimator.start();
            }
        }
    }

    public boolean isActive() {
        return active;
    }
}
