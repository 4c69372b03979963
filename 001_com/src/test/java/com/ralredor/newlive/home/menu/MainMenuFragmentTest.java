package com.ralredor.newlive.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.tvcore.channel.LiveController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import host.AppHost;

/** On the main screen OK opens the menu with its entries; in its channel page OK on a channel switches to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainMenuFragmentTest {
    private static final String ONE = "http://127.0.0.1/live/one.m3u8";
    private static final String TWO = "http://127.0.0.1/live/two.m3u8";

    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void okOpensTheMenuAndOkOnAChannelOfItsCategorySwitchesToIt() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        // The programme endpoint points at the stand-in too, so no request leaves 127.0.0.1.
        String config = new String(Files.readAllBytes(new File("stubs/backend/data/apiConfig.json").toPath()),
                StandardCharsets.UTF_8);
        if (!config.contains("\"program\"")) {
            config = config.replaceFirst("\"entries\"\\s*:\\s*\\{",
                    "\"entries\": {\"program\": {\"url\": \"/api/v1/program?channelId=%s&date=%s\", \"status\": 1, \"type\": 2},");
        }
        Files.write(new File(data, "apiConfig.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        String channels = "err_code: 0\ndata {\n  id: 1\n  name: \"央视\"\n  type: \"cctv\"\n"
                + "  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"" + ONE + "\" } }\n"
                + "  channels { id: \"c2\" name: \"C2\" num: 2 streams { url: \"" + TWO + "\" } }\n}\n";
        Files.write(new File(data, "channels.textproto").toPath(), channels.getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && LiveController.getCurrentChannel() != null); i++) {
            host.waitFor(50);
        }
        assertEquals("c1", LiveController.getCurrentChannel().getId());

        host.key("DPAD_CENTER");
        FragmentActivity live = (FragmentActivity) host.top();
        MainMenuFragment menu = (MainMenuFragment) live.getSupportFragmentManager().findFragmentByTag("MainMenuFragment");
        assertTrue(menu.isMenuShown());
        GridBridgeAdapter entries = (GridBridgeAdapter) ((VerticalGridView) menu.getView()
                .findViewById(R.id.vgv_main_menu)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getItemCount(); i++) {
            titles.add(((MainMenuFragment.MenuItem) entries.getItem(i)).title);
        }
        assertEquals(Arrays.asList(live.getResources().getStringArray(R.array.main_menu_list_text)), titles);
        assertTrue(menu.getChildFragmentManager().findFragmentByTag("tvlive:menu:0") instanceof ChannelFragment);

        // Into the categories, on to the channel playing, down to the next one, OK.
        host.key("DPAD_RIGHT");
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        host.waitFor(500);
        host.key("DPAD_CENTER");
        assertEquals("c2", LiveController.getCurrentChannel().getId());
        assertFalse(menu.isMenuShown());
    }
}
