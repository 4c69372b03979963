package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ralredor.tvcore.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import host.AppHost;

/** With an exit recommendation in the ad file, back on the main screen shows it and OK follows its jump. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExitAdPromptTest {
    private static final String HUNAN = "http://127.0.0.1/live/hunan.m3u8";

    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void backShowsTheRecommendationAndOkPlaysItsChannel() throws Exception {
        // The stand-in's sample data plus an ad file whose exit recommendation jumps to channel w1.
        File data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"apiConfig.json", "channels.textproto"}) {
            Files.copy(new File("stubs/backend/data", name).toPath(), new File(data, name).toPath());
        }
        new File(data, "api/v4/ad").mkdirs();
        Files.write(new File(data, "api/v4/ad/config.json").toPath(), ("{\"errcode\":0,\"data\":{\"quit\":[{\"name\":\"hunan\","
                + "\"type\":1,\"bgPicUrl\":\"/ad/exit.png\",\"showBtn\":true,\"btnText\":\"湖南卫视\",\"btnSubText\":\"按OK键观看\","
                + "\"jumpType\":1,\"jumpChannelId\":\"w1\",\"changeDay\":3,\"endTime\":4102444800000}]}}").getBytes(StandardCharsets.UTF_8));
        new File(data, "ad").mkdirs();
        Files.write(new File(data, "ad/exit.png").toPath(), Base64.getDecoder()
                .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC"));
        server = BackendServer.start(data);

        AppHost host = new AppHost();
        host.start(server.getHostPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0);
        });
        // The recommendation shows once its picture has been loaded.
        for (int i = 0; i < 400 && (played.isEmpty() || !server.getRequests().contains("GET /ad/exit.png")); i++) {
            host.waitFor(50);
        }
        host.waitFor(1000);

        host.key("BACK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_dialog_exit_bg).isShown());
        assertTrue(dialog.findViewById(R.id.btn_exit_prompt).isFocused());

        host.key("DPAD_CENTER");
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 200 && !DataSource.toDataSource(HUNAN).equals(played.get(played.size() - 1)); i++) {
            host.waitFor(50);
        }
        assertEquals(DataSource.toDataSource(HUNAN), played.get(played.size() - 1));
        assertFalse(host.top().isFinishing());
    }
}
