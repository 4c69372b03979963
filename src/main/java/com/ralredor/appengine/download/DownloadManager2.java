package com.ralredor.appengine.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs DownloadTask2s keyed by the caller's key (an md5 or package name). Downloading a key that
 * is still running adds the listener to that task instead of starting a second one.
 */
public class DownloadManager2 {
    private static DownloadManager2 instance;
    private final Map<String, DownloadTask2> tasks = new HashMap<>();

    private DownloadManager2() {
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * Must be called on the main thread. localFilePath is the file the download is saved as.
     */
    public void download(String url, final String key, String fileName, long modified, String localFilePath,
                         boolean checkNetwork, DownloadListener2 listener) {
        DownloadTask2 running = tasks.get(key);
        if (running != null) {
            running.addListener(listener);
            return;
        }
        final DownloadTask2 task = new DownloadTask2(url, localFilePath, fileName, modified, checkNetwork, listener);
        // Drops the task from the map once it has ended, whatever the outcome.
        task.addListener(new DownloadListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long doneSize, long totalSize) {
            }

            @Override
            public void onSuccess(File file) {
                end();
            }

            @Override
            public void onFailure(Throwable t) {
                end();
            }

            @Override
            public void onCancel() {
                end();
            }

            private void end() {
                if (tasks.get(key) == task) {
                    tasks.remove(key);
                }
            }
        });
        tasks.put(key, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void cancel(String key) {
        DownloadTask2 task = tasks.remove(key);
        if (task != null) {
            task.close();
        }
    }
}
