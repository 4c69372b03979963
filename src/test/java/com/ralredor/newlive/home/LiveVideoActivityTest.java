package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ralredor.newlive.R;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.display.DisplayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import host.AppHost;

/**
 * From the splash, the main screen plays the first channel, switches by keys and exits on back, OK;
 * back closes the time-shift bar at once; a channel whose streams are invalid brings up the hot
 * prompt; from the fourth start the drainage dialog shows; an offline programme's picture and app
 * recommendation take the place of the stream until its window ends; a logged-in user who is not a
 * VIP gets the exclusive QR on a VIP channel, and its login plays the channel.
 */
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
        // The display order is process-wide: a play bill left showing would hold off the next test's prompts.
        DisplayManager.hideCurrent();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void keysSwitchChannelsAndBackThenOkExits() throws Exception {
        // A channel list of three in one category (the first with time-shift).
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < URLS.length; i++) {
            channels.append("  channels { id: \"c").append(i + 1).append("\" name: \"C").append(i + 1)
                    .append("\" num: ").append(i + 1).append(i == 0 ? " time_shift: true" : "")
                    .append(" streams { url: \"").append(URLS[i]).append("\" } }\n");
        }
        server = BackendServer.start(data(channels.toString()));

        // The first channel may play before start returns.
        capturePrinted();
        AppHost host = new AppHost();
        host.start(server.getHostPort());

        awaitPlaying(host, 0);
        // Back closes the time-shift bar at once, and only the bar.
        host.key("DPAD_LEFT");
        View bar = host.top().findViewById(R.id.time_shift_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        host.key("BACK");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, AppHost.rootViews().size());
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

    @Test
    public void invalidStreamsBringUpTheHotPrompt() throws Exception {
        File data = data("  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"not-a-stream\" } }\n"
                + "  channels { id: \"c2\" name: \"C2\" num: 2 streams { url: \"" + URLS[1] + "\" } }\n");
        write(data, "api/tv/v1/hotchannels.json", "{\"data\":[{\"type\":1,\"channelId\":\"c2\",\"title\":\"C2\",\"subTitle\":\"hot\"}]}");
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        host.start(server.getHostPort());

        View prompt = null;
        for (int i = 0; i < 400 && (prompt == null || prompt.getVisibility() != View.VISIBLE); i++) {
            host.waitFor(50);
            prompt = host.top() instanceof LiveVideoActivity ? host.top().findViewById(R.id.linear_hot_dialog) : null;
        }
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("C2", ((TextView) prompt.findViewById(R.id.tv_hot_title)).getText().toString());
    }

    @Test
    public void drainageDialogShowsFromTheFourthStart() throws Exception {
        File data = data("  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"" + URLS[0] + "\" } }\n");
        write(data, "api/v4/ad/config.json", "{\"errcode\":0,\"data\":{\"drainage\":[{\"picUrl\":\"/d.png\",\"endTime\":4102444800000,"
                + "\"jump\":{\"apkName\":\"com.example.app\",\"apkUrl\":\"/a.apk\",\"apkSize\":1024}}]}}");
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        Activity live = null;
        for (int start = 1; start <= 4; start++) {
            if (live != null) {
                // Exit, then open the app again from the launcher.
                host.key("BACK");
                host.key("DPAD_CENTER");
                host.am(new String[]{"am", "activity", Intent.ACTION_MAIN});
            }
            Activity last = live;
            for (int i = 0; i < 400 && (!(host.top() instanceof LiveVideoActivity) || host.top() == last); i++) {
                host.waitFor(50);
            }
            live = host.top();
            host.waitFor(500);
            Fragment dialog = ((FragmentActivity) live).getSupportFragmentManager().findFragmentByTag("DrainageDialog");
            assertEquals("start " + start, start == 4, dialog != null && dialog.isAdded());
        }
    }

    @Test
    public void offlineProgramHoldsTheStreamUntilItsWindowEnds() throws Exception {
        File data = data("  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"" + URLS[0] + "\" } }\n"
                + "  channels { id: \"c2\" name: \"C2\" num: 2 streams { url: \"" + URLS[1] + "\" } }\n");
        long end = System.currentTimeMillis() + 30000;
        write(data, "api/v2/offProgram.json", "{\"data\":[{\"channelId\":\"c2\",\"strict\":3,\"countries\":\"1\",\"fullScreenStyle\":2,"
                + "\"recommend\":{\"apkUrl\":\"/a.apk\",\"apkName\":\"com.example.app\"},"
                + "\"programActiveTime\":[{\"startTime\":" + (end - 60000) + ",\"endTime\":" + end + "}]}]}");
        server = BackendServer.start(data);
        capturePrinted();
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        awaitPlaying(host, 0);
        for (int i = 0; i < 400 && !OfflineProgramManager.getInstance().hasPrograms(); i++) {
            host.waitFor(50);
        }

        host.key("DPAD_DOWN");
        host.waitFor(500);
        View picture = host.top().findViewById(R.id.iv_invalid_image);
        ViewGroup recommend = (ViewGroup) host.top().findViewById(R.id.frame_full_recommend);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(1, recommend.getChildCount());
        assertEquals(URLS[0], lastPlayed());
        // The window ends: the channel's stream plays and the offline views go.
        host.waitFor(Math.max(0, end - System.currentTimeMillis()));
        awaitPlaying(host, 1);
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(0, recommend.getChildCount());
    }

    @Test
    public void loggedInNonVipGetsTheExclusiveQrWhoseLoginPlaysTheVipChannel() throws Exception {
        File data = data("  channels { id: \"c1\" name: \"C1\" num: 1 vip: true streams { url: \"" + URLS[0] + "\" } }\n");
        write(data, "api/user/exclusive/get.json", "{\"errCode\":0,\"data\":{\"exclusiveTime\":4102444800000}}");
        server = BackendServer.start(data);
        AppHost.pointAt(server.getHostPort());
        // Logged in before (a ticket scanned at the stand-in), with no exclusive equity.
        JSONObject login = AppStart.logIn(server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("user_id", login.getString("userid")).putString("authorization", login.getString("authorization")).commit();
        capturePrinted();
        AppHost host = new AppHost();
        host.start(server.getHostPort());

        // The QR of an exclusive ticket, polled at once to success: the success dialog.
        Fragment dialog = null;
        for (int i = 0; i < 400 && (dialog == null || !dialog.isAdded()); i++) {
            host.waitFor(50);
            dialog = host.top() instanceof LiveVideoActivity ? ((FragmentActivity) host.top())
                    .getSupportFragmentManager().findFragmentByTag("LoginSuccessDialogFragment") : null;
        }
        assertTrue(dialog.isAdded());
        Activity live = host.top();
        assertNotNull(((ImageView) live.findViewById(R.id.iv_ad_login_qr)).getDrawable());
        assertTrue(server.getRequests().toString().contains("type=exclusive"));
        assertNull(lastPlayed());
        // Closing the dialog plays the channel, and the exclusive screen makes way.
        host.key("BACK");
        awaitPlaying(host, 0);
        assertNull(live.findViewById(R.id.frame_exclusive_qr_container));
    }

    /** A data folder: the stand-in's endpoint config and one category holding the channels given. */
    static File data(String channels) throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        write(data, "channels.textproto", "err_code: 0\ndata {\n  id: 1\n  name: \"央视\"\n  type: \"cctv\"\n" + channels + "}\n");
        return data;
    }

    static void write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void capturePrinted() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                STDOUT.write(b);
                printed.append((char) b);
            }
        }, true));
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
