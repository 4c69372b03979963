package com.ralredor.newlive.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.channel.ChannelManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import backend.BackendServer;
import host.AppHost;

/** The splash, launched with the stand-in serving a channel list, loads those channels and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashFlowTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splashLoadsChannelsAndOpensLiveVideo() throws Exception {
        server = BackendServer.start(new File("stubs/backend/data"));
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        assertTrue(host.top() instanceof SplashActivity);

        for (int i = 0; i < 600 && !(host.top() instanceof LiveVideoActivity); i++) {
            host.waitFor(50);
        }
        assertTrue(String.valueOf(host.top()), host.top() instanceof LiveVideoActivity);
        boolean channelsServed = false;
        for (String request : server.getRequests()) {
            channelsServed |= request.startsWith("GET /api/v3/channels");
        }
        assertTrue(server.getRequests().toString(), channelsServed);
        assertEquals("Hunan TV", ChannelManager.getInstance().getChannelById("w1").getName());
    }
}
