/*
 * Shows an update dialog from an AppUpdateInfo passed under "UPDATE_RESPONSE" and starts
 * DownloadService to download the update file once the view is created. Two receivers listen for
 * the "com.belviza.download.progress" and "com.belviza.downloaded" actions on the application
 * context between initContent and onDestroyView. The outcome goes to the UpdateHost activity,
 * either forceExit or UpdateChoice.NO on its state machine. waitForSplashExit polls through
 * handler message 0, which onPause cancels and onResume resends while waitingForSplash is set.
 */
package com.belviza.launcher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.belviza.launcher.core.UpdateChoice;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;
import com.belviza.launcher.service.DownloadService;
import com.ralredor.newlive.entry.SplashActivity;
import com.belviza.tvlive2.beta.R;
import com.ralredor.tvcore.util.StringUtils;

import java.io.File;

public class AppUpdateFragment extends BaseFragment {
    /**
     * Null when the arguments lack "UPDATE_RESPONSE"; then the views keep their layout text, no
     * click listeners are set and no download starts.
     */
    AppUpdateInfo updateInfo;
    boolean paused, waitingForSplash, sceneReady;
    int downloadProgress;
    Handler handler;
    /**
     * Set in onAttach and cleared in onDetach; the cast there requires the activity to implement
     * UpdateHost.
     */
    UpdateHost host;
    Button positiveButton, negativeButton;
    ProgressBar progressBar;
    private TextView titleView, versionView, contentView;

    private boolean isForceUpdate() {
        return updateInfo != null ? updateInfo.isForceUpdate() : false;
    }

    private void registerReceivers() {
        // From Android 14 (target 34) an app broadcast receiver must say whether it is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(progressReceiver, new IntentFilter(
                    "com.belviza.download.progress"), Context.RECEIVER_NOT_EXPORTED);
            appContext.registerReceiver(downloadedReceiver, new IntentFilter(
                    "com.belviza.downloaded"), Context.RECEIVER_NOT_EXPORTED);
            return;
        }
        // RECEIVER_NOT_EXPORTED only exists from API 33, so older releases use the overload
        // without flags.
        appContext.registerReceiver(progressReceiver, new IntentFilter(
                "com.belviza.download.progress"));
        appContext.registerReceiver(downloadedReceiver, new IntentFilter(
                "com.belviza.downloaded"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * this relies on initContent having registered both in onCreateView.
     */
    private void unregisterReceivers() {
        if (progressReceiver != null) {
            appContext.unregisterReceiver(progressReceiver);
        }
        if (downloadedReceiver != null) {
            appContext.unregisterReceiver(downloadedReceiver);
        }
    }

    /**
     * Reposts handler message 0 every 50 ms while SplashActivity.isSplashShowing returns false;
     * once it returns true, polling stops and the update ends with forceExit for forced updates or
     * UpdateChoice.NO otherwise. updateInfo must be non-null here.
     */
    final void waitForSplashExit() {
        if (!SplashActivity.isSplashShowing()) {
            handler.sendEmptyMessageDelayed(0, 50);
        } else {
            waitingForSplash = false;
            handler.removeMessages(0);
            if (updateInfo.isForceUpdate()) {
                host.forceExit();
            } else {
                host.getStateMachine().select(UpdateChoice.NO);
            }
        }
    }

    /**
     * Each call resets the progress and restarts DownloadService; the file name is "tvlive" plus
     * the trimmed version, so version " 2.1.0 " gives "tvlive2.1.0", and the MD5 is trimmed the
     * same way.
     */
    final void startDownload() {
        downloadProgress = 0;
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.setAction("com.belviza.download");
        intent.putExtra("FILE_URL", updateInfo.getUrl());
        intent.putExtra("FILE_NAME", "tvlive" + StringUtils.nullToEmpty(updateInfo.getVersion()).trim());
        intent.putExtra("FILE_MD5", StringUtils.nullToEmpty(updateInfo.getFileMd5()).trim());
        File dir = new File(appContext.getFilesDir(), "tvlive_apk");
        if (dir == null) {
            Logger.error("UpdateDialogActivity", "can't get apk dir.");
            hideFragment();
        } else {
            if (!dir.exists()) {
                // A new directory is opened for read and execute by every user, and for write
                // only by this app's user.
                dir.mkdir();
                dir.setReadable(true, false);
                dir.setWritable(true, true);
                dir.setExecutable(true, false);
            }
            intent.putExtra("SAVE_FILE_PATH", dir.getAbsolutePath());
            appContext.startService(intent);
        }
    }

    /**
     * 退出升级
     */
    public void dismissUpdate() {
        // Ignored while the progress bar is visible; otherwise hides the fragment first and then
        // reports the same outcome as waitForSplashExit.
        if (progressBar.getVisibility() != View.VISIBLE) {
            hideFragment();
            if (isForceUpdate()) {
                host.forceExit();
            } else {
                host.getStateMachine().select(UpdateChoice.NO);
            }
        }
    }

    protected void bindViews(View root) {
        titleView = findView(root, R.id.tv_dialog_title);
        versionView = findView(root, R.id.tv_dialog_version);
        contentView = findView(root, R.id.tv_dialog_content);
        positiveButton = findView(root, R.id.btn_dialog_positive);
        negativeButton = findView(root, R.id.btn_dialog_negative);
        progressBar = findView(root, R.id.pb_dialog);

        // INVISIBLE keeps the bar's layout space and leaves dismissUpdate active until other code
        // shows the bar.
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected void initContent() {
        // Handler and receivers are set up before the null check below, so onPause, onResume and
        // onDestroyView work even without update info.
        handler = new Handler(new HandlerCallback(this));
        registerReceivers();

        Bundle data = getArguments();
        if (data != null) {
            updateInfo = (AppUpdateInfo) data.getSerializable("UPDATE_RESPONSE");
        }
        if (updateInfo == null) {
            return;
        }
        titleView.setText(R.string.find_new_update);

        // getMessage returns englishMsg when the device language is English and it is non-empty,
        // else message; an empty result keeps the layout text.
        if (!TextUtils.isEmpty(updateInfo.getMessage(appContext))) {
            contentView.setText(updateInfo.getMessage(appContext));
        }
        if (!TextUtils.isEmpty(updateInfo.getVersion())) {
            versionView.setText(updateInfo.getVersion());
        } else {
            versionView.setText("");
        }

        if (updateInfo.isForceUpdate()) {
            positiveButton.setText(R.string.force_update1);
            negativeButton.setText(R.string.force_update2);
        } else {
            positiveButton.setText(R.string.update);
            negativeButton.setText(R.string.reminder_next_month);
        }

        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        positiveButton.requestFocusFromTouch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (UpdateHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launcher_update, container, false);
        bindViews(view);
        initContent();
        sceneReady = false;
        // The download starts as soon as the view exists, without waiting for a button press.
        if (updateInfo != null) {
            startDownload();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause() {
        paused = true;
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (waitingForSplash) {
            handler.sendEmptyMessage(0);
        }
        paused = false;
        super.onResume();
    }

    /**
     * Both receivers are built with this fragment at construction, so they exist before
     * registerReceivers runs.
     */
    private final BroadcastReceiver progressReceiver = new ProgressReceiver(this);

    private final BroadcastReceiver downloadedReceiver = new DownloadedReceiver(this);
}
