/*
 * Static helpers for the hot-tip feature: binding and unbinding ResidentService, sending show and
 * click events to Umeng analytics, and asking the app to play a channel. Binding uses one shared
 * ServiceConnection whose callbacks do nothing, so the binding only keeps the service created
 * while it lasts. Unbinding passes that same stored connection, and any exception from either call
 * is only logged.
 */
package com.ralredor.tvcore.service.hot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.service.ResidentService;
import com.umeng.analytics.MobclickAgent;

public class HotUtils {
    private static ServiceConnection residentConnection;

    public static void bindResidentService(Context context) {
        Logger.info("HotUtils", "noticeResidentServiceLaunch");
        try {
            Intent intent = new Intent(context, ResidentService.class);
            // Built once and reused so that every bind and the later unbind refer to the same
            // connection object.
            if (residentConnection == null) {
                residentConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
            }
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive for as long as
            // this binding exists.
            context.bindService(intent, residentConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.w("HotUtils", "", e);
        }
    }

    public static void unbindResidentService(Context context) {
        Logger.info("HotUtils", "noticeResidentServiceExit");
        try {
            context.unbindService(residentConnection);
        } catch (Exception e) {
            Log.w("HotUtils", "", e);
        }
    }

    public static void reportShow(Context context, String hotId) {
        MobclickAgent.onEvent(context, "hot_show", hotId);
    }

    public static void reportClick(Context context, String hotId) {
        MobclickAgent.onEvent(context, "hot_click", hotId);
    }

    public static void playChannel(Context context, String channelId) {
        // The route depends on the running package: one package gets an activity start with its
        // own package name as "from", and every other package gets a service start with "from" set
        // to "hot".
        if ("com.belviza.tvlive2".equals(context.getPackageName())) {
            Intent intent = new Intent();
            intent.setAction("com.ralredor.tvlive2.player.PlayChannelId");
            // setPackage limits delivery to components of this same app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("channel_id", channelId);
            intent.putExtra("from", context.getPackageName());
            // Needed because the given context may not be an Activity, and starting an activity
            // from one that isn't requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.ralredor.newlive.player.PlayChannelId");
            intent.setPackage(context.getPackageName());
            intent.putExtra("channel_id", channelId);
            intent.putExtra("from", "hot");
            context.startService(intent);
        }
    }
}
