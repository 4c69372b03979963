/*
 * Reports network speed text to a listener once a second on the main thread. start sets the
 * running flag and posts message 0; each handled message calls onTick with NetSpeedMonitor's text
 * and posts the next one 1000 ms later. stop clears the flag and removes pending messages, so the
 * chain ends even if a message is already being handled.
 */
package com.ralredor.tvcore.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralredor.tvcore.util.NetSpeedMonitor;

public class PlaybackTicker {
    private Context context;
    private Handler handler;
    private TickListener listener;
    private boolean running = false;

    public interface TickListener {
        void onTick(String netSpeed);
    }

    public PlaybackTicker(Context context, TickListener listener) {
        this.context = context;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Reports once a second while running
                if (msg.what == 0 && PlaybackTicker.this.listener != null) {
                    // The running check keeps a message handled after stop from scheduling
                    // another.
                    if (PlaybackTicker.this.running) {
                        PlaybackTicker.this.listener.onTick(NetSpeedMonitor.getSpeedText());
                        PlaybackTicker.this.handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public void start() {
        this.running = true;
        // The first tick fires right away rather than after one second.
        this.handler.sendEmptyMessage(0);
    }

    public void stop() {
        this.running = false;
        this.handler.removeMessages(0);
    }
}
