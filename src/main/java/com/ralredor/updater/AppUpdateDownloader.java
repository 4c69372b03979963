package com.ralredor.updater;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.download.DownloadManager2;
import com.ralredor.tvcore.filecache.CacheEntry;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the update APK into the apk file cache (set up by SplashPresenter.initApkDownloader)
 * as "tvlive<version>.apk". A file whose MD5 differs from the update info's is deleted and reported
 * as a failure, so it is never installed.
 */
public class AppUpdateDownloader {

    public static void download(Context context, final AppUpdateInfo info, final DownloadListener2 listener) {
        final CacheEntry apkEntry = new CacheEntry() {
            @Override
            public String getLabel() {
                return "tvlive" + info.getVersion().trim();
            }

            @Override
            public String getMd5() {
                return info.getFileMd5();
            }
        };
        File apkFile = FileCacheManager.getInstance().getCacheFile(apkEntry);
        DownloadManager2.getInstance(context).download(info.getUrl(), info.getUrl(), apkFile.getName(), 0,
                apkFile.getAbsolutePath(), true, new DownloadListener2() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onProgress(long doneSize, long totalSize) {
                        listener.onProgress(doneSize, totalSize);
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (TextUtils.isEmpty(info.getFileMd5()) || FileCacheManager.getInstance().isCacheValid(apkEntry)) {
                            listener.onSuccess(file);
                        } else {
                            file.delete();
                            listener.onFailure(new IOException("md5 mismatch: " + file.getName()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        listener.onFailure(t);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });
    }
}
