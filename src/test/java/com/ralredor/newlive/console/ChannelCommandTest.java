package com.ralredor.newlive.console;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import host.AppHost;

/** Channel commands from other apps switch the channel the running main screen plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChannelCommandTest {
    private static final String[] URLS = {
            "http://127.0.0.1/live/one.m3u8", "http://127.0.0.1/live/two.m3u8", "http://127.0.0.1/live/three.m3u8"};

    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void amChangeChannelAndRemoteControlSwitchThePlayingChannel() throws Exception {
        // Three channels numbered 1 to 3, and the plugin that resolves their streams.
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        StringBuilder channels = new StringBuilder("err_code: 0\ndata {\n  id: 1\n  name: \"央视\"\n  type: \"cctv\"\n");
        for (int i = 0; i < URLS.length; i++) {
            channels.append("  channels { id: \"c").append(i + 1).append("\" name: \"频道").append(i + 1)
                    .append("\" num: ").append(i + 1).append(" streams { url: \"").append(URLS[i]).append("\" } }\n");
        }
        Files.write(new File(data, "channels.textproto").toPath(), channels.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
        new File(data, "plugin").mkdirs();
        Files.write(new File(data, "plugin/plugin.jar").toPath(), new byte[]{1});
        Files.write(new File(data, "plugin/plugin.json").toPath(),
                "{\"version\":\"2.0\",\"verCode\":2,\"fileType\":\"jar\",\"fileUrl\":\"/plugin/plugin.jar\"}".getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);

        AppHost host = new AppHost();
        host.start(server.getHostPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
        });
        awaitPlaying(host, 0);

        // As `am start -a com.ralredor.newlive.ChangeChannel --es channel_num 3` sends it.
        host.am(new String[]{"am", "activity", "com.ralredor.newlive.ChangeChannel", "channel_num=3"});
        awaitPlaying(host, 2);

        IRemoteControl remote = (IRemoteControl) Robolectric.buildService(RemoteControlService.class).create().get()
                .onBind(new Intent());
        remote.changeChannel(1);
        awaitPlaying(host, 0);
        remote.nextChannel();
        awaitPlaying(host, 1);

        // As the voice service sends it, the name in traditional characters.
        host.am(new String[]{"am", "service", "com.ralredor.newlive.player.PlayChannelName", "channel_name=頻道3"});
        awaitPlaying(host, 2);
    }

    private void awaitPlaying(AppHost host, int channel) throws Exception {
        DataSource expected = DataSource.toDataSource(URLS[channel]);
        for (int i = 0; i < 400 && (played.isEmpty() || !expected.equals(played.get(played.size() - 1))); i++) {
            host.waitFor(50);
        }
        assertEquals(expected, played.isEmpty() ? null : played.get(played.size() - 1));
    }
}
