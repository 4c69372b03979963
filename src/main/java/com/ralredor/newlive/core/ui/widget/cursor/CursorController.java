/*
 * Moves and animates a focus cursor, drawn by a CursorTransition, over a host view. A move request
 * is posted as a PositionUpdater, replacing any pending one. When it runs, it resolves its weakly
 * held views, and computeAndMove turns screen positions into host-relative bounds. The first
 * bounds are applied at once. Later ones animate from the drawn rectangle through a ValueAnimator
 * whose RectEvaluator frames feed applyRect, which updates targetRect, the transition bounds and a
 * repaint region. On devices that report touch support, moves are skipped and the cursor is hidden
 * whenever it is faded in or drawn.
 */
package com.ralredor.newlive.core.ui.widget.cursor;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralredor.newlive.main.LiveApplication;
import com.ralredor.tvcore.util.SystemInfo;

import java.lang.ref.WeakReference;

public class CursorController implements CursorRenderer {

    private final CursorHost wrapperView;
    private final int totalWidth;
    private int left;
    private int right;
    private int top;
    private int bottom;

    private View anchorView;
    private RectF currentRect;
    private boolean initialized;

    private Handler handler = new Handler();
    private PositionUpdater updater = new PositionUpdater();
    private CursorTransition transition;

    private ValueAnimator animator;
    private long maxDuration = -1;
    private RectF dirtyRect = new RectF();
    private Rect tempRect = new Rect();

    private RectF targetRect = new RectF();
    private Interpolator interpolator = new DecelerateInterpolator();
    private RectUpdateListener updateListener = new RectUpdateListener();
    private RectEvaluator evaluator = new RectEvaluator();
    private float speedScale = 1.0f;

    public CursorController(CursorHost wrapperView, int totalWidth, CursorTransition cursorTransitionDrawable) {
        if (wrapperView == null) {
            throw new RuntimeException("cursor wrapper view must not be null");
        }
        if (cursorTransitionDrawable == null) {
            throw new RuntimeException("cursorTransitionDrawable must not be null");
        }
        this.wrapperView = wrapperView;
        // Registers this controller as the host's renderer, so the host can call draw.
        this.wrapperView.setCursorManager(this);
        this.totalWidth = totalWidth;
        bindTransition(cursorTransitionDrawable);
    }

