package com.belviza.launcher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.belviza.download.progress" from DownloadService: extra "progress", 0 to 100.
 */
class ProgressReceiver extends BroadcastReceiver {
    private final AppUpdateFragment fragment;

    ProgressReceiver(AppUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.downloadProgress = intent.getIntExtra("progress", fragment.downloadProgress);
        fragment.progressBar.setProgress(fragment.downloadProgress);
    }
}
