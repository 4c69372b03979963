/*
 * Turns voice-control callbacks into Intents aimed at this app's own package. On creation the
 * service registers a listener: open requests launch the app's main activity, and channel requests
 * start a service using one of the static action strings. The action strings are static, so
 * setActionNames changes them for every instance, and each callback reads them at the moment it
 * fires. Every Intent sent carries a "from" extra.
 */
package com.ralredor.tvcore.ifly;

import android.content.Intent;
import android.util.Log;

import com.ralredor.tvcore.util.AppInfoHolder;
import com.iflytek.xiri.AppService;

public class TalkService extends AppService {
    /**
     * Default action strings, used until setActionNames replaces them.
     */
    private static String ChangeChannelAction = "com.ralredor.newlive.player.ChangeChannel";
    private static String PreChannelAction = "com.ralredor.newlive.player.PreChannel";
    private static String NextChannelAction = "com.ralredor.newlive.player.NextChannel";
    private static String PlayChannelIdAction = "com.ralredor.newlive.player.PlayChannelId";
    private static String PlayChannelNameAction = "com.ralredor.newlive.player.PlayChannelName";

    @Override
    protected void onInit() {
    }

    /**
     * Each handler logs the request and turns it into an Intent; the source argument is never
     * used.
     */
    private ITVLiveListener liveListener = new ITVLiveListener() {
        @Override
        public void onOpen(final int source) {
            Log.d("IAppService", "onOpen " + AppInfoHolder.isDebugMode());
            // In debug mode the app is not brought forward; otherwise the package's launch intent
            // is started.
            if (!AppInfoHolder.isDebugMode()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
            }
        }

        @Override
        public void onChangeChannel(int channel_num, final int source) {
            Log.d("IAppService", "onTVDemand " + channel_num);
            // The number travels as a string extra, so channel 5 is sent as "5" under
            // "channel_num".
            sendActionWithExtra(ChangeChannelAction, "channel_num", String.valueOf(channel_num));
        }

        @Override
        public void onChangeChannel(String channel_name, String windowid, int source) {
            Log.d("IAppService", "onTVDemand " + channel_name);
            // Only the channel name is forwarded; windowid and source are dropped.
            sendActionWithExtra(PlayChannelNameAction, "channel_name", channel_name);
        }

        @Override
        public void onNextChannel(int source) {
            Log.d("IAppService", "onNextChannel ");
            sendAction(NextChannelAction);
        }

        @Override
        public void onPrevChannel(int source) {
            Log.d("IAppService", "onPrevChannel ");
            sendAction(PreChannelAction);
        }
    };


    /**
     * Replaces all five actions at once and does no null checks; PlayChannelIdAction is stored
     * here but no handler shown sends it.
     */
    public static void setActionNames(String changeChannelAction, String preChannelAction, String nextChannelAction, String playChannelIdAction, String playChannelNameAction) {
        ChangeChannelAction = changeChannelAction;
        PreChannelAction = preChannelAction;
        NextChannelAction = nextChannelAction;
        PlayChannelIdAction = playChannelIdAction;
        PlayChannelNameAction = playChannelNameAction;
    }

    /**
     * Unlike sendActionWithExtra, this adds no payload and sets no flags.
     */
    private void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        intent.putExtra("from", "讯飞");
        startService(intent);
    }

    private void sendActionWithExtra(String action, String key, String value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        intent.putExtra(key, value);
        intent.putExtra("from", "讯飞");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is registered only after super.onCreate has run.
        setTVLiveListener(liveListener);
    }
}
