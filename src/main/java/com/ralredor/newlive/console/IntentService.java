/*
 * Handles channel control requests that arrive as start intents, from RemoteControlService,
 * ThirdLauncherSplashActivity or any other sender. Each request is first checked for its "from"
 * extra. A sender other than this app triggers the one-time channel marking in refreshChannels,
 * and while the player activity is inactive it also sets device suppression. The action then picks
 * a command object, which the CommandExecutor created in onCreate runs. refreshChannels and
 * loadChannels are static and need only a Context, not a running service.
 */
package com.ralredor.newlive.console;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.console.command.ChangeChannelCommand;
import com.ralredor.newlive.console.command.CommandExecutor;
import com.ralredor.newlive.console.command.NextChannelCommand;
import com.ralredor.newlive.console.command.PlayIdCommand;
import com.ralredor.newlive.console.command.PlayNameCommand;
import com.ralredor.newlive.console.command.PreChannelCommand;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.device.DeviceControlManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.ui.BaseService;

import java.util.List;

public class IntentService extends BaseService {

    /**
     * Created in onCreate, which Android calls before any onStartCommand, so it is set when
     * commands arrive.
     */
    CommandExecutor dispatcher;

    public IntentService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = new CommandExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("IntentService", "intent:" + intent);
        // With START_STICKY the system may restart the service and deliver a null intent, which is
        // only logged here.
        if (intent == null) {
            Logger.info("IntentService", "Intent is null");
        } else {
            final String action = intent.getAction();
            Log.e("IntentService", "action:" + action);
            if (TextUtils.isEmpty(action)) {
                Logger.info("IntentService", "Action is null");
            } else {
                String fromPackageName = intent.getStringExtra("from");
                // Suppression is true for any sender other than this app, including an intent with
                // no "from" extra, since a null name never equals the package name; it is false
                // for this app's own requests.
                if (!LiveVideoActivity.isActive()) {
                    try {
                        DeviceControlManager.getInstance().setSuppressed(!getPackageName().equals(fromPackageName));
                    } catch (Exception e) {
                    }
                }
                // A missing "from" also counts as another app here.
                if (!getPackageName().equals(fromPackageName)) {
                    refreshChannels(getApplicationContext());
                }

                // Replace the old data source address with the current one
                if ("http://old-cdn.example/3rd.json".equals(intent.getStringExtra("data_source"))) {
                    intent.putExtra("data_source", "http://cdn.example/json/3rd.json");
                }

                if (action.equals("com.ralredor.newlive.player.ChangeChannel")) {
                    Logger.info("IntentService", "chang channel num");
                    dispatcher.execute(new ChangeChannelCommand(getApplicationContext(), intent));
                } else if (action.equals("com.ralredor.newlive.player.PreChannel")) {
                    Logger.info("IntentService", "pre Channel");
                    // Previous and next need no extras, so they get null instead of the intent.
                    dispatcher.execute(new PreChannelCommand(getApplicationContext(), null));
                } else if (action.equals("com.ralredor.newlive.player.NextChannel")) {
                    Logger.info("IntentService", "next Channel");
                    dispatcher.execute(new NextChannelCommand(getApplicationContext(), null));
                } else if (action.equals("com.ralredor.newlive.player.PlayChannelId")) {
                    Logger.info("IntentService", "channel id");
                    dispatcher.execute(new PlayIdCommand(getApplicationContext(), intent));
                } else if (action.equals("com.ralredor.newlive.player.PlayChannelName")) {
                    Logger.info("IntentService", "channel name");
                    dispatcher.execute(new PlayNameCommand(getApplicationContext(), intent));
                } else {
                    Logger.info("IntentService", "Action is invalid");
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Sets the flag once and refreshes the channels if it was not set yet.
     *
     * @param context Context
     */
    public static void refreshChannels(Context context) {
        // The flag is set before loading, so while getAlternateFlag reports true, later calls skip
        // both the marking and the broadcast.
        if (!FeatureFlags.getAlternateFlag()) {
            FeatureFlags.setAlternateFlag(true);
            if (loadChannels(context)) {
                sendChannelUpdateBroadcast(context);
            }
        }
    }

    /**
     * Marks the available channels with import type 3.
     *
     * @param context Context
     * @return true if the flag is set and the channel list is not empty, false otherwise
     */
    public static boolean loadChannels(Context context) {
        boolean isChanged = false;
        List<Channel> list = ChannelManager.getInstance().getAllChannels();
        // Checks the flag itself, so a direct call made before refreshChannels has set it returns
        // false and marks nothing.
        if (FeatureFlags.getAlternateFlag()
                && list != null && !list.isEmpty()){
            for (Channel channel : list) {
                if (channel != null && OfflineProgramManager.getInstance().isChannelAvailable(channel, context)) {
                    channel.setImportType(3);
                }
            }
            // Set even when no channel was available, so the broadcast goes out for any non-empty
            // list.
            isChanged = true;
        }
        return isChanged;
    }

    private static void sendChannelUpdateBroadcast(Context context) {
        // Tells listeners for this action that channel data changed; the broadcast carries no
        // extras.
        Intent update = new Intent("com.ralredor.base.action.UPDATE_CHANNEL_DATA");
        context.sendBroadcast(update);
    }

}
