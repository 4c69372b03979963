package com.ralredor.tvcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown. start() counts down from 10, one tick a second, and calls
 * onFinish when it reaches 0.
 */
public class CountdownView extends TextView {
    private static final int COUNTDOWN_SECONDS = 10;

    private int remaining;
    private CountdownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            setText(String.valueOf(remaining));
            if (listener != null) {
                listener.onTick(remaining);
            }
            if (remaining > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts again from the full count when called while counting.
     */
    public void start() {
        removeCallbacks(tick);
        remaining = COUNTDOWN_SECONDS;
        setText(String.valueOf(remaining));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface CountdownListener {
        void onTick(int value);

        void onFinish();
    }
}
