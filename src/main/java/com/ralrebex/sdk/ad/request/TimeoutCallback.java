/*
 * Wraps a Callback so that only the first of onSuccess or onFailure reaches it. If neither arrives
 * within two seconds of construction, the wrapper fails with a "time out" KyException. The timer
 * is posted on the main looper and never removed, and once a result has set done its firing is
 * ignored.
 */
package com.ralrebex.sdk.ad.request;

import android.os.Handler;
import android.os.Looper;

import com.ralrebex.sdk.api.exception.KyException;

public class TimeoutCallback<T> implements Callback<T> {
    /**
     * 2 * 1000 = 2000 ms, counted from when the wrapper is built.
     */
    private final static int TIMEOUT_MS = 2 * 1000;

    private Callback<T> delegate;
    private boolean done;
    private Handler handler;

    public TimeoutCallback(Callback<T> callback) {
        delegate = callback;
        done = false;
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFailure(new KyException("time out"));
            }
        }, TIMEOUT_MS);
    }

    @Override
    public void onSuccess(T response) {
        if (done) {
            return;
        }
        done = true;

        if (delegate != null) {
            delegate.onSuccess(response);
        }
    }

    @Override
    public void onFailure(Throwable exception) {
        if (done) {
            return;
        }
        done = true;

        if (delegate != null) {
            delegate.onFailure(exception);
        }
    }
}
