package com.belviza.launcher.fragment;

import android.view.View;

/**
 * "Update": shows the download progress and asks the service for the apk again; the service
 * answers at once when the file is already downloaded, and DownloadedReceiver installs it.
 */
class PositiveClickListener implements View.OnClickListener {
    private final AppUpdateFragment fragment;

    PositiveClickListener(AppUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sceneReady = true;
        fragment.progressBar.setProgress(fragment.downloadProgress);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.startDownload();
    }
}
