package com.ralrebex.sdk.ad.download;

import android.content.Context;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.files.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into dir/fileName. start() asks the size and reports it through
 * onDownloadInit; the listener then calls download(). Data goes to fileName.tmp, which is renamed
 * to fileName at the end. Callbacks come on the download thread.
 */
public class Downloader {
    private static final String TAG = Downloader.class.getSimpleName();
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final int THREAD_ID = 0;

    private final String directory;
    private final String fileName;
    private final String url;
    private DownloadListener2 listener;
    private volatile DownloadState.Status status = DownloadState.Status.Idle;

    public interface DownloadListener2 {
        void onDownloadInit(Downloader downloader, String fileName, int fileSize);

        void onDownloadStart(Downloader downloader, String fileName, int threadId);

        void onDownloadProgress(Downloader downloader, String fileName, int threadId);

        void onDownloadEnd(Downloader downloader, String url);

        void onDownloadError(Downloader downloader, String url, String message, Exception e);
    }

    /**
     * @param threads the file is fetched by one thread whatever is passed
     */
    public Downloader(int threads, String directory, String fileName, String url, Context context) {
        this.directory = directory;
        this.fileName = fileName;
        this.url = url;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public DownloadState.Status getStatus() {
        return status;
    }

    /**
     * Asks the file size in the background and reports it through onDownloadInit.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open();
                    int fileSize = connection.getContentLength();
                    listener.onDownloadInit(Downloader.this, fileName, fileSize);
                } catch (IOException e) {
                    listener.onDownloadError(Downloader.this, url, e.getMessage(), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the file in the background.
     */
    public void download() {
        status = DownloadState.Status.Downloading;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }).start();
    }

    /**
     * Stops the transfer; the partial file stays.
     */
    public void pause() {
        status = DownloadState.Status.Paused;
    }

    /**
     * Stops the transfer and deletes the partial file.
     */
    public void cancel() {
        status = DownloadState.Status.Idle;
        new File(directory, fileName + TEMP_SUFFIX).delete();
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("http code " + code);
        }
        return connection;
    }

    private void fetch() {
        File tempFile = new File(directory, fileName + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            connection = open();
            in = connection.getInputStream();
            out = new FileOutputStream(tempFile);
            listener.onDownloadStart(this, fileName, THREAD_ID);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (status != DownloadState.Status.Downloading) {
                    LogUtil.debug(TAG, "stopped: " + fileName);
                    return;
                }
                out.write(buffer, 0, read);
                listener.onDownloadProgress(this, fileName, THREAD_ID);
            }
            out.close();
            out = null;
            File file = new File(directory, fileName);
            if (!tempFile.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            status = DownloadState.Status.Idle;
            listener.onDownloadEnd(this, url);
        } catch (IOException e) {
            status = DownloadState.Status.Idle;
            listener.onDownloadError(this, url, e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(out, in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
