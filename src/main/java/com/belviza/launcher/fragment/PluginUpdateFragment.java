/*
 * Runs a plugin update in a fragment: onCreateView binds a tip text and a progress bar, then
 * starts a PluginUpdater with the PluginUpdateInfo found under "key_update_info". setProgress and
 * refreshTips go through View.post, so the view changes run on the UI thread whatever thread calls
 * them. finishUpdate starts the host's plugin agent before finishing its state machine with
 * UpdateChoice.OVER; the three toast methods show the install-failure, download-failure and
 * success strings.
 */
package com.belviza.launcher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belviza.launcher.log.AppLog;
import com.belviza.launcher.core.UpdateChoice;
import com.belviza.launcher.util.ToastUtils;
import com.belviza.tvlive2.beta.R;
import com.plugin.framework.upgrade.PluginUpdater;
import com.plugin.framework.download.PluginDownloader;
import com.plugin.framework.updater.PluginUpdateInfo;

/**
 * 动态插件升级界面.
 */
public class PluginUpdateFragment extends BaseFragment {

    /**
     * Set in onAttach and never cleared here; the cast requires the activity to implement
     * UpdateHost, and finishUpdate needs it non-null.
     */
    private UpdateHost host;
    TextView tipsView;
    ProgressBar progressView;

    private void setProgress(int progress) {
        progressView.post(new SetProgressTask(this, progress));
    }

    /**
     * 升级插件
     *
     * @param updateInfo 升级信息
     */
    private void startUpdate(PluginUpdateInfo updateInfo) {
        // A new PluginUpdater per call; the callback gets this fragment, and start runs only after
        // info and callback are set.
        PluginUpdater updater = new PluginUpdater(appContext);
        updater.setUpdateInfo(updateInfo);
        updater.setCallback(new UpdaterCallback(this));
        updater.start();
    }

    /**
     * 下载插件
     *
     * @param url 下载地址
     */
    private void downloadPlugin(String url) {
        // Each call makes its own PluginDownloader, with a DownloadCallback bound to this
        // fragment.
        PluginDownloader downloader = new PluginDownloader(appContext);
        downloader.download(url, new DownloadCallback(this));
    }

    final void finishUpdate() {
        host.getPluginAgent().start();
        host.getStateMachine().finish(UpdateChoice.OVER);
    }

    final void refreshTips() {
        tipsView.post(new RefreshTipsTask(this));
    }

    final void showInstallFailed() {
        ToastUtils.show(appContext, R.string.plugin_install_fail_tips);
    }

    final void showDownloadFailed() {
        ToastUtils.show(appContext, R.string.plugin_download_fail_tips);
    }

    /**
     * 升级成功提示
     */
    final void showUpdateSuccess() {
        ToastUtils.show(appContext, R.string.plugin_update_success_tips);
    }

    protected void startFromArguments() {
        // Without arguments no update starts and null is logged; with arguments but no such key,
        // null is passed to the updater.
        PluginUpdateInfo updateInfo = null;
        Bundle args = getArguments();
        if (args != null) {
            updateInfo = (PluginUpdateInfo) args.get("key_update_info");
            startUpdate(updateInfo);
        }
        AppLog.info("PluginUpdateFragment", "Plugin update info : " + updateInfo);
    }

    protected void bindViews(View root) {
        tipsView = findView(root, R.id.tv_upgrade_tips);
        progressView = findView(root, R.id.pb_upgrade_tips);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (UpdateHost) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_update, container, false);
        bindViews(view);
        startFromArguments();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
