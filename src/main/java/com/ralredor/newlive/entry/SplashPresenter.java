/*
 * Drives app start-up from the splash screen: after optional partner-device checks, it starts four
 * timed jobs (boot ad, app update check, plugin load and start-up, official channel data) along
 * with many fetches whose results are not awaited. Each timed job releases one slot of a shared
 * latch when it finishes, and a waiting thread then reports the total and per-job durations once
 * and tells the view that launch is complete. Each cost field holds a start uptime until its job
 * ends, then the elapsed milliseconds. Update results lead either to a background APK download,
 * installed at once or deferred through a static path, or to the view.
 */
package com.ralredor.newlive.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ralredor.analytics.Moneyball;
import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.log.Logger;
import com.ralredor.login.UserInfoCallback;
import com.ralredor.login.model.LoginProfile;
import com.ralredor.newlive.R;
import com.ralredor.newlive.splash.AdFinishListener;
import com.ralredor.newlive.splash.SplashAdAgent;
import com.ralredor.newlive.splash.SplashAdSwitcher;
import com.ralredor.newlive.coin.CoinManager;
import com.ralredor.newlive.exit.ExitManager;
import com.ralredor.newlive.gw.a.GwManager;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.invalidimage.InvalidImageManager;
import com.ralredor.newlive.task.TaskListCallback;
import com.ralredor.newlive.task.TaskManager;
import com.ralredor.newlive.tip.EnterTipManager;
import com.ralredor.preload.core.PreloadManager;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.c.plugin.StartUpListener;
import com.ralredor.plugin.upgrade.UpgradeResult;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.ad.corner.CornerAdManager;
import com.ralredor.tvcore.ad.exit.ExitAdManager;
import com.ralredor.tvcore.ad.hot.HotAdManager;
import com.ralredor.tvcore.ad.model.SplashAdInfo;
import com.ralredor.tvcore.ad.right.RightAdManager;
import com.ralredor.tvcore.ad.screen.AdScreenManager;
import com.ralredor.tvcore.adsdk.AdSwitchFetcher;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.CloudConfig;
import com.ralredor.tvcore.config.DeviceInfoConfig;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.device.DeviceControlManager;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.tvcore.filecache.FileManagerConfiguration;
import com.ralredor.tvcore.gw.recommend.GwRecommendManager;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.player.PlayConfigManager;
import com.ralredor.tvcore.program.AppointmentManager;
import com.ralredor.tvcore.area.RegionManager;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.track.FrequentChannelManager;
import com.ralredor.tvcore.tracking.UmengEventReporter;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ugc.channelcheck.ChannelCheckLoader;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;
import com.ralredor.tvcore.upgrade.UpdateAgent;
import com.ralredor.tvcore.upgrade.UpdateCallback;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.HttpUtils;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.updater.AppUpdateDownloader;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passed as the AdFinishListener to the ad switcher in loadBootAd, which is how onFinished
 * releases the boot-ad slot of the latch.
 */
public class SplashPresenter implements AdFinishListener {

    /**
     * Created lazily by initApp and kept for later calls, so a second initApp reuses the same
     * switcher; getSplashAdInfo returns null while it is unset.
     */
    private SplashAdSwitcher mSplashAdHelper;
    /**
     * Static gate read by startAppUpdateDownload; while it is true, no update APK download is
     * started. Nothing in this class sets it.
     */
    public static boolean sUpdateDownloadBlocked = false;
    /**
     * Absolute path of a downloaded update APK that was not installed because the live video
     * screen was not active; an empty string means nothing is pending.
     */
    public static String sPendingApkPath = "";
    // Counted down once each by boot ad, app update, plugin update and channel update.
    private final CountDownLatch mStartupLatch = new CountDownLatch(4);
    /**
     * Holds the uptime at initApp until reportLaunchCost replaces it with the total elapsed
     * milliseconds.
     */
    private long mLaunchCostMs = 0L;
    /**
     * Holds the uptime when the boot ad starts loading, then onFinished turns it into a duration;
     * for example, a start at uptime 5000 and a finish at 5800 give 800.
     */
    private long mBootAdCostMs = 0L;
    private long mAppUpdateCostMs = 0L;
    private long mPluginUpdateCostMs = 0L;
    private long mChannelUpdateCostMs = 0L;
    /**
     * Guards reportLaunchCost so it runs at most once per presenter, even if several waiting
     * threads are started.
     */
    private AtomicBoolean mLaunchReported = new AtomicBoolean(false);
    private Context mContext;
    private SplashView mView;

