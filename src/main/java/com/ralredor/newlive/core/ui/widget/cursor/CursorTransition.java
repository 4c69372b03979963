/*
 * Fades and draws a cursor made of one or two drawables. fadeIn and fadeOut drive one 200 ms
 * animator between the current alpha and 255 or 0, while fadeInWithDuration runs a second
 * animator, with a caller-given duration, that shifts alpha from toDrawable to fromDrawable.
 * Listeners on both animators record progress in animState and alphaState, and draw reads these
 * with the alpha values to skip drawables that cannot show. Every alpha frame from either animator
 * is passed on to the registered update listener so the owner can redraw. setBounds keeps both
 * drawables on the same rect.
 */
package com.ralredor.newlive.core.ui.widget.cursor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.IllegalFormatFlagsException;

/**
 * fadeOutAnimator drives overall alpha for both fadeIn and fadeOut. fadeInAnimator crossfades
 * fromDrawable against the optional toDrawable.
 */
public class CursorTransition {

    /**
     * toDrawable may be null; every use checks for it, and then only fromDrawable is faded and
     * drawn.
     */
    private Drawable fromDrawable, toDrawable;
    /**
     * Both animators are created lazily on first use, and hideImmediately sets fadeOutAnimator
     * back to null.
     */
    private ValueAnimator fadeOutAnimator, fadeInAnimator;
    /**
     * Optional; it is told after each alpha change from either animator, and once more by
     * hideImmediately.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Written only by fadeInStateListener, which fadeInWithDuration attaches: 2 while a crossfade
     * runs and 0 once it ends.
     */
    private int animState = 0;
    /**
     * Several names share values: STATE_FADE_IN and STATE_FADE_IN_END are both 0, and
     * STATE_FADE_OUT and STATE_FADE_OUT_START are both 1. animState starts at 0.
     */
    private static final int STATE_FADE_IN = 0;
    private static final int STATE_FADE_IN_START = 2;
    private static final int STATE_FADE_IN_END = 0;

    private static final int STATE_FADE_OUT = 1;
    private static final int STATE_FADE_OUT_START = 1;
    private static final int STATE_FADE_OUT_END = 3;

    private static final int STATE_FADE_DEF = 6;
    private static final int STATE_FADE_IN_MAIN_START = 7;
    private static final int STATE_FADE_IN_MAIN_END = 6;
    private static final int STATE_FADE_OUT_MAIN_START = 5;
    private static final int STATE_FADE_OUT_MAIN_END = 4;

    /**
     * Starts at STATE_FADE_DEF, which is neither fading nor hidden.
     */
    private int alphaState = STATE_FADE_DEF;

    /**
     * Crossfade level. At 255 only fromDrawable can draw, because draw requires a value below 255
     * before it draws toDrawable.
     */
    private int overlayAlpha = 255;
    /**
     * Last value of the shared fade; draw skips both drawables while it is 0.
     */
    private int mainAlpha = 255;

    public CursorTransition(Drawable first) {
        // A null first drawable is rejected at once, so later calls never need to check
        // fromDrawable.
        if (first == null) {
            throw new IllegalFormatFlagsException("first drawable can not be null");
        }
        this.fromDrawable = first;
    }

    public CursorTransition(Drawable from, Drawable to) {
        this(from);
        this.toDrawable = to;
    }

