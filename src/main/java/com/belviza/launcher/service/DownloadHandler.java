package com.belviza.launcher.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralredor.appengine.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Turns the download thread's messages into the broadcasts the update dialog listens for:
 * 1 sends "com.belviza.download.progress" (extra "progress") when the percentage changes, 2 sends
 * "com.belviza.downloaded" with extra "file_path" when obj is the verified file, without it on
 * failure.
 */
class DownloadHandler extends Handler {
    private final WeakReference<DownloadService> reference;
    private int lastProgress = -1;

    DownloadHandler(DownloadService service) {
        reference = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadService service = reference.get();
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                Logger.debug("DownloadService", "download stopped");
                break;
            case 1:
                int progress = service.progress;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    Intent intent = new Intent("com.belviza.download.progress");
                    intent.putExtra("progress", progress);
                    service.sendBroadcast(intent);
                }
                break;
            case 2:
                lastProgress = -1;
                Intent intent = new Intent("com.belviza.downloaded");
                if (msg.obj instanceof File) {
                    intent.putExtra("file_path", ((File) msg.obj).getAbsolutePath());
                }
                service.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
}
