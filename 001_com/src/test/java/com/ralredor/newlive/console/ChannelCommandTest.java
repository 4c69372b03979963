package com.ralredor.newlive.console;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.tvcore.flags.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Channel commands from other apps reach the player through IntentService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // LiveApplication is not in the build yet
public class ChannelCommandTest {

    private void runIntentService(Intent intent) {
        Robolectric.buildService(IntentService.class).create().get().onStartCommand(intent, 0, 1);
    }

    private IRemoteControl bindRemoteControl() {
        return (IRemoteControl) Robolectric.buildService(RemoteControlService.class).create().get().onBind(new Intent());
    }

    @Test
    public void changeChannelIntentLaunchesThePlayerOnThatNumber() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.ralredor.newlive.player.ChangeChannel");
        intent.putExtra("channel_num", "7");
        intent.putExtra("from", "com.other.launcher");

        runIntentService(intent);

        assertEquals("7", shadowOf(app).getNextStartedActivity().getStringExtra("channel_num"));
    }

    @Test
    public void remoteChangeChannelSendsTheNumberAsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindRemoteControl().changeChannel(12);

        runIntentService(shadowOf(app).getNextStartedService());

        assertEquals("12", shadowOf(app).getNextStartedActivity().getStringExtra("channel_num"));
    }

    @Test
    public void remoteNextChannelAsksThePlayerForTheNextChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("ACTION_NAME"));
            }
        }, new IntentFilter("ACTION_PLAYER"));
        FeatureFlags.setEnabledFlag(true);
        try {
            bindRemoteControl().nextChannel();
            runIntentService(shadowOf(app).getNextStartedService());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            FeatureFlags.setEnabledFlag(false);
        }

        assertEquals("[ACTION_NEXT_CHANNEL]", actions.toString());
    }
}
