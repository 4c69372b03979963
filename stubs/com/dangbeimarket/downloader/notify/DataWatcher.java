/*
 * Stand-in for the Dangbei market downloader (com.dangbeimarket.downloader.notify): a watcher of
 * download updates.
 */
package com.dangbeimarket.downloader.notify;

import com.dangbeimarket.downloader.entities.DownloadEntry;

public abstract class DataWatcher {
    public abstract void notifyUpdate(DownloadEntry entry);
}
