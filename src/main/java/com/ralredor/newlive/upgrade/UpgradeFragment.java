/*
 * Shows an app-update dialog for a forced or a recommended update, built from an AppUpdateInfo
 * that must be passed to setUpdateInfo before the view is created, because bindData dismisses at
 * once when it is null. The host activity supplies a SplashPresenter through onAttach, and
 * dismissal either finishes that activity (forced) or calls the presenter's onAppUpdateFinished
 * (recommended). Starting an update either opens one of two market detail pages or downloads the
 * package through SplashPresenter. The download listener drives the progress bar and toggles the
 * shared static flag SplashPresenter.sUpdateDownloadBlocked, which the dialog reads to choose its
 * layout. Clicks, cancel and home-key presses are reported as analytics events keyed by the kind
 * of update.
 */
package com.ralredor.newlive.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.entry.SplashPresenter;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.tracking.UmengEventReporter;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.ui.widget.CountdownView;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;
import com.ralredor.tvcore.upgrade.UpdateAgent;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.io.File;

public class UpgradeFragment extends BaseDialogFragment {

    private LinearLayout versionInfoLayout;
    private TextView tvVersion;
    private TextView contentText;
    private Button positiveButton;
    private Button forceUpdateButton;
    private Button negativeButton;
    private RelativeLayout buttonContainer;
    private ProgressBar progressBar;
    private CountdownView countdownView;

    /**
     * Read by the cancel button: while false, a cancel defers the prompt for this version and
     * dismisses the dialog.
     */
    private boolean cancelPending = false;

