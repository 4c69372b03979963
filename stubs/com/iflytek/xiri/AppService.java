/*
 * Stand-in for the iFlytek Xiri voice SDK's AppService (com.iflytek.xiri): the Service that the
 * voice assistant starts to hand a spoken command to the app. Here no assistant is installed, so
 * the commands come as plain start intents (e.g. from `am startservice`), and each is delivered to
 * the listener set with setTVLiveListener:
 *   extra "call" = "open" | "change_channel" | "next_channel" | "prev_channel",
 *   "change_channel" with int extra "channel_num", or with "channel_name" (+ "window_id"),
 *   int extra "source" (0 if absent).
 * The channel list and live status the app sends to the assistant have nowhere to go.
 */
package com.iflytek.xiri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.xiri.video.channel.ChannelItem;

import java.util.List;

public abstract class AppService extends Service {

    public interface ITVLiveListener {
        void onOpen(int source);

        void onChangeChannel(int channelNum, int source);

        void onChangeChannel(String channelName, String windowId, int source);

        void onNextChannel(int source);

        void onPrevChannel(int source);
    }

    private ITVLiveListener tvLiveListener;

    protected abstract void onInit();

    @Override
    public void onCreate() {
        super.onCreate();
        onInit();
    }

    protected void setTVLiveListener(ITVLiveListener listener) {
        tvLiveListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && tvLiveListener != null) {
            deliver(intent);
        }
        return START_NOT_STICKY;
    }

    private void deliver(Intent intent) {
        String call = intent.getStringExtra("call");
        int source = intent.getIntExtra("source", 0);
        if ("open".equals(call)) {
            tvLiveListener.onOpen(source);
        } else if ("change_channel".equals(call)) {
            if (intent.hasExtra("channel_num")) {
                tvLiveListener.onChangeChannel(intent.getIntExtra("channel_num", 0), source);
            } else {
                tvLiveListener.onChangeChannel(intent.getStringExtra("channel_name"),
                        intent.getStringExtra("window_id"), source);
            }
        } else if ("next_channel".equals(call)) {
            tvLiveListener.onNextChannel(source);
        } else if ("prev_channel".equals(call)) {
            tvLiveListener.onPrevChannel(source);
        } else {
            Log.w("AppService", "unknown call: " + call);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void updateTVChannel(Context context, List<ChannelItem> channels) {
    }

    public static void notifyTVLiveStatus(Context context, String channelName, boolean playing) {
    }
}
