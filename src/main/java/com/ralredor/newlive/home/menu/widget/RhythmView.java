package com.ralredor.newlive.home.menu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The "now playing" mark of a list row: its picture pulses up and down while the animation is on.
 */
public class RhythmView extends ImageView {

    public RhythmView(Context context) {
        super(context);
    }

    public RhythmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RhythmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The mark's picture, for example the selected or the normal row style.
     */
    public void setImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setOpenAnimation(boolean open) {
        if (open) {
            // Shrinks to 40% of its height towards the bottom edge and back, without end.
            ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(400L);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            startAnimation(animation);
        } else {
            clearAnimation();
        }
    }
}
