package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.channel.LiveController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import backend.BackendServer;
import host.AppHost;

/** With an exit recommendation in the ad file, back on the main screen shows it and OK follows its jump. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExitAdPromptTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void backShowsTheRecommendationAndOkJumpsToItsChannel() throws Exception {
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

        // As a TV: no touch screen, so the windows that show are out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        // The recommendation shows once its picture has been loaded.
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && server.getRequests().contains("GET /ad/exit.png")); i++) {
            host.waitFor(50);
        }
        host.waitFor(1000);

        // The prompt's button pulses without end: its frames have to wait for the clock, not run
        // all in one idle.
        ShadowChoreographer.setPaused(true);
        host.key("BACK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_dialog_exit_bg).isShown());
        assertTrue(dialog.findViewById(R.id.btn_exit_prompt).isFocused());

        host.key("DPAD_CENTER");
        assertFalse(dialog.isShowing());
        assertEquals("w1", LiveController.getCurrentChannel().getId());
        assertFalse(host.top().isFinishing());
    }
}
