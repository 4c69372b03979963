package com.ralredor.tvcore.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ServerTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.Interceptor;
import okhttp3.Response;

/** The cloud config response is parsed into the LIVE_CONFIG prefs; hosts given as IP addresses are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudConfigTest {
    private NanoHTTPD server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void cloudConfigIsStoredInPrefs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json",
                        "{\"server\":{\"apiHost\":\"http://api.live.local\",\"loginHost\":\"http://10.0.0.1\"},"
                                + "\"bootChannel\":{\"id\":\"cctv5\",\"time\":\"0-1\"},"
                                + "\"blackMarkets\":[\"m1\"],\"updateConfig\":{\"updateType\":2}}");
            }
        };
        server.start();
        AppStart.apiPrefs(context).edit()
                .putString("cloudConfig", "http://127.0.0.1:" + server.getListeningPort() + "/api/v1/cloudConfig")
                .commit();
        HttpHelper.init(context, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request());
            }
        });

        ServerTime.initPrefs(context);
        CloudConfig.getInstance().init(context);
        SharedPreferences prefs = context.getSharedPreferences("LIVE_CONFIG", Context.MODE_MULTI_PROCESS);
        for (int i = 0; i < 100 && !prefs.contains("update_type"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, prefs.getInt("update_type", 0));
        assertEquals("http://api.live.local", prefs.getString("api_domain", null));
        assertFalse(prefs.contains("login_api_domain"));
        assertTrue(prefs.getStringSet("ad_markets", null).contains("m1"));
        // the boot period 0-1 is long over
        assertEquals(null, CloudConfig.getInstance().getBootChannelId());
    }
}
