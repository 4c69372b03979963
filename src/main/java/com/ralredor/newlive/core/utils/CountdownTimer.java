/*
 * Counts down on a java.util.Timer background thread and forwards each new count to the main
 * thread through a Handler, where the OnTickListener receives it. Each run of the task decrements
 * the shared count, posts it, and cancels both itself and the timer once the count reaches zero.
 * stop() cancels them early, and the shared finished flag makes any pending run return without
 * ticking.
 */
package com.ralredor.newlive.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    private int remaining;
    private int interval;
    private Timer timer;
    private TimerTask timerTask;
    private boolean finished;
    private TimerHandler handler;
    private OnTickListener listener;

    public CountdownTimer(int timeoutSeconds) {
        this(timeoutSeconds, 1000);
    }

    /**
     * Timer.scheduleAtFixedRate takes milliseconds, so the default of 1000 gives one tick per
     * second, with the first tick one interval after start().
     */
    public CountdownTimer(int timeoutSeconds, int delaySeconds) {
        remaining = timeoutSeconds;
        interval = delaySeconds;
        handler = new TimerHandler();
    }

    public void setOnTickListener(OnTickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A new task is built for every start because a TimerTask that was already scheduled or
        // cancelled cannot be scheduled again.
        scheduleTask();
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, interval, interval);
        finished = false;
    }

    private void scheduleTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                // Starting from 3, the ticks carry 2, 1 and 0, and the 0 is posted before the
                // timer is cancelled.
                remaining--;

                Message message = new Message();
                message.what = 1;
                message.arg1 = remaining;
                handler.sendMessage(message);

                if (remaining <= 0) {
                    timer.cancel();
                    timerTask.cancel();
                    finished = true;
                }
            }
        };
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        finished = true;
    }

    public interface OnTickListener {
        void onTick(int remaining);
    }

    // Delivers ticks to the listener on the main thread
    public class TimerHandler extends Handler {
        TimerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The listener must be set before the first tick arrives; it is not
                    // null-checked. It receives the count taken at tick time.
                    listener.onTick(msg.arg1);
                    break;
            }
        }
    }
}
