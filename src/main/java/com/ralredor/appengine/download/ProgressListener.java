package com.ralredor.appengine.download;

/**
 * Download progress in bytes. totalSize is -1 when the server sends no length.
 */
interface ProgressListener {
    void onProgress(long doneSize, long totalSize);
}
