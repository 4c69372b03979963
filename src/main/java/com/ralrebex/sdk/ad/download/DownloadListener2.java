package com.ralrebex.sdk.ad.download;

/**
 * Outcome of a queued material download, as DownloadManager2 reports it per material url.
 */
public interface DownloadListener2 {

    void onDownloadSuccess();

    void onDownloadFailed(String downloadUrl, Exception e);

    void onDownloadFailed(String downloadUrl, int reasonId, String reasonDesc, Exception e);
}
