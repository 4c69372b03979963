package com.ixraren.protocols.msgmodle;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixraren.protocols.Msg;

/**
 * 在自己的线程里处理消息的接收者；init后收到的消息依次交给ActionCallback
 */
public class BaseObserverManager implements IObserver<Msg> {

    private HandlerThread thread;
    private Handler handler;
    private ActionCallback callback;

    public void init(String threadName, ActionCallback callback) {
        this.callback = callback;
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void update(final Observable o, final Msg msg) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.update(o, msg);
            }
        });
    }

    public void destroy() {
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    public interface ActionCallback {
        void update(Observable o, Msg msg);
    }
}