    /**
     * Application context taken in onAttach and cleared in onDetach, so code that runs after
     * detach sees null here.
     */
    private Context context;
    private AppUpdateInfo updateInfo;
    /**
     * Only set when the host activity implements SplashPresenter.SplashView; otherwise it stays
     * null, and finishActivity and onDismiss skip their host work.
     */
    private SplashPresenter updateHost;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * The arguments bundle is left empty, so the update data reaches the fragment only through
     * setUpdateInfo.
     */
    public static UpgradeFragment newInstance() {
        Bundle args = new Bundle();
        UpgradeFragment fragment = new UpgradeFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragmentTheme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SplashPresenter.SplashView) {
            updateHost = ((SplashPresenter.SplashView) activity).getPresenter();
        }
        context = activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        updateHost = null;
        context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);

        initViews(view);
        bindData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered in onStart and unregistered in onStop, so it lives only while
        // the dialog is started; this broadcast carries a reason extra that HomeKeyReceiver
        // filters for the home key.
        homeKeyReceiver = new HomeKeyReceiver();
        getActivity().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check and reset keep a second onStop from unregistering the same receiver
        // twice.
        if (homeKeyReceiver != null) {
            getActivity().unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    /**
     * Must be called before onCreateView, since bindData reads this value right after the views
     * are found.
     */
    public void setUpdateInfo(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    protected void initViews(View rootView) {
        tvVersion = (TextView) findView(rootView, R.id.tv_dialog_version);
        versionInfoLayout = (LinearLayout) findView(rootView, R.id.linear_version_info);
        contentText = (TextView) findView(rootView, R.id.tv_dialog_content);
        positiveButton = (Button) findView(rootView, R.id.btn_dialog_positive);
        negativeButton = (Button) findView(rootView, R.id.btn_dialog_negative);
        buttonContainer = (RelativeLayout) findView(rootView, R.id.relative_button_container);
        forceUpdateButton = (Button) findView(rootView, R.id.btn_force_update);
        progressBar = (ProgressBar) findView(rootView, R.id.pb_dialog);
        countdownView = (CountdownView) findView(rootView, R.id.view_countdown);

        // The flag is true while a download listener is active, so a reopened dialog shows
        // progress instead of the force button. bindData runs next and may override these
        // visibilities according to the update type.
        if (SplashPresenter.sUpdateDownloadBlocked) {
            forceUpdateButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        positiveButton.requestFocus();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportClick("click_update");
                Log.i("UpdateAgent", "CountDownLatch [start update]");
                startUpdate();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveButton.setFocusableInTouchMode(false);
                positiveButton.setFocusable(false);
                positiveButton.clearFocus();
                reportClick("click_cancel");
                if (!cancelPending) {
                    // Dismissing here also runs onDismiss, which reports "click_back" and notifies
                    // the presenter for a recommended update.
                    UpdateAgent.remindLater(context, updateInfo.getVersion());
                    Log.i("UpdateAgent", "CountDownLatch [next week notice]");
                    dismissAllowingStateLoss();
                } else {
                    cancelPending = true;
                }
            }
        });

        forceUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("click_update");
                startUpdate();
            }
        });

        // These listeners fire the click on touch-down; the force button has none and keeps the
        // normal click-on-release behaviour.
        negativeButton.setOnTouchListener(new TouchClickListener());
        positiveButton.setOnTouchListener(new TouchClickListener());
    }

    private void bindData() {
        // With no update info the dialog closes at once, and onDismiss then does nothing because
        // it also checks for null.
        if (updateInfo == null) {
            dismissAllowingStateLoss();
        } else {
            tvVersion.setText(updateInfo.getVersion());
            contentText.setText(updateInfo.getMessage(context));

            if (updateInfo.isForceUpdate()) {
                showForceUpdate();
            } else {
                showRecommendUpdate();
            }
        }
    }

    /**
     * A forced update hides the cancel/confirm pair and the countdown, leaving only the force
     * button or the progress bar. The download starts without a tap only when auto-download is set
     * and UpdateAgent.shouldUpdate returns false.
     */
    private void showForceUpdate() {
        buttonContainer.setVisibility(View.GONE);
        countdownView.setVisibility(View.GONE);
        adjustLayout(true);
        if (updateInfo.isAutoDownload() && !UpdateAgent.shouldUpdate(context, updateInfo)) {
            // 静默下载
            startUpdate();
        } else {
            forceUpdateButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            forceUpdateButton.requestFocusFromTouch();
        }
    }

    /**
     * A recommended update shows the button pair with focus on the update button. The countdown
     * runs only when no download is in progress.
     */
    private void showRecommendUpdate() {
        buttonContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        forceUpdateButton.setVisibility(View.GONE);
        adjustLayout(false);
        positiveButton.requestFocusFromTouch();
        positiveButton.setSelected(true);

        if (!SplashPresenter.sUpdateDownloadBlocked) {
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setListener(new CountdownView.CountdownListener() {
                @Override
                public void onTick(int value) {

                }

                @Override
                public void onFinish() {
                    // startUpdate hides the countdown, so this visibility check keeps a finished
                    // countdown from closing a dialog whose update has already begun.
                    if (countdownView.getVisibility() == View.VISIBLE) {
                        dismissAllowingStateLoss();
                    }
                }
            });
            countdownView.start();
        }
    }

    /**
     * There are three routes: two market-specific detail pages, each with its own analytics event,
     * or an in-app download. A forced download keeps the dialog open with the progress bar. A
     * recommended one shows a toast and dismisses, and the download carries on with its listener.
     */
    private void startUpdate() {
        countdownView.start();
        countdownView.setVisibility(View.GONE);
        if (UpdateAgent.isDalsariaMarketUpdate(context, updateInfo)) {
            UmengEventReporter.reportDalsariaUpdate(context);
            UpdateAgent.openDalsariaDetail(context, updateInfo.getDalsariaMarketUrl());
        } else if (UpdateAgent.isShafaMarketUpdate(context, updateInfo)) {
            UmengEventReporter.reportShafaUpdate(context);
            UpdateAgent.openShafaDetail(context);
        } else {
            if (updateInfo.isForceUpdate()) {
                forceUpdateButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToast(context, context.getString(R.string.downloading_backgroubd),
                        R.drawable.ic_positive, context.getResources().getDimension(R.dimen.p_40));
                dismissAllowingStateLoss();
            }
            startDownload();
        }
    }

    private void startDownload() {
        Context context = this.context.getApplicationContext();
        DownloadListener2 listener = createDownloadListener(context);
        // The listener below captures this context for its toasts and for the APK install.
        SplashPresenter.startAppUpdateDownload(updateInfo, listener, context);
    }

    private DownloadListener2 createDownloadListener(final Context context) {
        return new DownloadListener2() {
            // Lets onProgress skip setProgress when the whole percentage has not changed.
            private int lastProgress = 0;

            @Override
            public void onStart() {
                // Set on start and on each progress event, and cleared on success, cancel and
                // failure. initViews and showRecommendUpdate read it.
                SplashPresenter.sUpdateDownloadBlocked = true;
            }

            @Override
            public void onProgress(long currentLength, long totalLength) {
                // The multiplication is done in long before dividing, so integer division keeps
                // the percentage exact. For example, 2,500,000 of 10,000,000 bytes gives
                // 250,000,000 / 10,000,000 = 25.
                int progress = (int) ((currentLength * 100) / totalLength);
                SplashPresenter.sUpdateDownloadBlocked = true;
                if (updateInfo != null && updateInfo.isForceUpdate() && progress != lastProgress) {
                    lastProgress = progress;
                    progressBar.setProgress(lastProgress);
                }
            }

            @Override
            public void onSuccess(File file) {
                if (updateInfo != null && updateInfo.isForceUpdate()) {
                    progressBar.setProgress(100);
                }
                SplashPresenter.sUpdateDownloadBlocked = false;
                // The APK is installed at once for a forced update or when LiveVideoActivity
                // reports itself active. Otherwise only its path is stored in
                // SplashPresenter.sPendingApkPath.
                if (updateInfo.isForceUpdate() || LiveVideoActivity.isActive()) {
                    AppManager.installApk(context, file);
                } else {
                    SplashPresenter.sPendingApkPath = file.getAbsolutePath();
                }
            }

            @Override
            public void onCancel() {
                SplashPresenter.sUpdateDownloadBlocked = false;
            }

            @Override
            public void onFailure(Throwable t) {
                SplashPresenter.sUpdateDownloadBlocked = false;
                ToastUtils.showToast(context, context.getString(R.string.toast_update_failed),
                        R.drawable.ic_negative, context.getResources().getDimension(R.dimen.p_40));
                // A failed forced update finishes the host activity; a failed recommended update
                // just closes the dialog.
                if (updateInfo != null && updateInfo.isForceUpdate()) {
                    finishActivity();
                } else {
                    Log.i("UpdateAgent", "CountDownLatch [download fail]");
                    dismissAllowingStateLoss();
                }
            }
        };
    }

    /**
     * The activity is finished only when a presenter host was attached and the fragment still has
     * an activity.
     */
    private void finishActivity() {
        if (updateHost != null && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Every dismissal with update info reports "click_back", including those caused by the cancel
     * button, the countdown, the start of a recommended download and a failed download.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (updateInfo != null) {
            reportClick("click_back");
            if (updateInfo.isForceUpdate()) {
                finishActivity();
            } else {
                Log.i("UpdateAgent", "CountDownLatch [back from upgrade]");
                if (updateHost != null) {
                    updateHost.onAppUpdateFinished();
                }
            }
        }
    }

    /**
     * The event name is "force_update" or "recommend_update", with desc as its value; nothing is
     * sent when there is no update info.
     */
    public void reportClick(String desc) {
        if (updateInfo != null) {
            if (updateInfo.isForceUpdate()) {
                UmengEventReporter.reportEventWithValue(context, "force_update", desc);
            } else {
                UmengEventReporter.reportEventWithValue(context, "recommend_update", desc);
            }
        }
    }

    /**
     * Builds fresh FrameLayout params for the version block and the message text. Their top
     * margins (p_186/p_357 when forced, p_131/p_280 otherwise) pass through ScaleHelper, while the
     * content height p_320 is used unscaled.
     */
    private void adjustLayout(boolean force) {
        FrameLayout.LayoutParams versionInfoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        versionInfoParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (force) {
            versionInfoParams.topMargin = ScaleHelper.getInstance()
                    .scale((int) context.getResources().getDimension(R.dimen.p_186));
        } else {
            versionInfoParams.topMargin = ScaleHelper.getInstance()
                    .scale((int) context.getResources().getDimension(R.dimen.p_131));
        }
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) context.getResources().getDimension(R.dimen.p_320)
        );
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (force) {
            contentParams.topMargin = ScaleHelper.getInstance()
                    .scale((int) context.getResources().getDimension(R.dimen.p_357));
        } else {
            contentParams.topMargin = ScaleHelper.getInstance()
                    .scale((int) context.getResources().getDimension(R.dimen.p_280));
        }

        versionInfoLayout.setLayoutParams(versionInfoParams);
        contentText.setLayoutParams(contentParams);

    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "homekey" reason is reported; other close-dialog reasons are ignored, and
            // the dialog itself stays open.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    reportClick("click_home");
                }
            }
        }
    }

    /**
     * Calls performClick on ACTION_DOWN. Returning true keeps the event from the view's own touch
     * handling, so the click is not performed again on touch-up.
     */
    class TouchClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performClick();
            }
            return true;
        }
    }

}
