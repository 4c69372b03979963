package com.ralredor.c.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.belviza.spider.SpiderAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The live plugin, called by name through PluginBridge, resolves a channel's streams through the
 * spider and drives the host: the first stream with the hard player, the soft player when that
 * fails, the next stream after that, and an invalid channel when none is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePluginTest {
    private NanoHTTPD server;
    private String proxyHost;
    private String proxyPort;

    /** Stands where the app's LiveHost is: the plugin calls these statics by name. */
    public static class Host {
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public static void setVideoPath(String url, Map<String, String> headers, int player) {
            calls.add("play " + player + " " + url);
        }

        public static void onNegativeChangeStream(int index) {
            calls.add("stream " + index);
        }

        public static void onStreamInvalid() {
            calls.add("invalid");
        }

        public static void stopPlayback() {
            calls.add("stop");
        }
    }

    @Before
    public void setUp() {
        Host.calls.clear();
        // Keeps the spider's own lookups off the network: only 127.0.0.1 is reached directly.
        proxyHost = System.setProperty("http.proxyHost", "127.0.0.1");
        proxyPort = System.setProperty("http.proxyPort", "9");
    }

    @After
    public void tearDown() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
        if (server != null) {
            server.stop();
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void playsResolvedStreamsAndFallsBackOnErrors() throws Exception {
        // The second address answers with JSON naming its play URL, as the spider's JSON crawler
        // expects.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"url\":\"http://127.0.0.1/live/two.m3u8\"}");
            }
        };
        server.start();
        String jsonAddress = "http://127.0.0.1:" + server.getListeningPort() + "/live/two.json";
        Context context = RuntimeEnvironment.getApplication();
        File pluginFile = new File(context.getCacheDir(), "plugin.jar");
        assertTrue(pluginFile.createNewFile());

        PluginBridge bridge = new PluginBridge();
        assertEquals(0, bridge.startUp(context, Host.class.getName(), pluginFile));
        awaitJsonCrawler(context, jsonAddress);

        Map<String, List<String>> streams = new HashMap<>();
        streams.put("url", Arrays.asList("http://127.0.0.1/live/one.m3u8", jsonAddress));
        bridge.setCustomChannelStreams(streams);
        assertEquals(0, bridge.playChannel("c1"));
        awaitCalls(1);
        assertEquals("play 2 http://127.0.0.1/live/one.m3u8", Host.calls.get(0));
        assertEquals(Arrays.asList("http://127.0.0.1/live/one.m3u8", jsonAddress), bridge.getCurrentStreams().get("name"));

        assertTrue(bridge.handleError(1, 0));
        awaitCalls(2);
        assertEquals("play 1 http://127.0.0.1/live/one.m3u8", Host.calls.get(1));

        assertTrue(bridge.handleError(1, 0));
        awaitCalls(4);
        assertTrue(Host.calls.contains("stream 1"));
        assertTrue(Host.calls.contains("play 2 http://127.0.0.1/live/two.m3u8"));
        assertEquals(1, bridge.getCurrentStreamIndex());

        bridge.handleError(1, 0);
        awaitCalls(5);
        bridge.handleError(1, 0);
        awaitCalls(6);
        assertEquals("invalid", Host.calls.get(5));
    }

    @Test
    public void streamResolvedAfterStopIsNotPlayed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File pluginFile = new File(context.getCacheDir(), "plugin.jar");
        assertTrue(pluginFile.createNewFile());
        PluginBridge bridge = new PluginBridge();
        assertEquals(0, bridge.startUp(context, Host.class.getName(), pluginFile));
        Map<String, List<String>> streams = new HashMap<>();
        streams.put("url", Collections.singletonList("http://127.0.0.1/live/one.m3u8"));
        bridge.setCustomChannelStreams(streams);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bridge.playChannel("c1"));
        // The resolved address waits on the main thread while the host stops playback.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        bridge.stopPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("stop"), Host.calls);
    }

    /** The spider registers its crawlers on a thread of its own at start-up. */
    private static void awaitJsonCrawler(Context context, String address) throws InterruptedException {
        for (int i = 0; i < 100 && !SpiderAgent.crawl(context, address).startsWith("{"); i++) {
            Thread.sleep(50);
        }
    }

    private static void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 200 && Host.calls.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Host.calls.toString(), count, Host.calls.size());
    }
}
