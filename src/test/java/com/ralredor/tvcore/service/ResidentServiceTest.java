package com.ralredor.tvcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Started at boot, the resident service shows a hot tip some minutes later; its button plays the tip's channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResidentServiceTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void bootTipShowsAndPlaysItsChannel() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data/apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        new File(data, "api/tv/v1").mkdirs();
        Files.write(new File(data, "api/tv/v1/hotchannels.json").toPath(),
                "{\"data\":[{\"type\":2,\"channelId\":\"w1\",\"title\":\"Tonight\",\"subTitle\":\"on Hunan TV\"}]}".getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE).edit().putString("api_domain", server.getHostPort()).commit();
        InstallInfo.getInstance().init(app, "fresh"); // as LiveApplication does at process start
        AppSettings.getInstance().init(app);
        HttpHelper.init(app, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request());
            }
        });
        ApiConfig.getInstance().init(app);
        SharedPreferences api = app.getSharedPreferences("api.prefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && !api.contains("hotChannel"); i++) {
            Thread.sleep(25);
        }

        Robolectric.buildService(ResidentService.class, new Intent("boot")).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !server.getRequests().toString().contains("/api/tv/v1/hotchannels"); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200); // the tip is scheduled from the loader's thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("Tonight", ((TextView) tip.findViewById(R.id.tv_hot_title)).getText().toString());
        tip.findViewById(R.id.btn_hot).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.ralredor.newlive.player.PlayChannelId", play.getAction());
        assertEquals("w1", play.getStringExtra("channel_id"));
    }
}
