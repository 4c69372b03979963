/*
 * Plays the channel named by the channel_id extra of an Intent. When LiveVideoActivity is not
 * active, the app is launched with the Intent's extras. Otherwise LiveVideoActivity may be
 * started, and an ACTION_PLAYER local broadcast carries the id and the data_source extra. An empty
 * or absent id only produces a log line.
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

public class PlayIdCommand extends BaseCommand {
    /**
     * Hides the inherited context field; the constructor sets both to the same Context.
     */
    private final Context context;
    private Intent intent;

    public PlayIdCommand(Context context, Intent intent) {
        super(context, null);
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void execute() {
        String channelId = intent.getStringExtra("channel_id");
        Logger.info("PlayIdCommand", "Play channel id = " + channelId);

        // Unlike ChangeChannelCommand, any non-empty id is accepted with no format or length
        // check.
        if (TextUtils.isEmpty(channelId)) {
            Logger.info("PlayIdCommand", "Play channel id = " + channelId);
        } else {
            Logger.info("PlayIdCommand", "isLive = " + LiveVideoActivity.isActive());
            if (!LiveVideoActivity.isActive()) {
                Logger.info("PlayIdCommand", "Play channel id = " + channelId);
                Intent i = IntentUtils.getLaunchIntent(context);
                // Copying all extras passes channel_id, data_source and from on to the launched
                // screen.
                i.putExtras(intent);
                Logger.info("PlayIdCommand", "Play channel id = " + i);

                context.startActivity(i);
                String extra = this.intent.getStringExtra("from");
                UmengEventTracker.reportValueIfNotEmpty(context, "third_launch", extra);
            } else {
                if (!FeatureFlags.getEnabledFlag()) {
                    Intent i = new Intent();
                    i.setClass(context, LiveVideoActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

                // If data_source is absent, null is put into the broadcast under its key.
                String dataSource = this.intent.getStringExtra("data_source");

                Intent sendIntent = new Intent("ACTION_PLAYER");
                sendIntent.putExtra("ACTION_NAME", "ACTION_PLAY_CHANNEL_ID");
                sendIntent.putExtra("PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY", channelId);
                sendIntent.putExtra("PLAYER_ACTIVITY_DATA_SOURCE_INTENT_KEY", dataSource);
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
            }

        }

    }
}
