package com.ralredor.newlive.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.entry.SplashPresenter;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.util.AppManager;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

/**
 * The update dialog for an update Bugly found; it looks like UpgradeFragment and downloads through
 * Bugly. upgradeType 2 is a forced update: it keeps the dialog with a progress bar, and dismissing
 * it or a failed download closes the splash. From the splash, any other dismissal releases the
 * launch.
 */
public class BuglyUpgradeFragment extends BaseDialogFragment {

    private TextView tvVersion;
    private TextView contentText;
    private Button positiveButton;
    private Button negativeButton;
    private Button forceUpdateButton;
    private View buttonContainer;
    private ProgressBar progressBar;

    private UpgradeInfo upgradeInfo;
    private boolean fromSplash = false;

    public static BuglyUpgradeFragment newInstance() {
        BuglyUpgradeFragment fragment = new BuglyUpgradeFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragmentTheme);
        return fragment;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setFromSplash(boolean fromSplash) {
        this.fromSplash = fromSplash;
    }

    private boolean isForceUpdate() {
        return upgradeInfo != null && upgradeInfo.upgradeType == 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        initViews(view);
        if (upgradeInfo == null) {
            dismissAllowingStateLoss();
        } else {
            tvVersion.setText(upgradeInfo.versionName);
            contentText.setText(upgradeInfo.newFeature);
            if (isForceUpdate()) {
                forceUpdateButton.setVisibility(View.VISIBLE);
                forceUpdateButton.requestFocus();
            } else {
                buttonContainer.setVisibility(View.VISIBLE);
                positiveButton.requestFocus();
            }
        }
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        tvVersion = findView(rootView, R.id.tv_dialog_version);
        contentText = findView(rootView, R.id.tv_dialog_content);
        positiveButton = findView(rootView, R.id.btn_dialog_positive);
        negativeButton = findView(rootView, R.id.btn_dialog_negative);
        forceUpdateButton = findView(rootView, R.id.btn_force_update);
        buttonContainer = findView(rootView, R.id.relative_button_container);
        progressBar = findView(rootView, R.id.pb_dialog);

        View.OnClickListener updateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        };
        positiveButton.setOnClickListener(updateClick);
        forceUpdateButton.setOnClickListener(updateClick);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    private void startDownload() {
        final Context appContext = context.getApplicationContext();
        final boolean force = isForceUpdate();
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                if (force && task.getTotalLength() > 0) {
                    progressBar.setProgress((int) (task.getSavedLength() * 100 / task.getTotalLength()));
                }
            }

            @Override
            public void onCompleted(DownloadTask task) {
                Beta.unregisterDownloadListener();
                // Installed at once when forced or on the main screen; otherwise kept for
                // SplashPresenter.installPendingApk.
                if (force || LiveVideoActivity.isActive()) {
                    AppManager.installApk(appContext, task.getSaveFile());
                } else {
                    SplashPresenter.sPendingApkPath = task.getSaveFile().getAbsolutePath();
                }
            }

            @Override
            public void onFailed(DownloadTask task, int code, String extMsg) {
                Beta.unregisterDownloadListener();
                ToastUtils.showToast(appContext, appContext.getString(R.string.toast_update_failed),
                        R.drawable.ic_negative, appContext.getResources().getDimension(R.dimen.p_40));
                if (force && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        Beta.startDownload();
        if (force) {
            forceUpdateButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast(appContext, appContext.getString(R.string.downloading_backgroubd),
                    R.drawable.ic_positive, appContext.getResources().getDimension(R.dimen.p_40));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (upgradeInfo == null || !fromSplash || getActivity() == null) {
            return;
        }
        if (isForceUpdate()) {
            getActivity().finish();
        } else if (getActivity() instanceof SplashPresenter.SplashView) {
            ((SplashPresenter.SplashView) getActivity()).getPresenter().onAppUpdateFinished();
        }
    }
}
