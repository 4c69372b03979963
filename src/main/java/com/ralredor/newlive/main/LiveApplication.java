/*
 * Application entry point that sets up the app's SDKs and services when a process starts.
 * attachBaseContext runs an SDK context hook and installs MultiDex. onCreate then sets up
 * analytics, app identity, settings, crash reporting and upgrade checks in every process, and UI
 * scaling in the main and hot processes. Memory callbacks, networking, login, the console server
 * and remote configuration are set up only in the main process. The static context is assigned
 * during onCreate, and the memory callbacks are held statically so onTerminate can unregister
 * them.
 */
package com.ralredor.newlive.main;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.ralredor.analytics.Moneyball;
import com.ralredor.login.ExclusiveLoginManager;
import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.core.http.HeaderInterceptor;
import com.ralredor.newlive.push.UmengPushHelper;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.adsdk.ZwSdkInitializer;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.ChannelDisplayConfig;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.ifly.TalkService;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.upgrade.BuglyController;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.NetSpeedMonitor;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.UiCompat;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LiveApplication extends Application {
    private static ComponentCallbacks2 memoryCallbacks;
    private static Context appContext;

    /**
     * Returns null until onCreate has assigned the field.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Receives the raw base context here. The matching initWithApplication call comes later,
        // in onCreate.
        ZwSdkInitializer.initWithContext(base);
        initMultiDex();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Moneyball.init(this, RiskUserManager.getInstance(this).getUuid(), "YOUR_APP_KEY", "fresh");
        SystemInfo.setBuildType("release");
        ZwSdkInitializer.initWithApplication(this);
        // Must be set before AppInfoHolder.init and the memory callbacks read appContext. The
        // calls above this line pass this instead.
        appContext = this;
        TalkService.setActionNames("com.ralredor.newlive.player.ChangeChannel",
                "com.ralredor.newlive.player.PreChannel",
                "com.ralredor.newlive.player.NextChannel",
                "com.ralredor.newlive.player.PlayChannelId",
                "com.ralredor.newlive.player.PlayChannelName");
        AppInfoHolder.init(appContext, "com.belviza.tvlive2.beta", "YOUR_APP_KEY", "1.8.7", 164, "0");
        InstallInfo.getInstance().init(this, "fresh");
        AppSettings.getInstance().init(this);

        // On devices that PartnerUtils reports as HiSilicon, auto-start is switched on at every
        // launch.
        if (PartnerUtils.isHisiliconDevice(appContext)) {
            AppSettings.getInstance().setAutoStart(true);
        }

        initUmeng();
        initBugly();

        if (AppManager.isMainProcess(this) || AppManager.isHotProcess(this)) {
            UiCompat.init(this).enableScaling();
        }

        // Everything in this block runs only in the main process. Other processes get just the
        // shared setup above and the crash handler below.
        if (AppManager.isMainProcess(this)) {
            if (memoryCallbacks == null) {
                memoryCallbacks = new ComponentCallbacks2() {
                    @Override
                    public void onTrimMemory(int level) {
                        // Any exception from reporting or from Glide is swallowed, so trimming
                        // cannot crash the app.
                        try {
                            // For example, Android 11 at TRIM_MEMORY_UI_HIDDEN (20) reports the
                            // value "11--20".
                            UmengEventTracker.reportValueIfNotEmpty(appContext, "TrimMemory", Build.VERSION.RELEASE + "--" + level);
                            // When the UI is hidden, the whole Glide memory cache is cleared
                            // first. trimMemory then applies the trimming for the given level.
                            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                                Glide.get(LiveApplication.this).clearMemory();
                            }
                            Glide.get(LiveApplication.this).trimMemory(level);
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                    }

                    @Override
                    public void onLowMemory() {
                        try {
                            UmengEventTracker.reportValueIfNotEmpty(appContext, "LowMemory", String.valueOf(Build.VERSION.RELEASE));
                            Glide.get(LiveApplication.this).clearMemory();
                        } catch (Exception ignore) {
                        }
                    }
                };
            }

            registerComponentCallbacks(memoryCallbacks);

            ZwSdkInitializer.reportInit(this);
            NetSpeedMonitor.start(appContext);

            HttpHelper.init(this, new HeaderInterceptor(this));
            LoginManager.getInstance().init(appContext, "YOUR_APP_KEY");
            ExclusiveLoginManager.getInstance().init(getApplicationContext());
            startConsoleServer();

            // Test mode is switched on before ApiConfig.getInstance().init(this) runs below.
            if (SystemInfo.isDebugMode()) {
                ApiConfig.setTestMode(true);
            }

            ApiConfig.getInstance().init(this);
            ChannelDisplayConfig.getInstance().init(this);
            MemberLoginTip.getInstance().init(this);
        }

        // Installed in every process, but only after all the setup above. A crash during that
        // setup therefore reaches whichever default handler was set before.
        new CrashHandler().init(this);
        UmengPushHelper.initInBackground(this);
    }

    /**
     * Passes the market channel name from AppInfoHolder, so this must run after AppInfoHolder.init
     * in onCreate.
     */
    private void initUmeng() {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY",
                AppInfoHolder.getMarketChannelName()));
    }

    private void initBugly() {
        // The listener is assigned before BuglyController.init runs. onUpgrade marks the check as
        // done whatever ret, info or the two flags hold.
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo info, boolean isManual, boolean isSilence) {
                Log.i("BuglyController", "bugly upgrade check finished");
                BuglyController.setCheckDone(true);
            }
        };
        BuglyController.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void initMultiDex() {
        // The logging level is set here, before anything below logs.
        Logger.setLevel(4);

        // MultiDex is installed through reflection so that its absence is tolerated.
        try {
            Class<?> mdClass = Class.forName("androidx.multidex.MultiDex");
            Method m = mdClass.getMethod("install", Context.class);
            m.invoke(null, this);
        } catch (ClassNotFoundException e) {
            Logger.debugWithThrowable(LiveApplication.class.getSimpleName(), "", e);
        } catch (NoSuchMethodException e) {
            Logger.debugWithThrowable(LiveApplication.class.getSimpleName(), "", e);
        } catch (IllegalAccessException e) {
            Logger.debugWithThrowable(LiveApplication.class.getSimpleName(), "", e);
        } catch (InvocationTargetException e) {
            Logger.debugWithThrowable(LiveApplication.class.getSimpleName(), "", e);
        }
    }

    private void startConsoleServer() {
        // ConsoleServer.start runs on its own thread so that any blocking during start-up stays
        // off the main thread. An IOException there is logged and the app keeps running.
        Thread serverThread = new Thread() {
            @Override
            public void run() {
                try {
                    ConsoleServer.start(getApplicationContext());
                    Logger.info(LiveApplication.class.getSimpleName(), "Console httpd port : " + ConsoleServer.getPort());
                } catch (IOException e) {
                    Logger.errorWithThrowable(LiveApplication.class.getSimpleName(), "", e);
                }
            }
        };
        serverThread.start();
    }

    @Override
    public void onTerminate() {
        // Unregisters the static memory callbacks and clears the field, so a later onCreate in
        // this process would build a new callbacks object.
        if (memoryCallbacks != null) {
            unregisterComponentCallbacks(memoryCallbacks);
            memoryCallbacks = null;
        }

        super.onTerminate();
    }
}
