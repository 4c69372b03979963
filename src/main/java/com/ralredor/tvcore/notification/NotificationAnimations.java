/*
 * Supplies the slide-in and slide-out animations for popup notifications as two lazily built
 * TranslateAnimation instances, each shared across the whole process.
 */
package com.ralredor.tvcore.notification;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class NotificationAnimations {
    private static Animation slideInAnimation;
    private static Animation slideOutAnimation;

    /**
     * Moves the view from its own measured width to the right back to its layout position over
     * 1000 ms, and fill-after keeps the final position. Only the first call's view is read: later
     * calls return the same instance, so a width of 240 px at first use stays 240 px for every
     * later view.
     */
    static Animation getSlideInAnimation(View view) {
        if (slideInAnimation == null) {
            slideInAnimation = new TranslateAnimation(
                    view.getMeasuredWidth(),
                    0,
                    0,
                    0
            );
            slideInAnimation.setDuration(1000);
            slideInAnimation.setFillAfter(true);
        }
        return slideInAnimation;
    }

    /**
     * Mirror of the slide-in: moves from the layout position out by the measured width, and
     * fill-after keeps the view offset until it is removed.
     */
    static Animation getSlideOutAnimation(final View view) {
        if (slideOutAnimation == null) {
            slideOutAnimation = new TranslateAnimation(
                    0,
                    view.getMeasuredWidth(),
                    0,
                    0
            );
            slideOutAnimation.setDuration(1000);
            slideOutAnimation.setFillAfter(true);
        }
        return slideOutAnimation;
    }
}
