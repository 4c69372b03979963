package com.ralredor.appengine.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts request results to the main thread.
 */
class CallbackDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void dispatchSuccess(final Object result, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void dispatchError(final Exception e, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
