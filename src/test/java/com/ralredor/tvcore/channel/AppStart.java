package com.ralredor.tvcore.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ServerTime;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The steps of LiveApplication's start that the tests take by hand, a wait on the main looper, and a
 * phone's requests to the backend stand-in.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Install info, settings, server time and the HTTP client, as LiveApplication.onCreate sets them up. */
    public static void initNetwork(Context context) {
        InstallInfo.getInstance().init(context, "fresh");
        AppSettings.getInstance().init(context);
        ServerTime.initPrefs(context);
        HttpHelper.init(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request());
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** ApiConfig's endpoint settings, in use without ApiConfig.init (which would also fetch the remote config). */
    public static SharedPreferences apiPrefs(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
        Field field = ApiConfig.class.getDeclaredField("prefs");
        field.setAccessible(true);
        field.set(ApiConfig.getInstance(), prefs);
        return prefs;
    }

    /** Loads the channel list from the official source at the endpoints in place, and waits for it. */
    public static void loadChannels(Context context) throws InterruptedException {
        final CountDownLatch finished = new CountDownLatch(1);
        OfficialDataSource source = new OfficialDataSource(context);
        source.registerFinishObserver(new IDataSource.FinishObserver() {
            @Override
            public void onFinish() {
                finished.countDown();
            }
        });
        ChannelManager.getInstance().init(context, source);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request to the stand-in, as the phone makes it; the answer's body. */
    public static String get(BackendServer server, String path) throws IOException {
        try (InputStream in = new URL("http://" + server.getHostPort() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finished QR login at the stand-in, a ticket scanned and polled; the session it gives (userid, authorization). */
    public static JSONObject logIn(BackendServer server) throws IOException {
        String ticket = JSON.parseObject(get(server, "/api/v2/user/wx/qrcode")).getJSONObject("data").getString("ticket");
        get(server, "/scan?ticket=" + ticket);
        return JSON.parseObject(get(server, "/api/v1/user/wx/login?ticket=" + ticket)).getJSONObject("data");
    }
}
