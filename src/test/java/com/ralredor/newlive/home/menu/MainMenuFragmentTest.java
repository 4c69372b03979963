package com.ralredor.newlive.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.hot.entity.HotChannel;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.util.ServerTime;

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

/**
 * On the main screen OK opens the menu with its entries; in its channel page OK on a channel
 * switches to it, the hot category lists the backend's hot channels, and the guide opens on today
 * again after another day was chosen.
 */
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
        AppHost host = start();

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

    @Test
    public void hotCategoryListsTheBackendsHotChannels() throws Exception {
        AppHost host = start();
        host.key("DPAD_CENTER");
        MainMenuFragment menu = (MainMenuFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("MainMenuFragment");
        // Into the categories, down from the one playing to the hot list.
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        GridBridgeAdapter rows = (GridBridgeAdapter) ((VerticalGridView) menu.getView()
                .findViewById(R.id.vgv_channel_list)).getAdapter();
        for (int i = 0; i < 100 && !(rows.getItemCount() > 0 && rows.getItem(rows.getItemCount() - 1) instanceof HotChannel); i++) {
            host.waitFor(50);
        }
        // The login row, then the hot channels known to the channel list.
        assertEquals(2, rows.getItemCount());
        assertEquals("c2", ((HotChannel) rows.getItem(1)).getChannelId());

        // Back up to the category playing: its rows, bound again from the hot list's, show their
        // programme line again.
        host.key("DPAD_UP");
        host.waitFor(1000);
        VerticalGridView list = (VerticalGridView) menu.getView().findViewById(R.id.vgv_channel_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) >= 0
                    && row.findViewById(R.id.tv_current_program).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(R.id.tv_channel_name)).getText().toString());
            }
        }
        assertTrue(shown.contains("C1"));
    }

    @Test
    public void guideOpensOnTodayAgainAfterAnotherDayWasChosen() throws Exception {
        AppHost host = start();
        host.key("DPAD_CENTER");
        MainMenuFragment menu = (MainMenuFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("MainMenuFragment");
        // Into the categories, on to the channel playing, into its programmes, left to the days, up to yesterday.
        for (String key : new String[]{"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_UP"}) {
            host.key(key);
            host.waitFor(300);
        }
        GridBridgeAdapter programs = (GridBridgeAdapter) ((VerticalGridView) menu.getView()
                .findViewById(R.id.vgv_program_list)).getAdapter();
        String today = ProgramCache.formatDate(ServerTime.getServerTime());
        String yesterday = ProgramCache.formatDate(ServerTime.getServerTime() - 24 * 3600000L);
        assertEquals(yesterday, dayShown(host, programs, yesterday));
        VerticalGridView days = (VerticalGridView) menu.getView().findViewById(R.id.vgv_program_date_list);
        int yesterdayIndex = days.getSelectedPosition();

        for (int i = 0; i < 3 && menu.isMenuShown(); i++) {
            host.key("BACK");
        }
        assertFalse(menu.isMenuShown());
        host.key("DPAD_CENTER");
        assertEquals(today, dayShown(host, programs, today));
        assertEquals(yesterdayIndex + 1, days.getSelectedPosition());
    }

    /** The day of the programmes listed, once it is the day expected or after 5 s. */
    private static String dayShown(AppHost host, GridBridgeAdapter programs, String expected) throws Exception {
        String day = null;
        for (int i = 0; i < 100 && !expected.equals(day); i++) {
            host.waitFor(50);
            day = programs.getItemCount() == 0 ? null : ProgramCache.formatDate(((ProgramContent) programs.getItem(0)).getStartTime());
        }
        return day;
    }

    /**
     * The stand-in with one category of two channels (the first with time-shift and a day's
     * programmes) and a hot list of the second; the app started on the first.
     */
    private AppHost start() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        String channels = "err_code: 0\ndata {\n  id: 1\n  name: \"央视\"\n  type: \"cctv\"\n"
                + "  channels { id: \"c1\" name: \"C1\" num: 1 time_shift: true streams { url: \"" + ONE + "\" } }\n"
                + "  channels { id: \"c2\" name: \"C2\" num: 2 streams { url: \"" + TWO + "\" } }\n}\n"
                + "data {\n  id: 2\n  name: \"热播\"\n  type: \"rebotuijian\"\n}\n";
        Files.write(new File(data, "channels.textproto").toPath(), channels.getBytes(StandardCharsets.UTF_8));
        new File(data, "api/ralrebex").mkdirs();
        Files.write(new File(data, "api/ralrebex/list.json").toPath(),
                "{\"data\":[{\"channelId\":\"c2\",\"channelName\":\"C2\",\"rank\":1}]}".getBytes(StandardCharsets.UTF_8));
        new File(data, "programs").mkdirs();
        Files.write(new File(data, "programs/c1.json").toPath(),
                "[{\"playtime\":\"00:00\",\"title\":\"Night\"},{\"playtime\":\"12:00\",\"title\":\"Noon\"}]".getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && LiveController.getCurrentChannel() != null); i++) {
            host.waitFor(50);
        }
        assertEquals("c1", LiveController.getCurrentChannel().getId());
        return host;
    }
}
