package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import host.AppHost;

/** From the splash, the main screen plays the first channel, switches by keys and exits on back, OK. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveVideoActivityTest {
    private static final String[] URLS = {
            "http://127.0.0.1/live/one.m3u8", "http://127.0.0.1/live/two.m3u8", "http://127.0.0.1/live/three.m3u8"};

    private static final PrintStream STDOUT = System.out;

    /** What the host prints: it reports each URL that reaches the MediaPlayer as "player: URL". */
    private final StringBuffer printed = new StringBuffer();
    private BackendServer server;

    @After
    public void tearDown() {
        System.setOut(STDOUT);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void keysSwitchChannelsAndBackThenOkExits() throws Exception {
        // A channel list of three in one category, served with the stand-in's endpoint config.
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        StringBuilder channels = new StringBuilder("err_code: 0\ndata {\n  id: 1\n  name: \"央视\"\n  type: \"cctv\"\n");
        for (int i = 0; i < URLS.length; i++) {
            channels.append("  channels { id: \"c").append(i + 1).append("\" name: \"C").append(i + 1)
                    .append("\" num: ").append(i + 1).append(" streams { url: \"").append(URLS[i]).append("\" } }\n");
        }
        Files.write(new File(data, "channels.textproto").toPath(), channels.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);

        // The first channel may play before start returns.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                STDOUT.write(b);
                printed.append((char) b);
            }
        }, true));
        AppHost host = new AppHost();
        host.start(server.getHostPort());

        awaitPlaying(host, 0);
        host.key("DPAD_DOWN");
        awaitPlaying(host, 1);
        host.key("DPAD_UP");
        awaitPlaying(host, 0);
        host.key("3");
        awaitPlaying(host, 2);

        Activity live = host.top();
        assertTrue(live instanceof LiveVideoActivity);
        host.key("BACK");
        host.key("DPAD_CENTER");
        assertTrue(live.isFinishing());
    }

    private void awaitPlaying(AppHost host, int channel) throws Exception {
        for (int i = 0; i < 400 && !URLS[channel].equals(lastPlayed()); i++) {
            host.waitFor(50);
        }
        assertEquals(URLS[channel], lastPlayed());
    }

    private String lastPlayed() {
        String text = printed.toString();
        int at = text.lastIndexOf("player: ");
        return at < 0 ? null : text.substring(at + 8, text.indexOf('\n', at) < 0 ? text.length() : text.indexOf('\n', at));
    }
}
