/*
 * Turns an Intent carrying a channel_num extra into a channel change. When LiveVideoActivity is
 * not active, it launches the app with the Intent's extras. Otherwise it may start
 * LiveVideoActivity and then sends an ACTION_PLAYER local broadcast carrying the number. Nothing
 * happens unless the number is one to four digits.
 */
package com.ralredor.newlive.console.command;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.core.utils.IntentUtils;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.tracking.UmengEventTracker;

public class ChangeChannelCommand extends BaseCommand {
    private Intent intent;

    public ChangeChannelCommand(Context context, Intent intent) {
        // The data comes from the Intent, so the parameter map is null.
        super(context, null);
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void execute() {

        String channelNum = intent.getStringExtra("channel_num");
        Logger.info("ChangeChannelCommand", "ChangeChannelCommand：" + channelNum);
        if (channelNum != null) {
            Logger.info("ChangeChannelCommand", channelNum.length() + ":" + TextUtils.isDigitsOnly(channelNum));
        }
        // isEmpty must run first, because isDigitsOnly throws on null and returns true for an
        // empty string. For example, "123" passes, while "12345" and "12a" are dropped without a
        // log line.
        if (!TextUtils.isEmpty(channelNum) && TextUtils.isDigitsOnly(channelNum) && channelNum.length() <= 4) {
            //直播
            Logger.info("ChangeChannelCommand", "isLive = " + LiveVideoActivity.isActive());
            if (!LiveVideoActivity.isActive()) {
                Logger.info("ChangeChannelCommand", "Play channel num = " + channelNum);
                Intent i = IntentUtils.getLaunchIntent(context);
                // All extras of the incoming Intent, including channel_num and from, are copied so
                // the launched screen receives them.
                i.putExtras(intent);
                context.startActivity(i);
                String extra = this.intent.getStringExtra("from");
                UmengEventTracker.reportValueIfNotEmpty(context, "third_launch", extra);

            } else {
                if (!FeatureFlags.getEnabledFlag()) {
                    Intent i = new Intent();
                    i.setClass(context, LiveVideoActivity.class);
                    // NEW_TASK lets startActivity succeed when context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

                Intent sendIntent = new Intent("ACTION_PLAYER");
                sendIntent.putExtra("ACTION_NAME", "ACTION_CHANGE_CHANNEL");
                sendIntent.putExtra("CHANGE_CHANNEL_NUM", channelNum);
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
            }

        }


    }
}
