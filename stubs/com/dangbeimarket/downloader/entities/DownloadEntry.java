/*
 * Stand-in for the Dangbei market downloader (com.dangbeimarket.downloader.entities): one
 * download, as far as the app makes and reads it.
 */
package com.dangbeimarket.downloader.entities;

public class DownloadEntry {
    public String id;
    public String url;
    public String name;
    public String iconUrl;
    public String packName;
    public int versionCode;
    public String md5;
    public String downloadReportUrl;
    public String installReportUrl;
    public String filePath;
    public DownloadStatus status = DownloadStatus.idle;
    public float progress;

    public DownloadEntry(String id, String url, String name, String iconUrl, String packName, int versionCode,
            String md5, String downloadReportUrl, String installReportUrl) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.iconUrl = iconUrl;
        this.packName = packName;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.downloadReportUrl = downloadReportUrl;
        this.installReportUrl = installReportUrl;
    }
}
