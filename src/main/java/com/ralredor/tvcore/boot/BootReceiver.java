/*
 * Starts ResidentService with the action "boot" for every broadcast this receiver gets, without
 * checking the intent's action. It then starts BootService as well when AppSettings has auto-start
 * enabled or the PartnerUtils device check returns true.
 */
package com.ralredor.tvcore.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.service.ResidentService;
import com.ralredor.tvcore.util.PartnerUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startResidentService(context);

        boolean autoStart = AppSettings.getInstance().isAutoStart();
        if (autoStart || PartnerUtils.isHisiliconDevice(context)) {
            startBootService(context);
        }
    }

    private void startResidentService(Context context) {
        Intent reIntent = new Intent();
        reIntent.setAction("boot");
        reIntent.setClass(context, ResidentService.class);
        context.startService(reIntent);
    }

    private void startBootService(Context context) {
        Intent reIntent = new Intent();
        reIntent.setClass(context, BootService.class);
        context.startService(reIntent);
    }

}
