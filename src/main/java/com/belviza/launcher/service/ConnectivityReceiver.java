package com.belviza.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A download cut off by a lost connection is marked pending and resumes (from the bytes already
 * written) when the network comes back.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final DownloadService service;

    ConnectivityReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            if (service.isPending) {
                service.isPending = false;
                service.startDownload();
            }
        } else if (service.downloading) {
            service.isPending = true;
        }
    }
}
