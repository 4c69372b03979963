package com.ralredor.newlive.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralredor.appengine.net.HttpEngine;
import com.ralredor.newlive.gw.a.GwManager;
import com.ralredor.newlive.home.ViewSelector;
import com.ralredor.newlive.task.TaskManager;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Watch-task tips against a local server: on a channel with a watch task a logged-out user gets the
 * "not logged in" tip after its delay, for its show time, and only once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GwManagerTest {
    private static final String TIP = "{\"switchType\":\"1\",\"bgUrl\":[\"/bg1.png\",\"/bg2.png\"],"
            + "\"type\":[\"1\",\"2\"],\"delayTime\":[\"3\",\"3\"],\"showTime\":[\"5\",\"5\"]}";
    private static final String TASKS = "{\"errcode\":0,\"data\":[{\"code\":\"watch1\",\"type\":1,"
            + "\"chaTag\":\"[\\\"CCTV-1\\\"]\",\"chaWatchTime\":600,\"dayCompCount\":0,\"dayDoCountMax\":1}]}";
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loggedOut_watchChannel_showsNotLoggedInTipOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        serve(context);
        // As LiveApplication starts them.
        AppInfoHolder.init(context, "com.belviza.tvlive2.beta", "YOUR_APP_KEY", "1.8.7", 164, "0");
        InstallInfo.getInstance().init(context, "fresh");
        MemberLoginTip.getInstance().init(context);
        HttpEngine.getInstance().setClient(null);
        LoginManager.getInstance().init(context, "YOUR_APP_KEY");
        final List<String> shown = new ArrayList<>();
        final int[] resets = {0};
        GwManager gw = GwManager.getInstance();
        gw.setContext(context);
        gw.setHomeView(new ViewSelector() {
            @Override
            public boolean isSelectable(View itemView) {
                return isSelectableAt(itemView, 0);
            }

            @Override
            public boolean isSelectableAt(View itemView, int orientation) {
                shown.add(String.valueOf(orientation));
                return true;
            }

            @Override
            public void reset() {
                resets[0]++;
            }
        });
        TaskManager.getInstance().loadTasks("", null);
        gw.fetchTaskTip();
        // The tip document comes back through the main thread.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(TaskManager.getInstance().getTask("watch1"));

        gw.onChannelChanged(channel("1", "CCTV-1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, shown.size());
        assertEquals("540", shown.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, resets[0]);

        gw.onChannelChanged(channel("2", "CCTV-1 HD"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, shown.size());
    }

    private static Channel channel(String id, String name) {
        return Channel.getChannelFromChannel(ChannelGroupOuterClass.Channel.newBuilder()
                .setId(id).setName(name).setTagCode(",CCTV-1,").build());
    }

    /** The tip document in the app's action envelope, the task list, and 404 for the pictures. */
    private void serve(Context context) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json = "/api/pay/documents".equals(path) ? "{\"errcode\":0,\"actions\":[{\"data\":" + TIP + "}]}"
                    : "/api/task/get".equals(path) ? TASKS : null;
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppStart.apiPrefs(context).edit().putString("watchTaskDocument", base + "/api/pay/documents")
                .putString("taskFetch", base + "/api/task/get").commit();
    }
}
