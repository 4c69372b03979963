package com.ralredor.newlive.tip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralredor.appengine.net.HttpEngine;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.ViewSelector;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.config.InstallInfo;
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
 * The "enterTip" document from a local server: a logged-out user gets the first tip of type "1"
 * with a show time, 5 s after start, and it is taken down after its show time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnterTipManagerTest {
    private static final String DOCUMENT = "{\"switchType\":\"1\",\"type\":[\"1\",\"3\",\"1\"],"
            + "\"showType\":[\"1\",\"1\",\"1\"],\"showTime\":[\"0\",\"5\",\"8\"],\"bgUrl\":[\"\",\"\",\"\"],"
            + "\"title\":[\"first\",\"logged in\",\"third\"],\"subtitle\":[\"\",\"\",\"\"],\"tip\":[\"\",\"\",\"\"]}";
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loggedOut_showsFirstTipOfItsTypeWithShowTime_thenHidesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        serveDocument(context);
        // As LiveApplication starts them.
        AppInfoHolder.init(context, "com.belviza.tvlive2.beta", "YOUR_APP_KEY", "1.8.7", 164, "0");
        InstallInfo.getInstance().init(context, "fresh");
        HttpEngine.getInstance().setClient(null);
        LoginManager.getInstance().init(context, "YOUR_APP_KEY");
        final List<View> shown = new ArrayList<>();
        final int[] resets = {0};
        EnterTipManager manager = EnterTipManager.getInstance();
        manager.setContext(context);
        manager.setHomeView(new ViewSelector() {
            @Override
            public boolean isSelectable(View itemView) {
                shown.add(itemView);
                return true;
            }

            @Override
            public boolean isSelectableAt(View itemView, int orientation) {
                return isSelectable(itemView);
            }

            @Override
            public void reset() {
                resets[0]++;
            }
        });
        manager.start();
        manager.fetchEnterTip();

        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, shown.size());
        TextView title = shown.get(0).findViewById(R.id.tv_enter_exit_login_title);
        assertEquals("third", title.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, resets[0]);
        assertEquals(1, shown.size());
    }

    /** Answers every request with the document in the app's action envelope. */
    private void serveDocument(Context context) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"errcode\":0,\"actions\":[{\"data\":" + DOCUMENT + "}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppStart.apiPrefs(context).edit().putString("enterTipDocument",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/api/pay/documents").commit();
    }
}
