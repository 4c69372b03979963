/*
 * Builds a launch Intent for a fixed package through the PackageManager. When none is returned, it
 * falls back to this app's SplashActivity, and the result starts in a new task.
 */
package com.ralredor.newlive.core.utils;

import android.content.Context;
import android.content.Intent;

import com.ralredor.newlive.entry.SplashActivity;

public class IntentUtils {
    public static Intent getLaunchIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.belviza.tvlive2.beta");
        if (null == launchIntent) {
            launchIntent = new Intent();
            launchIntent.setClass(context, SplashActivity.class);
        }

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent;
    }
}