    private Animator.AnimatorListener fadeOutStateListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animState = STATE_FADE_OUT_START;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animState = STATE_FADE_OUT_END;
        }
    };

    private Animator.AnimatorListener fadeInStateListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animState = STATE_FADE_IN_START;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animState = STATE_FADE_IN_END;
        }
    };

    /**
     * Attached to the shared animator by fadeIn. Once it ends, alphaState equals
     * STATE_FADE_IN_MAIN_END and later fadeIn calls return early.
     */
    private Animator.AnimatorListener fadeInListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            alphaState = STATE_FADE_IN_MAIN_START;
        }


        @Override
        public void onAnimationEnd(Animator animation) {
            alphaState = STATE_FADE_IN_MAIN_END;
        }
    };

    /**
     * Attached by fadeOut. Because ValueAnimator.cancel also calls onAnimationEnd, a cancelled
     * fade-out still lands on STATE_FADE_OUT_MAIN_END, and draw then hides both drawables.
     */
    private Animator.AnimatorListener fadeOutListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            alphaState = STATE_FADE_OUT_MAIN_START;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            alphaState = STATE_FADE_OUT_MAIN_END;
        }
    };

    public void fadeOut() {
        // No-op while already fading out or hidden, so repeated calls do not restart the fade.
        if (alphaState == STATE_FADE_OUT_MAIN_END || alphaState == STATE_FADE_OUT_MAIN_START) {
            return;
        }
        // Creates the shared animator on first use or cancels a running fade. The cancel fires the
        // old direction's end callback before its listener is removed.
        prepareAnimator();

        // Stopping the crossfade freezes overlayAlpha, so the overall fade works on a steady mix.
        cancelFadeIn();

        Object value = fadeOutAnimator.getAnimatedValue();
        // Starts from the current alpha so a reversal mid-fade does not jump. Before the first run
        // it starts from 255.
        fadeOutAnimator.setIntValues(value == null ? 255 : (int) value, 0);

        // The shared animator swaps listeners so only the current direction's state callbacks
        // fire. prepareAnimator cancels before the swap.
        fadeOutAnimator.removeListener(fadeInListener);
        fadeOutAnimator.addListener(fadeOutListener);
        fadeOutAnimator.start();
    }

    public void hideImmediately() {
        // Same guard as fadeOut, so a hide during a running fade-out lets that fade finish at its
        // own pace.
        if (alphaState == STATE_FADE_OUT_MAIN_END || alphaState == STATE_FADE_OUT_MAIN_START) {
            return;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
        alphaState = STATE_FADE_OUT_MAIN_END;
        // With mainAlpha 0 and alphaState set to the fade-out end state, draw skips both drawables
        // until fadeIn runs.
        mainAlpha = 0;
        // Dropping the animator makes the next fadeIn build a new one starting from alpha 0.
        fadeOutAnimator = null;
        this.fromDrawable.setAlpha(0);

        if (toDrawable != null) {
            this.toDrawable.setAlpha(0);
        }

        if (updateListener != null) {
            // Called with null; the controller's listener ignores the argument and only
            // invalidates.
            updateListener.onAnimationUpdate(null);
        }
    }

    public void fadeIn() {
        // alphaState starts at 6, which equals STATE_FADE_IN_MAIN_END, so fadeIn does nothing
        // until fadeOut or hideImmediately has run once.
        if (alphaState == STATE_FADE_IN_MAIN_END || alphaState == STATE_FADE_IN_MAIN_START) {
            return;
        }
        prepareAnimator();

        // A running crossfade is stopped here too, just as in fadeOut.
        cancelFadeIn();

        Object value = fadeOutAnimator.getAnimatedValue();
        // Resumes from the current alpha; before the first run it starts from 0.
        fadeOutAnimator.setIntValues(value == null ? 0 : (int) value, 255);

        fadeOutAnimator.removeListener(fadeOutListener);
        fadeOutAnimator.addListener(fadeInListener);
        fadeOutAnimator.start();
    }


    /**
     * Duration is set once, when the animator is built; both directions reuse that 200 ms.
     */
    private void prepareAnimator() {
        if (fadeOutAnimator == null) {
            fadeOutAnimator = new ValueAnimator();
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Read by draw, so frames at alpha 0 skip drawing entirely.
                    mainAlpha = (int) animation.getAnimatedValue();
                    fromDrawable.setAlpha((int) animation.getAnimatedValue());
                    if (toDrawable != null) {
                        toDrawable.setAlpha((int) animation.getAnimatedValue());
                    }

                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(animation);
                    }
                }
            });
        } else {
            fadeOutAnimator.cancel();
        }
    }

    private void cancelFadeIn() {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }
    }

    public void fadeInWithDuration(long duration) {
        // The crossfade is skipped when there is no toDrawable or animState is 0 or 2. For
        // example, with both drawables, animState 0 and overlayAlpha 100, overlayAlpha is reset to
        // 255 and nothing animates.
        if (toDrawable == null
                || (animState == STATE_FADE_IN || animState == STATE_FADE_IN_START)) {
            if (overlayAlpha != 255) {
                if (toDrawable == null
                        || (animState == STATE_FADE_OUT
                        || animState == STATE_FADE_OUT_START)) {
                    return;
                }
                overlayAlpha = 255;
            }
            return;
        }

        prepareFadeIn(duration);

        // Resumes from the animator's last value; before its first run it starts from 0.
        Object value = fadeInAnimator.getAnimatedValue();
        fadeInAnimator.setIntValues(value == null ? 0 : (int) value, 255);

        // The state listeners are swapped so this animator only ever carries fadeInStateListener.
        fadeInAnimator.removeListener(fadeOutStateListener);
        fadeInAnimator.addListener(fadeInStateListener);
        fadeInAnimator.start();
    }

    private void prepareFadeIn(long duration) {
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        } else {
            fadeInAnimator = new ValueAnimator();
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Stored before applyAlpha so draw decides which drawable to show from the
                    // same value the drawables got.
                    overlayAlpha = (int) animation.getAnimatedValue();
                    applyAlpha((int) animation.getAnimatedValue());
                    if (updateListener != null) {
                        updateListener.onAnimationUpdate(animation);
                    }
                }
            });
        }
        // Duration is applied on every call, so each crossfade can run at its own speed.
        fadeInAnimator.setDuration(duration);
    }

    /**
     * Example: a=64 gives fromDrawable 64 and toDrawable 191.
     */
    private void applyAlpha(int a) {
        this.fromDrawable.setAlpha(a);
        if (toDrawable != null) {
            this.toDrawable.setAlpha(255 - a);
        }
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener mUpdateListener) {
        this.updateListener = mUpdateListener;
    }

    public void draw(Canvas canvas) {
        // Each drawable is skipped whenever its alpha or state makes it invisible, avoiding
        // needless draws.
        if (overlayAlpha > 0 && animState != STATE_FADE_OUT_END &&
                mainAlpha > 0 &&
                alphaState != STATE_FADE_OUT_MAIN_END) {
            fromDrawable.draw(canvas);
        }
        // toDrawable is drawn only while the crossfade is below 255, so it drops out once
        // fromDrawable is fully opaque.
        if (toDrawable != null) {
            if (overlayAlpha < 255 && animState != STATE_FADE_IN_END &&
                    mainAlpha > 0 &&
                    alphaState != STATE_FADE_OUT_MAIN_END) {
                toDrawable.draw(canvas);
            }
        }
    }

    public void setBounds(RectF bounds) {
        // Float bounds are truncated toward zero.
        this.fromDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        if (toDrawable != null) {
            this.toDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    /**
     * Integer bounds are copied as given, with no truncation; the controller's jump without
     * animation uses this form.
     */
    public void setBounds(Rect bounds) {
        this.fromDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        if (toDrawable != null) {
            this.toDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
}
