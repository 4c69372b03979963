/*
 * Base for a panel that recommends an app. The constructor inflates a layout, lets subclasses find
 * the button and progress bar in initViews, then wires click and left-key handling. attachTo and
 * detach add and remove the root view, and the root's visibility serves as the shown state. A
 * click launches the recommended app when it is installed at or above the required version;
 * otherwise it starts a download whose callback tracks progress, installs the file and restores
 * the button. bindChannel must set appInfo before a click does anything.
 */
package com.ralredor.tvcore.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.app.OfflineRecommendManager;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.util.AppManager;

import java.io.File;

public class BaseOfflineRecommendView {
    protected View rootView;
    protected Context context;
    protected LeftKeyListener listener;
    protected Button downloadButton;
    protected ProgressBar progressBar;
    protected RecommendItem appInfo;
    protected Channel channel;
    protected boolean downloading = false;
    protected ViewGroup container;

    /**
     * initViews runs inside this constructor, before subclass field initializers, so subclass
     * fields assigned there must have no initializer or they would be reset to it afterwards.
     */
    public BaseOfflineRecommendView(Context context, LeftKeyListener listener, int resId) {
        this.context = context;
        this.listener = listener;
        // Inflated with no parent, so the view is not in any hierarchy until attachTo adds it.
        rootView = LayoutInflater.from(this.context).inflate(resId, null, false);
        initViews();
        bindListeners();
    }

    protected void initViews() {

    }

    /**
     * Does nothing if the subclass left downloadButton null.
     */
    protected void bindListeners() {
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick();
                }
            });

            downloadButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events count; left is consumed only when a listener exists,
                    // otherwise false lets normal focus movement happen.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (listener != null) {
                                listener.onLeftKey();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    public boolean requestButtonFocus() {
        if (downloadButton != null) {
            return downloadButton.requestFocus();

        }
        return false;
    }

    /**
     * Reports the root view's own visibility flag, not whether its parents are visible.
     */
    public boolean isShown() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void attachTo(final ViewGroup container) {
        // Repeated calls while visible are no-ops.
        if (isShown()) {
            return;
        }
        this.container = container;
        // The view is removed from the target and from any other parent first, because addView
        // rejects a view that already has a parent.
        container.removeView(rootView);
        try {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        } catch (Exception e) {

        }
        container.addView(rootView);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing downloading stops later progress callbacks from touching the UI; if attachTo never
     * ran, the null container error is swallowed.
     */
    public void detach() {
        downloading = false;
        try {
            container.removeView(rootView);
        } catch (Exception e) {

        }
        rootView.setVisibility(View.GONE);
    }

    public void onButtonClick() {
        // Clicks are ignored when nothing is bound or a download is already running.
        if (appInfo != null && !downloading) {
            if (isInstalled()) {
                if (channel != null) {
                    Bundle extras = new Bundle();
                    // The bound channel's id reaches the launched app as the "channel_id" extra.
                    extras.putString("channel_id", channel.getId());
                    AppManager.launchAppWithExtras(context
                            , appInfo.getPackageName()
                            , extras);
                } else {
                    AppManager.launchApp(context
                            , appInfo.getPackageName());
                }
            } else {
                // The flag is set before the download starts, so a second click is ignored until
                // it finishes or fails.
                downloading = true;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                downloadButton.setText(downloadButton.getResources().getString(R.string.download_precent, String.valueOf(0)));
                OfflineRecommendManager.getInstance(context).startDownload(appInfo, downloadCallback);
            }
        }
    }

    /**
     * Resets progress first. A null item or the same instance keeps the current appInfo and
     * refreshes the button; a new item is only stored, and subclasses refresh afterwards.
     */
    public void bindChannel(RecommendItem item, Channel channel) {
        downloading = false;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        this.channel = channel;
        if (item == null || (appInfo != null && appInfo == item)) {
            refreshButton();
            return;
        }
        this.appInfo = item;
    }

    protected void refreshButton() {

    }

    /**
     * Both checks must hold: with version 10 installed and getUpVerCode 12 it returns false, so a
     * click downloads instead of launching.
     */
    protected boolean isInstalled() {
        return AppManager.isAppInstalled(context, appInfo.getPackageName())
                && AppManager.getAppVersionCode(context
                , appInfo.getPackageName()) >= appInfo.getUpVerCode();
    }

    private DownloadListener2 downloadCallback = new DownloadListener2() {
        @Override
        public void onStart() {
            Logger.debug(BaseOfflineRecommendView.class.getSimpleName(), "onStarted");
        }

        @Override
        public void onProgress(long current, long total) {
            // Integer percent: 512 of 2048 gives 0.25 * 100 = 25. With total 0 the division yields
            // NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
            int progress = (int) (((float) current / (float) total) * 100);
            // Only redraws while shown, downloading, and when the percent actually changed.
            if (isShown() && progressBar.getProgress() != progress
                    && downloading) {
                Logger.debug(BaseOfflineRecommendView.class.getSimpleName(), progress + "");
                progressBar.setProgress(progress);
                downloadButton.setText(downloadButton.getResources().getString(R.string.download_precent, String.valueOf(progress)));
            }
        }

        @Override
        public void onSuccess(File file) {
            Logger.debug(BaseOfflineRecommendView.class.getSimpleName(), "finish");
            // Readable and executable by everyone, writable only by the owner, so processes other
            // than this app can read the file.
            file.setReadable(true, false);
            file.setWritable(true, true);
            file.setExecutable(true, false);
            if (isShown() && downloading) {
                progressBar.setProgress(100);
                downloadButton.setText(downloadButton.getResources().getString(R.string.download_precent, String.valueOf(100)));
                // The 100 ms delay keeps 100% on screen briefly before the button is reset.
                downloadButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        refreshButton();
                    }
                }, 100);
            }
            // Installation starts even if the panel was hidden or detached during the download.
            AppManager.installApk(context, file);
        }

        @Override
        public void onFailure(Throwable t) {
            Logger.errorWithThrowable(BaseOfflineRecommendView.class.getSimpleName(), "", t);
            // A failure re-enables clicks and restores the button text through refreshButton.
            downloading = false;
            progressBar.setVisibility(View.GONE);
            refreshButton();
        }

        @Override
        public void onCancel() {
            Logger.debug(BaseOfflineRecommendView.class.getSimpleName(), "onCancelled");
        }
    };

    public interface LeftKeyListener {
        void onLeftKey();
    }
}
