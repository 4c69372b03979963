/*
 * Changes view height and visibility, directly or with animation, keeping per-view animation state
 * in view tags. animateHeight stores its ValueAnimator under item_layout_animator_id and reuses it
 * on later calls. The fades set alpha_animator_id to true while a fade runs and to false when it
 * ends.
 */
package com.ralredor.tvcore.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.ralredor.tvcore.R;

public class ViewAnimator {

    public static boolean setHeight(final View view, final int height) {
        // Compares with the laid-out height, not the requested one. When they are equal it returns
        // false and leaves the params alone; otherwise it returns true after requesting the new
        // height.
        final int prevHeight = view.getHeight();
        if (prevHeight == height) return false;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params gets match-parent width and the given height.
        if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        else params.height = height;
        view.setLayoutParams(params);
        return true;
    }

    public static void animateHeight(final View animView, final int height) {
        // Each call starts from the current on-screen height, so interrupting a running animation
        // carries on from where the view is.
        final int prevHeight = animView.getHeight();
        if (null == animView.getTag(R.id.item_layout_animator_id)
                || !(animView.getTag(R.id.item_layout_animator_id) instanceof ValueAnimator)) {
            ValueAnimator lAnim = ValueAnimator.ofInt(prevHeight, height);
            // Runs 150 ms at constant speed, and each frame writes the animated value into the
            // layout params, which must exist.
            lAnim.setDuration(150);
            lAnim.setInterpolator(new LinearInterpolator());
            lAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = animView.getLayoutParams();
                    lp.height = value;
                    animView.setLayoutParams(lp);
                }
            });
            animView.setTag(R.id.item_layout_animator_id, lAnim);
            lAnim.start();
        } else {
            // Reuse the animator cached on the view
            ValueAnimator lAnim = (ValueAnimator) animView.getTag(R.id.item_layout_animator_id);
            // Restarts the cached animator with new endpoints; its update listener already writes
            // to this view.
            lAnim.setIntValues(prevHeight, height);
            lAnim.start();
        }
    }

    public static void fadeOut(final View view) {
        if (view != null) {
            view.setTag(R.id.alpha_animator_id, true);
            // Any running property animation is cancelled, so the new fade starts from the current
            // alpha.
            view.animate().cancel();
            view.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.alpha_animator_id, false);
                    // INVISIBLE hides the view but keeps its layout space.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public static void fadeIn(final View view) {
        if (view != null) {
            view.setTag(R.id.alpha_animator_id, true);
            view.animate().cancel();
            // The view is made visible before animating so the fade-in can be seen; it starts from
            // whatever alpha the view has.
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.alpha_animator_id, false);
                }
            });
        }
    }
}