    private void bindTransition(CursorTransition cursorTransitionDrawable) {
        this.transition = cursorTransitionDrawable;
        this.transition.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Repaints the current cursor rectangle, widened by one pixel on each side, on
                // every frame of the transition's own animation.
                wrapperView.invalidate((int) targetRect.left - 1, (int) targetRect.top - 1, (int) targetRect.right + 1,
                        (int) targetRect.bottom + 1);
            }
        });
    }

    public void fadeInWithDuration(long duration) {
        this.transition.fadeInWithDuration(duration);
    }

    public void setSpeedScale(float scale) {
        speedScale = scale;
    }

    public void setMaxDuration(long duration) {
        maxDuration = duration;
    }

    public void moveToView(View view) {
        if (view != null && !SystemInfo.getInstance(LiveApplication.getAppContext()).isTouchSupport()) {
            // With no rect, computeAndMove takes the view's own screen position and size, so the
            // parent is passed but not used.
            scheduleMove((View) view.getParent(), view, null);
        }
    }

    public void scheduleMove(View parentView, View view, Rect rect) {
        if (!SystemInfo.getInstance(LiveApplication.getAppContext()).isTouchSupport()) {
            // Dropping the pending update means only the most recent request runs when the handler
            // reaches it.
            handler.removeCallbacks(updater);
            updater.clearAnchor();
            updater.setAnchor(view);
            updater.setTarget(parentView);
            updater.setBounds(rect);
            handler.post(updater);
        }
    }

    public void moveToRect(Rect rect) {
        if (rect != null) {
            if (animator != null) {
                // Cancelled so a running animation cannot overwrite these bounds on its next
                // frame; the rect is applied as host coordinates, with no animation.
                animator.cancel();
            }
            applyBounds(rect);
        }
    }

    private void computeAndMove(View parent, View view, Rect rect) {
        boolean useRect = false;
        int width, height, x = 0, y = 0;
        int[] pos = new int[2];
        if (rect != null) {
            // Without both views, rect is taken as already in host coordinates. With both, its
            // left and top offset the parent's screen position, while the width comes from the
            // view and the height from the rect.
            if (parent == null || view == null) {
                width = rect.width();
                height = rect.height();
                useRect = true;
                x = rect.left;
                y = rect.top;
            } else {
                parent.getLocationOnScreen(pos);
                pos[0] += rect.left;
                pos[1] += rect.top;
                width = view.getWidth();
                height = rect.height();
            }
        } else if (view == null) {
            // A null anchor, including one collected before the update ran, leaves the cursor
            // where it is.
            return;
        } else {
            view.getLocationOnScreen(pos);
            width = view.getWidth();
            height = view.getHeight();
        }

        if (!useRect) {
            int[] regPos = new int[2];
            wrapperView.getLocationOnScreen(regPos);
            // Converts screen coordinates to the host's: a view at (300, 200) on screen inside a
            // host at (100, 50) gives x 200, y 150.
            x = pos[0] - regPos[0];
            y = pos[1] - regPos[1];
        }

        this.left = x;
        this.right = x + width;
        this.top = y;
        this.bottom = y + height;
        this.anchorView = view;

        RectF rectF = new RectF(x, y, x + width, y + height);
        if (!initialized) {
            initialized = true;
            currentRect = rectF;
            applyRect(currentRect);
        } else if (isDifferent(rectF)) {
            currentRect = rectF;
            animateTo(rectF);
        }
    }

    private boolean isDifferent(RectF newRect) {
        // Moves even when only the drawn rectangle differs, so a request back to the last target
        // during an animation still animates there.
        return !currentRect.equals(newRect) || !targetRect.equals(newRect);
    }

    public void fadeOut() {
        this.transition.fadeOut();
    }

    public void hideImmediately() {
        this.transition.hideImmediately();
    }

    public void fadeIn() {
		// On touch devices the cursor is hidden first, then the fade-in runs.
		if (SystemInfo.getInstance(LiveApplication.getAppContext()).isTouchSupport()) {
			transition.hideImmediately();
		}
        this.transition.fadeIn();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
			if (SystemInfo.getInstance(LiveApplication.getAppContext()).isTouchSupport()) {
				transition.hideImmediately();
			}
            transition.draw(canvas);
        }
    }

    private class PositionUpdater implements Runnable {
        /**
         * Held weakly so a pending move does not keep views alive.
         */
        WeakReference<View> anchorRef, targetRef;
        Rect bounds;

        public void clearAnchor() {
            this.anchorRef = null;
        }

        void setAnchor(View v) {
            this.anchorRef = new WeakReference<>(v);
        }

        public void setTarget(View v) {
            this.targetRef = new WeakReference<>(v);
        }

        public void setBounds(Rect rect) {
            this.bounds = rect;
        }

        @Override
        public void run() {
            computeAndMove(this.targetRef == null ? null : this.targetRef.get(), this.anchorRef != null ? this.anchorRef.get() : null, this.bounds);
        }
    }

    private void animateTo(RectF rect) {
        if (animator != null) {
            animator.cancel();
        } else {
            animator = new ValueAnimator();
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(updateListener);
        }

        float dx = targetRect.centerX() - rect.centerX();
        float dy = targetRect.centerY() - rect.centerY();
        // Starts from a copy of the drawn rectangle, because applyRect overwrites targetRect on
        // every frame.
        animator.setObjectValues(new RectF(targetRect), rect);
        animator.setInterpolator(interpolator);
        animator.setEvaluator(evaluator);
        animator.setDuration(computeDuration((int) Math.sqrt(dx * dx + dy * dy)));
        animator.start();
    }

    private long computeDuration(int distance) {
        long min = 150;
        long duration;
        if (distance != 0) {
            // Scales 150 ms by the fraction of totalWidth travelled between centres: moving 960 px
            // with totalWidth 1920 and speed scale 1 gives 75 ms. Distances over totalWidth give
            // more than 150 ms, and a positive maximum caps the result.
            duration = (long) (min * (distance * 1.0f / this.totalWidth) * this.speedScale);
        } else {
            duration = min;
        }
        if (maxDuration > 0) {
            return Math.min(maxDuration, duration);
        }
        return duration;
    }

    private void applyRect(RectF rect) {
        // The repaint region is the union of the old and new rectangles, widened by one pixel
        // because the int casts drop fractions.
        dirtyRect.set(targetRect);
        dirtyRect.union(rect);
        targetRect.set(rect);
        transition.setBounds(rect);
        wrapperView.invalidate((int) dirtyRect.left - 1, (int) dirtyRect.top - 1, (int) dirtyRect.right + 1,
                (int) dirtyRect.bottom + 1);
    }

    private void applyBounds(Rect bounds) {
        dirtyRect.set(targetRect);
        dirtyRect.union(bounds.left, bounds.top, bounds.right, bounds.bottom);
        targetRect.set(bounds);
        transition.setBounds(bounds);
        wrapperView.invalidate((int) dirtyRect.left - 1, (int) dirtyRect.top - 1, (int) dirtyRect.right + 1,
                (int) dirtyRect.bottom + 1);
    }

    /**
     * Linearly interpolates each edge and returns one shared RectF, so callers must copy its
     * values before the next frame, as applyRect does with set.
     */
    private static class RectEvaluator implements TypeEvaluator {
        RectF result = new RectF();

        public RectEvaluator() {
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return this.interpolate(fraction, (RectF) startValue, (RectF) endValue);
        }

        public RectF interpolate(float fraction, RectF fromRect, RectF toRect) {
            this.result.set(fromRect.left + (toRect.left - fromRect.left) * fraction, fromRect.top + (toRect.top - fromRect.top) * fraction, fromRect.right + (toRect.right - fromRect.right) * fraction, fromRect.bottom + (toRect.bottom - fromRect.bottom) * fraction);
            return this.result;
        }
    }

    private class RectUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            RectF rectF = (RectF) valueAnimator.getAnimatedValue();
            applyRect(rectF);
        }
    }
}
