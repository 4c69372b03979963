/*
 * Counts delayed ticks on the Handler's thread. Each schedule posts one tick 3000 ms later and
 * replaces any pending tick, and the callback fires when the count reaches 2, 4 or 7.
 */
package com.ralredor.tvcore.channel;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DelayedCounter extends Handler {

    private WeakReference<Callback> callback;

    private int count = 0;

    public DelayedCounter(Callback callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            tick();
        }
    }

    private void tick() {
        count++;
        // The callback is held weakly, so a collected callback is skipped.
        if ((count == 2 || count == 4 || count == 7)
                && callback.get() != null) {
            callback.get().onCountReached();
        }
    }

    public void reset() {
        count = 0;
    }

    public void schedule() {
        removeMessages(1);
        sendEmptyMessageDelayed(1, 3000);
    }

    public void cancel() {
        removeMessages(1);
    }

    public interface Callback {
        void onCountReached();
    }
}
