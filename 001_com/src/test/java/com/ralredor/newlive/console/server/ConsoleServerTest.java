package com.ralredor.newlive.console.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.ralredor.newlive.main.CrashHandler;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.ApiEndpoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

/** The console answers each route over HTTP from the real ConsoleServer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // LiveApplication is not in the build yet
public class ConsoleServerTest {
    private int port;
    private Context context;

    @Before
    public void startServer() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int freePort = socket.getLocalPort();
        socket.close();
        ConsoleServer.start(RuntimeEnvironment.getApplication(), freePort);
        // The server is a process singleton: later tests reuse the first one's port and context.
        port = ConsoleServer.getPort();
        context = ConsoleServer.getContext();
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void infoRoutesAnswerJson() throws Exception {
        JSONObject app = new JSONObject(get("/api/info/app"));
        assertEquals("com.belviza.tvlive2.beta", app.getString("packageName"));
        assertEquals("1.8.7", app.getString("appVersionName"));
        assertTrue(app.has("spiderVersionName"));

        JSONObject network = new JSONObject(get("/api/info/network"));
        assertTrue(network.has("netType") && network.has("isp") && network.has("address"));

        JSONObject device = new JSONObject(get("/api/info/device"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertTrue(device.getString("cpu").contains("核"));
        assertTrue(device.getString("memory").endsWith("GB"));
        assertTrue(device.getString("storage").startsWith("空闲:"));
    }

    @Test
    public void consolePageCallsTheApi() throws Exception {
        String page = get("/console");
        assertTrue(page.contains("/api/info/"));
        assertEquals(page, get("/console/index.html"));
    }

    @Test
    public void checkNetProbesTheChannelsUrl() throws Exception {
        // The channels address is pointed at this console, so the probe stays on 127.0.0.1.
        Field prefsField = ApiConfig.class.getDeclaredField("prefs");
        prefsField.setAccessible(true);
        prefsField.set(ApiConfig.getInstance(), context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE));
        context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit()
                .putString(ApiEndpoint.API_CHANNELS.getKey(), "http://127.0.0.1:" + port + "/api/info/app").commit();

        assertEquals("ok", get("/api/control/checkNet"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("接口状态: 正常"));
    }

    @Test
    public void updateChannelReloadsChannels() throws Exception {
        final int[] refreshes = {0};
        ChannelManager.getInstance().init(context, new OfficialDataSource(context) {
            @Override
            public void load() {
            }

            @Override
            public void consoleRefresh() {
                refreshes[0]++;
            }
        });

        assertEquals("ok", get("/api/control/updateChannel"));
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void crashLogServesTheCaughtCrash() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
            }
        });
        try {
            new CrashHandler().init(context);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("console crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertTrue(get("/api/log/crash.log").contains("IllegalStateException: console crash"));
    }

    @Test
    public void unknownPathAnswers404() throws Exception {
        assertEquals("404", get("/api/unknown"));
    }
}
