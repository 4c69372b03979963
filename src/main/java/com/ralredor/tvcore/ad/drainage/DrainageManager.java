/*
 * Process-wide singleton that downloads a Drainage item's target app into the file cache. When a
 * progress listener is set, it reports whole-percent progress and launches the APK installer on
 * success. startDownload keeps the given context only for one download, clearing it on success,
 * failure or cancel. A downloading flag makes calls made during a running download start nothing,
 * and one DownloadListener2 is created on the first call and reused.
 */
package com.ralredor.tvcore.ad.drainage;

import android.content.Context;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.download.DownloadManager2;
import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.ad.model.Drainage;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.tvcore.util.AppManager;

import java.io.File;

public class DrainageManager {
    private DrainageManager() {

    }

    public static DrainageManager getInstance() {
        return INSTANCE;
    }

    private static DrainageManager INSTANCE = new DrainageManager();


    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * The context is stored first because the listener uses it later to install; a call made while
     * a download is running still replaces it.
     */
    public void startDownload(final Context context, Drainage drainage) {
        this.context = context;
        if (downloadListener == null) {
            downloadListener = new DownloadListener2() {
                private int percent = 0;

                @Override
                public void onStart() {
                    percent = 0;
                    if (progressListener != null) {
                        progressListener.onProgress(percent);
                    }
                }

                @Override
                public void onProgress(long downloaded, long total) {
                    // For example, 300 of 1200 bytes gives 25; only changed values are forwarded.
                    int curPercent = (int) ((float) downloaded / total * 100.0f);
                    if (percent != curPercent) {
                        percent = curPercent;
                        if (progressListener != null) {
                            progressListener.onProgress(percent);
                        }
                    }
                }

                @Override
                public void onSuccess(File file) {
                    downloading = false;
                    // Without a progress listener, the file is downloaded but not installed.
                    if (progressListener != null) {
                        progressListener.onProgress(100);
                        AppManager.installApk(DrainageManager.this.context, file);
                    }
                    DrainageManager.this.context = null;
                }

                @Override
                public void onFailure(Throwable t) {
                    downloading = false;
                    DrainageManager.this.context = null;
                }

                @Override
                public void onCancel() {
                    downloading = false;
                    DrainageManager.this.context = null;
                }
            };
        }

        String url = AdJumpHelper.getDownloadUrl(drainage.getJump());
        String name = AdJumpHelper.getFileName(drainage.getJump());
        long size = AdJumpHelper.getFileSize(drainage.getJump());

        // Nothing starts while a download is running or when no cache file is available. The flag
        // is set before handing off, so later calls are ignored until an end callback clears it.
        if (!downloading) {
            File file = FileCacheManager.getInstance().getCacheFile(drainage);
            if (file != null) {
                downloading = true;
                DownloadManager2.getInstance(context).download(url, name, name, size, file.getAbsolutePath(), true, downloadListener);
            }
        }
    }

    /**
     * The listener is read at each callback, so setting it mid-download changes who gets progress
     * and whether the installer starts.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private ProgressListener progressListener;

    private boolean downloading;

    private DownloadListener2 downloadListener;

    private Context context;
}
