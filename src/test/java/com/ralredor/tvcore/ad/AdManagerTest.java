package com.ralredor.tvcore.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ralredor.tvcore.ad.menu.MenuAdManager;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.AdMenuCorner;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.uicompat.scale.ScaleHelper;
import com.ralredor.tvcore.util.ServerTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The ad config from the backend stand-in reaches the observers with the ads for logged-in users
 * only dropped; the menu corner QR ads of a fresh config replace those loaded before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdManagerTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void adForLoggedInUsersIsDroppedWhenLoggedOut() throws Exception {
        // Delivery type 2 keeps an ad from the users with its tag; "unlogin" is the tag of users
        // who are not logged in.
        File data = Files.createTempDirectory("backend").toFile();
        File adFile = new File(data, "api/v4/ad/config.json");
        adFile.getParentFile().mkdirs();
        Files.write(adFile.toPath(), ("{\"errcode\":0,\"data\":{\"userTagCode\":[\"tv\"],\"quit\":["
                + "{\"name\":\"all\",\"type\":1,\"endTime\":4102444800000},"
                + "{\"name\":\"members\",\"type\":1,\"endTime\":4102444800000,\"deliveryType\":2,\"tagCode\":[\"unlogin\"]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(data);

        Context context = RuntimeEnvironment.getApplication();
        AppStart.apiPrefs(context).edit()
                .putString("adConfig", "http://" + server.getHostPort() + "/api/v4/ad/config").commit();
        HttpHelper.init(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request());
            }
        });
        ServerTime.initPrefs(context);
        InstallInfo.getInstance().init(context, "fresh"); // as LiveApplication does at process start

        final List<Ad> fromNetwork = new ArrayList<>();
        AdManager.getInstance().addObserver(new IAdDate.AdDataObserver() {
            @Override
            public void onAdDataChanged(int loadType, Ad ad) {
                if (loadType == 1) {
                    fromNetwork.add(ad);
                }
            }
        });
        AdManager.getInstance().init(context);
        for (int i = 0; i < 200 && fromNetwork.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, fromNetwork.get(0).getQuit().size());
        assertEquals("all", fromNetwork.get(0).getQuit().get(0).getName());
    }

    @Test
    public void menuCornersOfAFreshConfigReplaceTheCachedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerTime.initPrefs(context);
        ScaleHelper.init(RuntimeEnvironment.getApplication());
        MenuAdManager corners = new MenuAdManager(context);
        corners.updateCorners(Collections.singletonList(corner("cached", 100)), 0);
        corners.updateCorners(Collections.singletonList(corner("fresh", 200)), 1);

        FrameLayout container = new FrameLayout(context);
        for (int i = 0; i < 20; i++) {
            corners.showCorner(container, 0);
            assertEquals(ScaleHelper.getInstance().scaleWidth(200), container.getChildAt(0).getLayoutParams().width);
            corners.dismiss();
        }
    }

    private static AdMenuCorner corner(String name, int width) {
        return JsonUtil.fromJson("{\"name\":\"" + name + "\",\"type\":1,\"deliveryType\":1,\"endTime\":4102444800000,"
                + "\"qrCode\":\"http://127.0.0.1/" + name + "\",\"bgWidth\":" + width + ",\"bgHeight\":100}", AdMenuCorner.class);
    }
}