    public SplashPresenter(SplashView splashView) {
        mView = splashView;
        mContext = splashView.getContext();
    }

    /**
     * Installs an APK that the background download finished while the live screen was inactive.
     * The path is cleared after the install call, so each stored APK is handed to the installer
     * once; with no path stored, this does nothing.
     */
    public static void installPendingApk(Context context) {
        if (!TextUtils.isEmpty(sPendingApkPath)) {
            AppManager.installApk(context, new File(sPendingApkPath));
            sPendingApkPath = "";
        }
    }

    /**
     * Starts the download only when there is update info and the static block flag is false;
     * otherwise it returns and the listener is never called.
     */
    public static void startAppUpdateDownload(AppUpdateInfo appUpdateInfo, DownloadListener2 downloadListener, Context context) {
        if (appUpdateInfo != null && !sUpdateDownloadBlocked) {
            AppUpdateDownloader.download(context, appUpdateInfo, downloadListener);
        }
    }

    /**
     * Only devices detected as the beta partner device are checked. A disallowed ROM shows a
     * dialog, and a missing ROM flag hands control to the view's permission request; in both cases
     * initApp is not called here. Every other device starts at once.
     */
    public void checkPartnerAndStart() {
        if (PartnerUtils.isTvlive2BetaDevice(mContext)) {
            if (!PartnerUtils.isRomAllowed(mContext)) {
                showPartnerDialog();
                return;
            }
            if (!PartnerUtils.hasRomFlag()) {
                mView.showPermissionRequest();
                return;
            }
        }
        initApp();
    }

