package com.ralredor.analytics;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread that runs the analytics tasks in order. post, postDelayed and remove
 * need init() to have run first.
 */
class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();
    private Handler handler;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Starts the thread on the first call; later calls keep it.
     */
    public synchronized void init() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Moneyball");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * A task that carries an id naming what it does, e.g. 1001 for the session timeout.
     */
    abstract static class IdentifiedTask implements Runnable {
        protected final int id;

        IdentifiedTask(int id) {
            this.id = id;
        }
    }
}
