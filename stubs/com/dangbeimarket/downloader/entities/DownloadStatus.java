/*
 * Stand-in for the Dangbei market downloader (com.dangbeimarket.downloader.entities): the states
 * of a download.
 */
package com.dangbeimarket.downloader.entities;

public enum DownloadStatus {
    idle, waiting, downloading, pauseding, paused, completed
}