    /**
     * The view must be a SplashActivity to build the dialog; if building or showing it throws,
     * start-up continues through initApp instead of stalling.
     */
    private void showPartnerDialog() {
        try {
            // The dialog cannot be cancelled, so the user must pick a button: positive continues
            // start-up, negative ends the process.
            new AlertDialog.Builder((SplashActivity) mView).setTitle(R.string.partner_dialog_title)
                    .setMessage(R.string.partner_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.partner_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initApp();
                        }
                    })
                    .setNegativeButton(R.string.partner_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            initApp();
        }
    }

    public void initApp() {
        // The launch timer and the waiting thread start before any job, so the reported total
        // covers every job started below.
        mLaunchCostMs = SystemClock.uptimeMillis();
        awaitLaunchAndReport();

        CloudConfig.getInstance().init(mContext);
        DeviceInfoConfig.getInstance(mContext).fetchDeviceInfo();

        if (mSplashAdHelper == null) {
            mSplashAdHelper = new SplashAdSwitcher();
        }
        // All ad observers are registered before AdManager.init runs, so they are in place when it
        // begins.
        AdManager.getInstance().addObserver(mSplashAdHelper.getStartupObserver());
        AdManager.getInstance().addObserver(SplashAdAgent.getInstance(mContext).getAdObserver());
        AdManager.getInstance().addObserver(ExitAdManager.getInstance(mContext).getAdObserver());
        AdManager.getInstance().addObserver(InvalidImageManager.getObserver());
        AdManager.getInstance().addObserver(RightAdManager.getInstance(mContext).getDataObserver());
        AdManager.getInstance().addObserver(AdScreenManager.getInstance(mContext).getDataObserver());
        AdManager.getInstance().addObserver(CornerAdManager.getInstance(mContext).getObserver());
        AdManager.getInstance().init(mContext);

        // These four calls start the timed jobs, and each job releases one latch slot when it
        // finishes; if any job never finishes, launch completion is never signalled.
        loadBootAd();
        checkAppUpdate();
        loadSpiderConfig();
        loadOfficialDataSource();

        AppSettings.setLastTimestamp(System.currentTimeMillis());
        GlobalSwitchConfig.getInstance(mContext).fetchSwitchConfig();

        GwManager.getInstance().setContext(mContext);
        GwManager.getInstance().fetchTaskTip();
        EnterTipManager.getInstance().setContext(mContext);
        EnterTipManager.getInstance().fetchEnterTip();
        // The results of these fetches are not used here; the empty string and null callback are
        // passed as they stand.
        TaskManager.getInstance().loadTasks("", (TaskListCallback) null);
        CoinManager.getInstance().fetchCoinInfo(null);

        RegionManager.getInstance(mContext).load();
        RegionManager.getInstance(mContext).refresh();

        // When the user is flagged as a risk user, imported custom channels are reset.
        RiskUserManager.getInstance(mContext).checkRiskUser(new RiskUserManager.RiskUserCallback() {
            @Override
            public void onRiskUser() {
                CustomChannelManager.getInstance(mContext).resetImportedChannels();
            }
        });

        // These service setups run on a new thread so they do not hold up the calling thread.
        new Thread() {
            @Override
            public void run() {
                initBackgroundServices();
            }
        }
        .start();

        initApkDownloader(mContext);

        com.wukongtv.sdk.a_2.a(mContext, mContext.getString(R.string.app_name), true);
    }

    /**
     * Null until initApp has created mSplashAdHelper and an ad is shown.
     */
    public SplashAdSwitcher.AdDoneCallback getSplashAdInfo() {
        return mSplashAdHelper == null ? null : mSplashAdHelper.getActiveHandler();
    }

    /**
     * Blocks a new thread until all four latch slots are released; an interrupt ends the wait
     * early, and the thread still reports and completes. Every waiting thread calls
     * onLaunchComplete on itself, not on the main thread, while the report is sent only once.
     */
    public void awaitLaunchAndReport() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mStartupLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mLaunchReported.compareAndSet(false, true)) {
                    reportLaunchCost();
                }
                mView.onLaunchComplete();
            }
        }.start();
    }

    private void reportLaunchCost() {
        // All reporting sits in a try block that swallows exceptions, so a failing report cannot
        // keep the waiting thread from reaching onLaunchComplete.
        try {
            // Turns the stored start uptime into elapsed milliseconds; for example, a start at
            // 10000 and now at 12500 give 2500.
            mLaunchCostMs = SystemClock.uptimeMillis() - mLaunchCostMs;
            UmengEventReporter.reportLaunchCheck(mContext, String.valueOf(mLaunchCostMs));
            Moneyball.onAppActive(LoginManager.getInstance().getUserId());
            Map<String, Object> params = new HashMap<>();
            // Per-job durations go under short keys: ad for the boot ad, au for the app update, pu
            // for the plugin update and cu for the channel update.
            params.put("ad", mBootAdCostMs);
            params.put("au", mAppUpdateCostMs);
            params.put("pu", mPluginUpdateCostMs);
            params.put("cu", mChannelUpdateCostMs);
            Moneyball.onEvent("launch_cost", params);
            Logger.info("SplashPresenter", String.format("CountDownLatch [launchTime: %s]", mLaunchCostMs));
        } catch (Exception e) { }
    }

    /**
     * Releases one of the four slots; calls made after the count has reached zero have no effect.
     */
    public synchronized void countDown() {
        mStartupLatch.countDown();
    }

    @Override
    public void onFinished() {
        // Subtracting the stored start from now turns the field into the boot-ad duration, which
        // relies on loadBootAd having stored the start first.
        mBootAdCostMs = SystemClock.uptimeMillis() - mBootAdCostMs;
        UmengEventReporter.reportBootAdCheck(mContext, String.valueOf(mBootAdCostMs));
        Log.i("SplashPresenter", String.format("CountDownLatch [countDownBootAd: %s]", mBootAdCostMs));
        countDown();
    }

    public void onAppUpdateFinished() {
        // checkAppUpdate stores the start. This runs on the no-update callback, on a null or
        // no-update result, on the background-download branch, and on any outside call after the
        // view has handled an update.
        mAppUpdateCostMs = SystemClock.uptimeMillis() - mAppUpdateCostMs;
        UmengEventReporter.reportAppUpdateCheck(mContext, String.valueOf(mAppUpdateCostMs));
        Log.i("SplashPresenter", String.format("CountDownLatch [countDownAppUpdate: %s]", mAppUpdateCostMs));
        countDown();
    }

    public void onPluginUpdateFinished() {
        // Called from the plugin start-up listener, so the duration spans plugin loading plus
        // start-up.
        mPluginUpdateCostMs = SystemClock.uptimeMillis() - mPluginUpdateCostMs;
        UmengEventReporter.reportPluginUpdateCheck(mContext, String.valueOf(mPluginUpdateCostMs));
        Log.i("SplashPresenter", String.format("CountDownLatch [countDownPluginUpdate: %s]", mPluginUpdateCostMs));
        countDown();
    }

    public void onChannelUpdateFinished() {
        // Called through mChannelFinishObserver when the official data source finishes.
        mChannelUpdateCostMs = SystemClock.uptimeMillis() - mChannelUpdateCostMs;
        UmengEventReporter.reportChannelUpdateCheck(mContext, String.valueOf(mChannelUpdateCostMs));
        Log.i("SplashPresenter", String.format("CountDownLatch [countDownChannelUpdate: %s]", mChannelUpdateCostMs));
        countDown();
    }

    private void loadBootAd() {
        mBootAdCostMs = SystemClock.uptimeMillis();
        // Needs the mSplashAdHelper created by initApp; this presenter becomes the finish listener
        // and the view is passed in for display.
        mSplashAdHelper.init(mContext, this, mView);
        mSplashAdHelper.showNextAd();
    }

    private void checkAppUpdate() {
        mAppUpdateCostMs = SystemClock.uptimeMillis();
        // Each callback path either releases the app-update slot or forwards the result to the
        // view.
        UpdateAgent.checkUpdate(mContext, false, new UpdateCallback() {
            @Override
            public void onNoUpdate() {
                onAppUpdateFinished();
            }

            @Override
            public void onUpdate(UpgradeInfo upgradeInfo) {
                handleUpgradeInfo(upgradeInfo);
            }

            @Override
            public void onUpdate(AppUpdateInfo appUpdateInfo) {
                handleAppUpdateInfo(appUpdateInfo);
            }
        });
    }

    private void handleUpgradeInfo(UpgradeInfo upgradeInfo) {
        // A non-null UpgradeInfo goes to the view, and the slot is not released here.
        if (upgradeInfo == null) {
            onAppUpdateFinished();
        } else {
            mView.onUpgradeInfo(upgradeInfo);
        }
    }

    private void handleAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo == null) {
            onAppUpdateFinished();
            return;
        }

        // Picks the hint to report: a forced update gives app_force_update. Otherwise a network
        // URL gives app_advice_update when hasUpdate is true and app_advice_update_next when it is
        // false, and with no network URL app_no_update stays. For example, not forced, an https
        // URL and no update give app_advice_update_next.
        String appUpdateHint = "app_no_update";
        if (appUpdateInfo.isForceUpdate()) {
            appUpdateHint = "app_force_update";
        } else if (URLUtil.isNetworkUrl(appUpdateInfo.getUrl())) {
            appUpdateHint = appUpdateInfo.hasUpdate() ? "app_advice_update" : "app_advice_update_next";
        }
        UmengEventReporter.reportUpdateResult(mContext, appUpdateHint);

        if (!appUpdateInfo.hasUpdate()) {
            Log.i("UpdateAgent", "App Server Update [no update]");
            onAppUpdateFinished();
            return;
        }

        // Downloads in the background only for a non-forced, auto-download update for which
        // UpdateAgent.shouldUpdate returns false, and releases the slot at once without waiting
        // for the download. Any other update goes to the view.
        if (!appUpdateInfo.isForceUpdate() && appUpdateInfo.isAutoDownload() && !UpdateAgent.shouldUpdate(mContext, appUpdateInfo)) {
            startAppUpdateDownload(appUpdateInfo, new DownloadListener2() {
                @Override
                public void onStart() { }

                @Override
                public void onProgress(long received, long total) { }

                @Override
                public void onSuccess(File file) {
                    // Installs at once if the live video screen is active; otherwise the path is
                    // stored for installPendingApk.
                    if (LiveVideoActivity.isActive()) {
                        AppManager.installApk(mContext, file);
                    } else {
                        sPendingApkPath = file.getAbsolutePath();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) { }

                @Override
                public void onCancel() { }
            }, mContext);
            Log.i("UpdateAgent", "App Server Update [startDownload]");
            onAppUpdateFinished();
            return;
        }

        // The app-update slot is not released here; only a later call to onAppUpdateFinished
        // releases it.
        mView.onAppUpdateInfo(appUpdateInfo);
    }

    private void loadSpiderConfig() {
        mPluginUpdateCostMs = SystemClock.uptimeMillis();
        // Plugin loading gets a main URL, a backup URL and device headers, and the plugin path is
        // set before initAndLoad.
        String pluginUpdateUrl = ApiConfig.getInstance().getPluginUpdateUrl();
        String pluginBackupUrl = ApiConfig.getInstance().getPluginBackupUrl();
        Map<String, String> headers = HttpUtils.buildDeviceHeaders(mContext);
        PluginManager.setPluginPath("com.ralredor.tvcore.player.LiveHost");
        PluginManager.initAndLoad(mContext, pluginUpdateUrl, pluginBackupUrl, headers, new PluginManager.PluginLoadListener() {
            @Override
            public void onLoaded(UpgradeResult upgradeResult) {
                PreloadManager.getInstance().init(mContext);
                // Start-up is requested right after loading, before the upgrade result is reported
                // below.
                PluginManager.startUp(mContext, new StartUpListener() {
                    @Override
                    public void onStartUp(int status) {
                        // The status is reported whatever its value, and the steps below run for
                        // every status.
                        UmengEventReporter.reportEventWithValue(mContext, "spider_startup_status", status + "");
                        PluginManager.initParams(HttpUtils.buildUserHeaders(mContext));
                        if (SystemInfo.isDebugMode()) {
                            PluginManager.setDebug(true);
                        }
                        // The plugin-update slot is released before the channel and offline loads
                        // start, so those loads are not part of the measured plugin time.
                        onPluginUpdateFinished();
                        FeatureFlags.setEnabledFlag(true);
                        ChannelManager.getInstance().loadFirstPlayChannel();
                        OfflineProgramManager.getInstance().loadOfflineCache(mContext);
                        mView.onSpiderReady();
                        GwRecommendManager.getInstance().fetchRecommend();
                        SystemInfo.getInstance(mContext).setMobileAd(PluginManager.checkIsMobile(mContext));
                    }
                });
                // A null result skips all upgrade reporting. Success reports the plugin version
                // code, or unknown when there is no plugin info; any other status reports the
                // failure reason.
                if (upgradeResult != null) {
                    UmengEventReporter.reportEventWithValue(mContext, "spider_update_result", upgradeResult.getStatus() + "");
                    if (upgradeResult.getStatus() == UpgradeResult.UpgradeStatus.Success) {
                        String version = upgradeResult.getPluginInfo() != null ? upgradeResult.getPluginInfo().getVersionCode() + "" : "unknown";
                        UmengEventReporter.reportEventWithValue(mContext, "spider_version_code", version);
                    } else {
                        UmengEventReporter.reportEventWithValue(mContext, "spider_update_failed_reason", upgradeResult.getReason());
                    }
                }
            }
        });
    }

    private void loadOfficialDataSource() {
        mChannelUpdateCostMs = SystemClock.uptimeMillis();
        OfficialDataSource officialDataSource = new OfficialDataSource(mContext);
        // The observer is registered before the source is handed to ChannelManager.init. Field
        // initializers run at construction, so mChannelFinishObserver is already set here even
        // though it is declared below.
        officialDataSource.registerFinishObserver(mChannelFinishObserver);
        ChannelManager.getInstance().init(mContext, officialDataSource);
    }

    private void initBackgroundServices() {
        // Runs on the thread started by initApp, not on the caller's thread.
        AdSwitchFetcher.fetchAdSwitches(mContext);

        LoginManager.getInstance().loadLoginConfig(new UserInfoCallback() {
            @Override
            public void onSuccess(LoginProfile loginProfile) { }

            @Override
            public void onFailure() { }

            // On error, the equity flag is set with the given type and the login data of favorites
            // is cleared; success and failure are ignored.
            @Override
            public void onError(int equityType) {
                LoginManager.getInstance().setEquityFlag(true, equityType);
                FavoriteManager.getInstance().clearLoginData();
            }
        });
        EventManager.getInstance().init(mContext);
        OfflineProgramManager.getInstance().refreshFromServer(mContext);
        FavoriteManager.getInstance().init(mContext);
        FrequentChannelManager.getInstance().init(mContext);
        HotAdManager.getInstance().loadData();
        CustomChannelManager.getInstance(mContext).updateChannelsAsync();
        ExitManager.getInstance().fetchExitInfo();
        PlayConfigManager.getInstance().init(mContext);
        AppointmentManager.getInstance(mContext).loadAppointments();
        DeviceControlManager.getInstance().loadControlInfo(mContext);
        new ChannelCheckLoader(mContext).refresh();
    }

    private void initApkDownloader(Context context) {
        // The update APK cache lives under the app's files directory and is capped at 100 * 1024 *
        // 1024 = 104,857,600 bytes. It is cleared right after being configured, on each initApp.
        File cacheDir = new File(context.getFilesDir(), "tvlive_apk");
        FileManagerConfiguration configuration = new FileManagerConfiguration.Builder(context)
                .setType("apk")
                .setDirectory(cacheDir)
                .setMaxSize(100 * 1024 * 1024).build();
        FileCacheManager.getInstance().setConfig(configuration);
        FileCacheManager.getInstance().clearCache();
    }

    /**
     * Connects the data source's finish event to onChannelUpdateFinished.
     */
    private IDataSource.FinishObserver mChannelFinishObserver = new IDataSource.FinishObserver() {
        @Override
        public void onFinish() {
            onChannelUpdateFinished();
        }
    };

    /**
     * The contract the splash screen implements. This presenter calls onAppUpdateInfo,
     * onUpgradeInfo, onSpiderReady, onLaunchComplete, showPermissionRequest and getContext; it
     * does not call the others directly, though it also passes the view to the ad switcher.
     */
    public interface SplashView {
        void onAppUpdateInfo(AppUpdateInfo appUpdateInfo);
        void onSplashAdInfo(SplashAdInfo splashAdInfo);
        void onUpgradeInfo(UpgradeInfo upgradeInfo);
        void onSpiderReady();
        void onLaunchComplete();
        void onContinueLaunch();
        Context getContext();
        Activity getActivity();
        SplashPresenter getPresenter();
        void showPermissionRequest();
    }

}
