/*
 * Asks the player to go to the next channel by sending an ACTION_PLAYER local broadcast whose
 * ACTION_NAME is ACTION_NEXT_CHANNEL. The params map is never read.
 */
package com.ralredor.newlive.console.command;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.flags.FeatureFlags;

import java.util.Map;

public class NextChannelCommand extends BaseCommand {

    public NextChannelCommand(Context context, Map<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Logger.info("NextChannelCommand", "Next channel command is executed!");
        // The broadcast is sent only when FeatureFlags.getEnabledFlag() is true; otherwise the
        // command only logs.
        if (FeatureFlags.getEnabledFlag()) {
            Intent intent = new Intent("ACTION_PLAYER");
            intent.putExtra("ACTION_NAME", "ACTION_NEXT_CHANNEL");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Logger.info("NextChannelCommand", "App is not launched");
        }
    }
}
