/*
 * Plays a brief nudge animation on a view, or on a ListView's selected row, in one of four
 * directions chosen by a code from 0 to 3.
 */
package com.ralredor.newlive.core.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.ralredor.newlive.R;

public class SlideAnimationUtils {
    public static void startSlideAnimation(Context context, View v, int keycode) {
        if (context == null || v == null) {
            return;
        }
        if (v instanceof ListView) {
            // getSelectedView returns null when nothing is selected, which the later null check
            // covers.
            v = ((ListView) v).getSelectedView();
        }
        Animation animation = null;
        switch (keycode) {
            // Codes 0 and 1 move the view up and down by the p_10 dimension, 2 and 3 move it left
            // and right by p_30, and other codes do nothing.
            case 0:
                animation = new TranslateAnimation(0, 0, 0, -context.getResources().getDimension(R.dimen.p_10));
                break;
            case 1:
                animation = new TranslateAnimation(0, 0, 0, context.getResources().getDimension(R.dimen.p_10));
                break;
            case 2:
                animation = new TranslateAnimation(0, -context.getResources().getDimension(R.dimen.p_30), 0, 0);
                break;
            case 3:
                animation = new TranslateAnimation(0, context.getResources().getDimension(R.dimen.p_30), 0, 0);
                break;
            default:
                break;
        }
        if (animation != null && v != null) {

            // Without fillAfter, the view snaps back when the 30 ms animation ends.
            animation.setDuration(30);
            v.startAnimation(animation);
        }
    }
}
