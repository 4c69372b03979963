/*
 * Opens this app's splash screen when a broadcast names this app's package in its app_package
 * extra, unless the splash is already showing, and forwards the broadcast's extras to it.
 */
package com.belviza.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.entry.SplashActivity;

public class AppLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("app_package");
        // A missing extra gives null, which fails equals, so such broadcasts are ignored too.
        if (!context.getPackageName().equals(packageName)) {
            Logger.verbose("AppLaunchReceiver", "Ignore app launch broadcast");
            return;
        }
        boolean isStartLauncher = SplashActivity.isSplashShowing();
        if (!isStartLauncher) {
            Logger.verbose("AppLaunchReceiver", "Launch application receiver");
            Intent starter = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because the start comes from a receiver context rather than an
            // activity.
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                starter.putExtras(intent.getExtras());
            }
            context.startActivity(starter);
        }
    }
}
