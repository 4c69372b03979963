/*
 * Implements the boot screen: it shows a splash picture, waits for the network, then creates a
 * SplashPresenter that answers through the SplashView callbacks with update dialogs, a partner
 * permission request, a splash ad, or a plain continue. A countdown, lasting either the ad's view
 * time or one second, calls presenter.onFinished when it reaches zero. onLaunchComplete then
 * starts LiveVideoActivity with the incoming extras plus any ad channel the user picked. The
 * launched flag, shared by onPause, onResume and onLaunchComplete, stops a launch that races with
 * a pause, and a static flag tells other code whether the splash is on screen.
 */
package com.ralredor.newlive.entry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.c.plugin.PluginManager;
import com.ralredor.newlive.R;
import com.ralredor.newlive.splash.SplashAdSwitcher;
import com.ralredor.newlive.console.IntentService;
import com.ralredor.newlive.core.utils.CountdownTimer;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.fragment.NoNetworkDialogFragment;
import com.ralredor.newlive.partner.PartnersFragment;
import com.ralredor.newlive.upgrade.BuglyUpgradeFragment;
import com.ralredor.newlive.upgrade.UpgradeFragment;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.ad.model.SplashAdInfo;
import com.ralredor.tvcore.flags.FeatureFlags;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.image.BitmapLoader;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.NetworkUtils;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.ui.BaseActivity;
import com.ralredor.tvcore.ui.CompletionCallback;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements SplashPresenter.SplashView {

    private TextView countDownText;
    private TextView deviceInfoText;
    private ImageView splashImage;
    private ImageView kyunSplashImage;
    /**
     * Replaced on each startCountDown call; stopped in onStop and started again in onRestart.
     */
    private CountdownTimer countDown;

    private BitmapLoader splashImageAnimator;
    private Handler handler;
    private SplashPresenter presenter;
    private NoNetworkDialogFragment noNetworkDialog;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Set by onPause and by a real launch; onResume clears it, and onLaunchComplete skips
     * launching while it is true.
     */
    private AtomicBoolean launched = new AtomicBoolean(false);
    /**
     * Lets update callbacks that arrive after onDestroy return without showing a dialog.
     */
    private boolean destroyed = false;
    /**
     * Empty means no ad jump was chosen; once set, the countdown no longer calls onFinished, and
     * the id is added to the launch extras.
     */
    private String jumpChannelId = "";
    /**
     * Holds a loaded ad whose tracking was skipped because the enabled flag was off, so
     * onSpiderReady can report it later.
     */
    private SplashAdInfo pendingAd = null;
    /**
     * Static, so isSplashShowing works without an instance; set true in initViews and onRestart,
     * false in onStop and finish.
     */
    private static AtomicBoolean splashShowing = new AtomicBoolean(false);

    public static boolean isSplashShowing() {
        return splashShowing.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        initViews();
        handler = new Handler();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerConnectivityReceiver();
    }


    private void showNoNetworkDialog() {
        // The dialog is built once and reused; on completion it finishes the activity if still
        // offline and otherwise starts the flow.
        if (noNetworkDialog == null) {
            noNetworkDialog = new NoNetworkDialogFragment();
            noNetworkDialog.setCallback(new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        finish();
                    } else {
                        startMainFlow();
                    }
                }
            });
        }
        noNetworkDialog.showDialog(getSupportFragmentManager(), "NoNetworkDialogFragment");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
        splashShowing.set(true);
        deviceInfoText = (TextView) findView(R.id.tv_device_info);
        deviceInfoText.setText(Build.MODEL + " : " + Build.VERSION.RELEASE + " : 1.8.7");
        splashImage = (ImageView) findView(R.id.iv_splash_image);
        kyunSplashImage = (ImageView) findView(R.id.iv_kyyun_splash_image);
        countDownText = (TextView) findView(R.id.tv_ad_count_down);
        // Partner devices skip the default background picture.
        if (!PartnerUtils.isPartnerDevice(getContext())) {
            splashImageAnimator = new BitmapLoader();
            splashImageAnimator.loadInto(splashImage, R.drawable.bg_splash);
        }
    }

    @Override
    protected void startMainFlow() {
        // Makes the method idempotent, since onResume, the dialog callback and the receiver can
        // all call it, but only the first creates the presenter.
        if (presenter == null) {
            handleIntentChannel();
            presenter = new SplashPresenter(this);
            presenter.checkPartnerAndStart();
        }
    }

    private void handleIntentChannel() {
        Intent intent = getIntent();
        if (intent == null || FeatureFlags.getAlternateFlag()) {
            return;
        }
        String from = intent.getStringExtra("from");
        // Intents sent from this same package never trigger a refresh.
        if (!TextUtils.isEmpty(from) && from.equals(getPackageName())) {
            return;
        }
        // Any one of the three channel keys triggers the same refresh, checked in the order id,
        // name, number.
        if (!TextUtils.isEmpty(intent.getStringExtra("channel_id"))) {
            IntentService.refreshChannels(getApplicationContext());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("channel_name"))) {
            IntentService.refreshChannels(getApplicationContext());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("channel_num"))) {
            IntentService.refreshChannels(getApplicationContext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent, so handleIntentChannel and buildLaunchExtras read it rather
        // than the first one.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("SplashActivity", "onRestart");
        splashShowing.set(true);
        // Restarts the countdown that onStop stopped.
        if (countDown != null) {
            countDown.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SplashActivity", "onResume");

        // Runs on every resume; the presenter null check keeps a second call from restarting the
        // flow.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            startMainFlow();
        } else {
            showNoNetworkDialog();
        }
        // True only after a pause, so a first resume skips this; on a return it clears the flag
        // and asks the presenter to await the launch.
        if (launched.get()) {
            launched.set(false);
            if (presenter != null) {
                presenter.awaitLaunchAndReport();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("SplashActivity", "onPause");
        // Leaving the foreground also makes any pending onLaunchComplete runnable cancel its
        // launch.
        launched.set(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("SplashActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("SplashActivity", "onChange");
        splashShowing.set(false);
        if (countDown != null) {
            countDown.stop();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("SplashActivity", "onDestroy");
        super.onDestroy();
        destroyed = true;
        unregisterConnectivityReceiver();
        // Tells the fetched ad, if there is one, that it has finished.
        if (presenter != null && presenter.getSplashAdInfo() != null) {
            presenter.getSplashAdInfo().onFinished();
        }
        if (splashImageAnimator != null) {
            splashImageAnimator.recycle();
        }
    }

    // The back key is swallowed on the splash screen.
    @Override
    public void onBackPressed() {
        if (SplashAdSwitcher.isAdShowing()) {
            return;
        }
    }

    @Override
    public void finish() {
        // Cleared before super.finish, so isSplashShowing reads false as soon as finishing begins.
        splashShowing.set(false);
        super.finish();
    }

    @Override
    public SplashPresenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        // The presenter receives the application context; getActivity supplies the activity
        // itself.
        return getApplicationContext();
    }

    @Override
    public void showPermissionRequest() {
        PartnersFragment.newInstance().showDialog(getSupportFragmentManager(), "PartnersFragment");
    }

    @Override
    public void onAppUpdateInfo(AppUpdateInfo updateInfo) {
        if (destroyed) {
            return;
        }
        // Hides the ad drainage before the update dialog is shown.
        AdManager.getInstance().hideDrainage();
        UpgradeFragment updater = UpgradeFragment.newInstance();
        updater.setUpdateInfo(updateInfo);
        updater.showDialog(getSupportFragmentManager(), "UpgradeFragment");
    }

    @Override
    public void onUpgradeInfo(UpgradeInfo updateInfo) {
        if (destroyed) {
            return;
        }
        AdManager.getInstance().hideDrainage();
        BuglyUpgradeFragment updater = BuglyUpgradeFragment.newInstance();
        updater.setUpgradeInfo(updateInfo);
        updater.setFromSplash(true);
        updater.showDialog(getSupportFragmentManager(), "BuglyUpgradeFragment");
    }

    @Override
    public void onContinueLaunch() {
        // secondsFromMillis(0) returns 1, so continuing without an ad still waits one second
        // before finishing.
        startCountDown(secondsFromMillis(0));
    }

    @Override
    public void onSplashAdInfo(final SplashAdInfo info) {
        if (info == null) {
            return;
        }
        // For example, a view time of 5500 ms gives 5 seconds and 300 ms gives 1.
        int seconds = secondsFromMillis(info.getViewTime());
        countDownText.setText(String.valueOf(seconds));
        // The countdown starts before the picture loads, so the download time counts against the
        // ad's view time.
        startCountDown(seconds);

        ImageLoader.load(this, splashImage, info.getPicUrl(), null, false, true, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public boolean onLoadFailed() {
                // A failed picture replaces the ad countdown with a one-second countdown.
                onContinueLaunch();
                return true;
            }

            @Override
            public boolean onLoadSuccess() {
                // Stored before trackAd, which clears it only after reporting, so the ad is
                // reported once either here or from onSpiderReady.
                pendingAd = info;
                trackAd(info);
                UmengEventTracker.reportValueIfNotEmpty(getApplicationContext(), "show_start_ad", info.getName());
                countDownText.setVisibility(View.VISIBLE);
                // Only jump type 1 with a non-empty channel id makes the picture focused and
                // clickable.
                switch (info.getJumpType()) {
                    case 1:
                        if (!TextUtils.isEmpty(info.getJumpChannelId())) {
                            splashImage.requestFocus();
                            splashImage.requestFocusFromTouch();
                            splashImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UmengEventTracker.reportValueIfNotEmpty(getContext(), "ok_open_specificchannel", info.getName());
                                    // Set before onFinished, so the countdown reaching zero does
                                    // not finish a second time and the launch carries the channel.
                                    jumpChannelId = info.getJumpChannelId();
                                    presenter.onFinished();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        }, com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(500));

    }

    @Override
    public void onSpiderReady() {
        // Retries tracking of an ad that loaded while the flag was off; a null pendingAd does
        // nothing.
        trackAd(pendingAd);
    }

    private void trackAd(SplashAdInfo info) {
        if (info == null || !FeatureFlags.getEnabledFlag()) {
            return;
        }
        PluginManager.showSplashAd(info.getName(), info.getTrackType(), info.getTrackParams());
        pendingAd = null;
    }

    private void startCountDown(int seconds) {
        // A failed ad picture starts the plain countdown while the ad's one runs; only one may
        // finish the boot ad step.
        if (countDown != null) {
            countDown.stop();
        }
        countDown = new CountdownTimer(seconds);
        countDown.setOnTickListener(new CountdownTimer.OnTickListener() {
            @Override
            public void onTick(int seconds) {
                countDownText.setText(String.valueOf(seconds));
                // At zero, onFinished is skipped when an ad click has already called it.
                if (seconds == 0) {
                    countDown.stop();
                    countDownText.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(jumpChannelId)) {
                        presenter.onFinished();
                    }
                }
            }
        });
        countDown.start();
    }

    private int secondsFromMillis(long millis) {
        // Values under one second are raised to 1000, so the result is at least 1; integer
        // division floors, so 2999 gives 2.
        return (int) (millis < 1000 ? 1000 : millis) / 1000;
    }

    @Override
    public void onLaunchComplete() {
        // Posted to the main thread, and launched is read when the runnable runs, so a pause in
        // between cancels the launch.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (launched.get()) {
                    Log.i("SplashActivity", "Launch is canceled");
                } else {
                    launched.set(true);
                    Bundle bundle = buildLaunchExtras();
                    Intent liveIntent = new Intent(getContext(), LiveVideoActivity.class);
                    // NEW_TASK is needed because the intent starts from the application context
                    // rather than the activity.
                    liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (bundle != null) {
                        liveIntent.putExtras(bundle);
                    }
                    startActivity(liveIntent);
                    // finish also clears splashShowing.
                    finish();
                }
            }
        });
    }

    /**
     * Reuses the incoming extras and adds ad_channel_id only when a jump was chosen; returns null
     * when there are neither.
     */
    private Bundle buildLaunchExtras() {
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        if (!TextUtils.isEmpty(jumpChannelId)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("ad_channel_id", jumpChannelId);
        }
        return bundle;
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * -1 until the first broadcast arrives; that first broadcast only records the state and
         * never restarts the flow.
         */
        private int lastState = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the app is not the foreground top app.
            if (intent == null || !AppManager.isTopAppForeground(getApplicationContext())) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable(context) && lastState != -1) {
                // The flow restarts only when the no-network dialog is visible; dismissing with
                // state loss allowed avoids a crash if state was already saved.
                if (noNetworkDialog != null && noNetworkDialog.isVisible()) {
                    noNetworkDialog.dismissAllowingStateLoss();
                    startMainFlow();
                }
                lastState = 1;
            } else {
                lastState = 0;
            }
        }
    }
}
