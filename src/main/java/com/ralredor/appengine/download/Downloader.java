package com.ralredor.appengine.download;

import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one request. The body is written to "<localFilePath>.tmp" and renamed
 * over the target only when complete, so a failed or closed download leaves no partial target.
 */
class Downloader implements Closeable {
    private final DownloadRequest request;
    private final ProgressListener listener;
    private volatile HttpURLConnection connection;
    private volatile boolean closed;

    public Downloader(DownloadRequest request, ProgressListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public File download() throws IOException {
        File target = new File(request.getLocalFilePath());
        if (target.exists() && !request.isCheckNetwork()) {
            return target;
        }
        Logger.info("Downloader", "download " + request.getFileName() + " from " + request.getUrl());
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection = conn;
        if (closed) {
            throw new IOException("closed");
        }
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        if (target.exists() && request.getModified() > 0) {
            conn.setIfModifiedSince(request.getModified());
        }
        InputStream in = null;
        OutputStream out = null;
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && target.exists()) {
                return target;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code);
            }
            long total = conn.getContentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                listener.onProgress(done, total);
            }
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
            return target;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            tmp.delete();
            conn.disconnect();
        }
    }

    /**
     * Disconnects a running download, which then fails with an IOException.
     */
    public void close() {
        closed = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
