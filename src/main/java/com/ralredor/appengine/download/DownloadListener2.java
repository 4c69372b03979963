package com.ralredor.appengine.download;

import java.io.File;

/**
 * Download events, all delivered on the main thread by DownloadTask2.
 */
public abstract class DownloadListener2 {

    public abstract void onStart();

    /**
     * totalSize is -1 when the server sends no length.
     */
    public abstract void onProgress(long doneSize, long totalSize);

    public abstract void onSuccess(File file);

    public abstract void onFailure(Throwable t);

    public abstract void onCancel();
}
