package com.belviza.launcher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralredor.tvcore.util.AppManager;

import java.io.File;

/**
 * "com.belviza.downloaded" from DownloadService: extra "file_path", absent when the download
 * failed or the file did not verify. Once the user has chosen to update, the apk is installed
 * and the dialog waits for the splash to come back (onResume polls).
 */
class DownloadedReceiver extends BroadcastReceiver {
    private final AppUpdateFragment fragment;

    DownloadedReceiver(AppUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("file_path");
        if (path == null) {
            if (fragment.sceneReady) {
                fragment.progressBar.setVisibility(View.INVISIBLE);
                fragment.dismissUpdate();
            }
            return;
        }
        fragment.downloadProgress = 100;
        fragment.progressBar.setProgress(100);
        if (fragment.sceneReady) {
            AppManager.installApk(context, new File(path));
            fragment.waitingForSplash = true;
        }
    }
}
