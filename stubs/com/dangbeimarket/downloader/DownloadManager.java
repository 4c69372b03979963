/*
 * Stand-in for the Dangbei market downloader (com.dangbeimarket.downloader.DownloadManager): its
 * download engine is not on this build, so no download is ever queued or run: no entry is known,
 * requests are dropped and watchers hear nothing.
 */
package com.dangbeimarket.downloader;

import android.content.Context;

import com.dangbeimarket.downloader.entities.DownloadEntry;
import com.dangbeimarket.downloader.notify.DataWatcher;

public class DownloadManager {
    private static DownloadManager instance;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addObserver(DataWatcher watcher) {
    }

    public DownloadEntry queryDownloadEntry(String id) {
        return null;
    }

    public void add(DownloadEntry entry) {
    }

    public void pause(DownloadEntry entry) {
    }

    public void resume(DownloadEntry entry) {
    }

    public void deleteDownloadEntry(boolean deleteFile, String url, String id) {
    }
}
