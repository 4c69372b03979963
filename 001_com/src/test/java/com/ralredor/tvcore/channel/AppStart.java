package com.ralredor.tvcore.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ServerTime;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The steps of LiveApplication's start that the channel tests take by hand. */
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
}
