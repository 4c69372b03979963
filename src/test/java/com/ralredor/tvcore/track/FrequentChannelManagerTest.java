package com.ralredor.tvcore.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.net.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** Watch records fold into the frequent-channel list, longest watched first, at the next update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrequentChannelManagerTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The app's start as far as the channel list: api_domain points at the stand-in. */
    public static void loadChannels(Context context, BackendServer server) throws Exception {
        context.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("api_domain", server.getHostPort()).commit();
        AppStart.initNetwork(context);
        ApiConfig.getInstance().init(context);
        SharedPreferences api = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && !api.contains("channels"); i++) {
            Thread.sleep(25);
        }
        AppStart.loadChannels(context);
    }

    /** A record as PlayUrlTrack makes it: the channel's hash, from play start to stop. */
    private static void watched(String channelId, long minutes) {
        long end = System.currentTimeMillis() - 60 * 1000;
        WatchRecord record = new WatchRecord();
        record.setCode(String.valueOf(ChannelManager.getInstance().getChannelById(channelId).hashCode()));
        record.setStartTime(end - minutes * 60 * 1000);
        record.setEndTime(end);
        FrequentChannelManager.getInstance().addRecord(record);
    }

    @Test
    public void frequentChannelsRankByWatchingTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = BackendServer.start(new File("stubs/backend/data"));
        loadChannels(context, server);
        FrequentChannelManager.getInstance().init(context);

        watched("c1", 20);
        watched("w1", 50);
        watched("c2", 1); // under 3 minutes: not frequent
        watched("c1", 20);

        // the update runs every 30 minutes in the background and publishes on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        List<Channel> frequent = FrequentChannelManager.getInstance().getFrequentChannels();
        for (int i = 0; i < 200 && frequent == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            frequent = FrequentChannelManager.getInstance().getFrequentChannels();
        }
        assertEquals(2, frequent.size());
        assertEquals("w1", frequent.get(0).getId());
        assertEquals("c1", frequent.get(1).getId());
    }
}
