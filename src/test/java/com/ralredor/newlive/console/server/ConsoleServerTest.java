package com.ralredor.newlive.console.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.ralredor.newlive.main.CrashHandler;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.OfficialDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;
import host.AppHost;

/** The console the app starts answers each route over HTTP. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConsoleServerTest {
    private BackendServer server;
    private int port;
    private Context context;

    @Before
    public void startApp() throws Exception {
        server = BackendServer.start(new File("stubs/backend/data"));
        AppHost.pointAt(server.getHostPort());
        // LiveApplication starts the console on a thread of its own, and fetches the endpoint
        // config that points the channels address at the stand-in.
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 400 && (ConsoleServer.getContext() == null || ConsoleServer.isPortFree(ConsoleServer.getPort())
                || !app.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).contains("channels")); i++) {
            Thread.sleep(25);
        }
        // The server is a process singleton: later tests reuse the first one's port and context.
        port = ConsoleServer.getPort();
        context = ConsoleServer.getContext();
    }

    @After
    public void tearDown() {
        server.stop();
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
        // The other address the probe tries is kept off the network by a proxy that answers none.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            assertEquals("ok", get("/api/control/checkNet"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("接口状态: 正常"));
    }

    @Test
    public void updateChannelReloadsChannels() throws Exception {
        // The channel source the splash gives the channel manager.
        ChannelManager.getInstance().init(context, new OfficialDataSource(context));

        assertEquals("ok", get("/api/control/updateChannel"));
        for (int i = 0; i < 200 && !"刷新频道列表成功!!!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("刷新频道列表成功!!!", ShadowToast.getTextOfLatestToast());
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
        assertEquals("404", get("/console/nope.js"));
    }
}
