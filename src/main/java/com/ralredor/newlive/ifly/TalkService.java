/*
 * Translates callbacks received through the listener into intents aimed at this app's own package.
 * One callback launches the app when LiveVideoActivity is not running. The others start a service
 * with an action to change channel by number or by name, or to step to the next or previous
 * channel. Every such service intent carries a "from" extra naming the source.
 */
package com.ralredor.newlive.ifly;

import android.content.Intent;
import android.util.Log;

import com.ralredor.newlive.home.LiveVideoActivity;
import com.iflytek.xiri.AppService;

public class TalkService extends AppService {
    /**
     * Handed to the inherited a method in onCreate.
     */
    private e listener = new e() {

        @Override
        public void a(int num) {
            Log.d("IAppService", "onOpen " + LiveVideoActivity.isRunning());

            if (!LiveVideoActivity.isRunning()) {
                // Starts the package's launch activity only when LiveVideoActivity reports it is
                // not running, so an open player is left as it is.
                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        getPackageName());
                startActivity(intent);
            }
        }

        @Override
        public void a(int num, int keepTime) {
            Log.d("IAppService", "onTVDemand " + num);
            // The channel number travels as a string under channel_num.
            sendActionWithExtra("com.ralredor.newlive.player.ChangeChannel", "channel_num", String.valueOf(num));
        }

        @Override
        public void a(String channelName, String programName, int keepTime) {
            Log.d("IAppService", "onTVDemand " + channelName);
            // Only channelName is forwarded; programName and keepTime are not used.
            sendActionWithExtra("com.ralredor.newlive.player.PlayChannelName", "channel_name", channelName);
        }

        @Override
        public void b(int keepTime) {
            Log.d("IAppService", "onNextChannel ");
            sendAction("com.ralredor.newlive.player.NextChannel");
        }

        @Override
        public void c(int keepTime) {
            Log.d("IAppService", "onPrevChannel ");
            sendAction("com.ralredor.newlive.player.PreChannel");
        }
    };

    @Override
    protected void a() {
    }

    private void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        intent.putExtra("from", "讯飞");
        startService(intent);
    }

    /**
     * Works like sendAction but adds one extra string pair; setPackage keeps the service intent
     * inside this app.
     */
    private void sendActionWithExtra(String action, String extraKey, String extraValue) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        intent.putExtra(extraKey, extraValue);
        intent.putExtra("from", "讯飞");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a(listener);
    }

}
