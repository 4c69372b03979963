/*
 * Downloads one file in the background, resuming a partial copy with an HTTP Range request, and
 * checks the result by MD5 or, without one, by size. onStartCommand takes the URL, name, folder
 * and MD5 from a download intent and restores the last name, size and done flag from preferences
 * into static fields. It then calls startDownload, which reuses a finished file, resumes, or
 * starts fresh, and otherwise runs a DownloadTask. The task calls downloadFile on a pool thread;
 * it streams into the file, posts progress and result messages to the handler and rewrites the
 * same preferences as it goes.
 */
package com.belviza.launcher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.tvcore.util.FileUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final int MSG_DOWNLOAD_STOPPED = 0;
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    // obj carries the file on success and is null on failure
    private static final int MSG_DOWNLOAD_RESULT = 2;
    /**
     * Static, so these outlive a single service instance in the process; onStartCommand reloads
     * each one only when its key is present.
     */
    private static String lastFileName;
    private static volatile long fileSize;
    private static boolean isDownloaded;
    /**
     * Whole percentage written by the worker thread, volatile so other threads see the latest
     * value.
     */
    volatile int progress;
    boolean isPending = false;
    private String fileName;
    private String fileUrl;
    private String savePath;
    private String fileMd5;
    /**
     * Highest percentage seen so far; it only ever moves up.
     */
    private int lastProgress;
    private PrefsHelper prefs;
    private final Handler handler = new DownloadHandler(this);
    private DownloadTask downloadTask;
    /**
     * Reset before each run because the field outlives any one task.
     */
    private volatile boolean finished;
    /**
     * True from a task's onPreExecute until its onPostExecute, both on the main thread.
     */
    volatile boolean downloading = false;

    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    void startDownload() {
        Logger.debug(TAG, "startDownload");
        boolean isNewFile = false;
        // This reduces to "no stored name, or a different one"; stored a.apk with a request for
        // b.apk gives true.
        if (!StringUtils.isEmpty(lastFileName) && !lastFileName.equals(fileName) || StringUtils.isEmpty(lastFileName)) {
            isNewFile = true;
        }
        File basePath = new File(savePath);
        if (!basePath.exists()) {
            basePath.mkdirs();
        }
        if (isNewFile) {
            // A new file discards what is in the save folder and the done flag, so no stale
            // partial data gets resumed.
            FileUtils.deleteRecursively(basePath);
            isDownloaded = false;
        }
        // A repeat request for the same file is dropped while a task runs; a new file instead
        // cancels the running task below.
        if (!isNewFile && downloading) {
            Logger.warn(TAG, "is Downloading return");
            return;
        }
        File file = new File(basePath, fileName);
        long count = 0;
        if (file.exists()) {
            count = file.length();
        }
        // A finished copy of the same file is reported at once if it still passes the check;
        // otherwise it is deleted and fetched again from zero.
        if (!isNewFile && isDownloaded) {
            if (isFileValid(file, fileMd5, count)) {
                Logger.debug(TAG, "already download");
                Message msg = Message.obtain();
                msg.what = MSG_DOWNLOAD_RESULT;
                msg.obj = file;
                handler.sendMessage(msg);
                return;
            } else {
                Logger.warn(TAG, "md5 is fault");
                file.delete();
            }
        }
        if (downloadTask != null) {
            Logger.debug(TAG, "old Download stop");
            // cancel(true) interrupts the old task, whose read loop also stops on isCancelled.
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTask(this);
        // The pool executor lets this run alongside other AsyncTasks instead of queuing on the
        // serial one.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every outcome except cancellation ends in a handler message, and a result with a null obj
     * means failure.
     */
    private void downloadFile(DownloadTask task) {
        HttpURLConnection connection = null;
        long count = 0;
        InputStream is = null;
        RandomAccessFile ras = null;
        try {
            File basePath = new File(savePath);
            if (!basePath.exists()) {
                basePath.mkdirs();
            }
            File file = new File(basePath, fileName);
            if (file.exists()) {
                // Bytes already on disk give the resume offset; 3145728 bytes on disk sends
                // bytes=3145728-.
                count = file.length();
            }
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(40 * 1000);
            connection.setRequestMethod("GET");
            if (count != 0) {
                connection.setRequestProperty("Range", "bytes=" + count + "-");
            }
            // Only a fresh start records the total length. A resumed request keeps fileSize from
            // preferences, because a ranged response's length covers only the remainder.
            if (count == 0) {
                fileSize = connection.getContentLength();
                prefs.putLong("file_size", fileSize);
                prefs.putString("last_file_name", fileName);
                prefs.putBoolean("is_downloaded", false);
            }
            // Unless the server answers with partial content it sends the whole file, so write it from the start.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) count = 0;
            is = connection.getInputStream();
            // rwd writes each update to the file's content to the device synchronously, so the
            // length on disk tracks what was written.
            ras = new RandomAccessFile(file, "rwd");
            ras.seek(count);
            byte[] buffer = new byte[10 * 1024];
            int readCount = 0;
            while (!task.isCancelled() && (readCount = is.read(buffer)) > 0) {
                count += readCount;
                // Float division keeps the fraction: 5242880 of 10485760 gives 50, where long
                // division would give 0 first.
                progress = (int) ((float) (count) / fileSize * 100);
                Logger.verbose(TAG, count + "/" + fileSize + " progress:" + progress);
                if (progress >= (lastProgress + 1)) {
                    lastProgress = progress;
                }
                if (readCount <= 0) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_STOPPED);
                    finished = true;
                    break;
                }
                ras.write(buffer, 0, readCount);
                // The file is checked once progress reaches 100. A failed check deletes the file
                // and stores an empty name, so the next start counts as a new download.
                if (100 == progress) {
                    Message msg = Message.obtain();
                    if (isFileValid(file, fileMd5, file.length())) {
                        msg.what = MSG_DOWNLOAD_RESULT;
                        msg.obj = file;
                        prefs.putBoolean("is_downloaded", true);
                        handler.sendMessage(msg);
                    } else {
                        Logger.warn(TAG, "md5 is fault");
                        file.delete();
                        prefs.putLong("file_size", 0L);
                        prefs.putString("last_file_name", "");
                        prefs.putBoolean("is_downloaded", false);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_RESULT);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                }
                if (finished) {
                    break;
                }
            }
            // A stream that ends before 100 percent is reported as a failure; a cancelled task
            // sends nothing.
            if (!task.isCancelled() && !finished && progress != 100) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_RESULT);
            }
        } catch (MalformedURLException e) {
            Logger.debugWithThrowable(TAG, "", e);
            handler.sendEmptyMessage(MSG_DOWNLOAD_RESULT);
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "", e);
            handler.sendEmptyMessage(MSG_DOWNLOAD_RESULT);
        } finally {
            Logger.debug(TAG, "count:" + count + " mFileSize:" + fileSize);
            if (connection != null) {
                connection.disconnect();
            }
            if (ras != null) {
                try {
                    ras.close();
                } catch (IOException e) {
                    Logger.debugWithThrowable(TAG, "", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.debugWithThrowable(TAG, "", e);
                }
            }
        }
    }

    /**
     * With an MD5 only the digest decides and count is ignored. Without one, the length must equal
     * the stored fileSize: 10485760 against 10485760 passes.
     */
    private boolean isFileValid(File file, String md5, long count) {
        if (!StringUtils.isEmpty(md5)) {
            if (!FileDigestUtils.checkMd5(file, md5)) {
                return false;
            }
        } else {
            Logger.warn(TAG, "md5 is empty");
            if (count != fileSize) {
                Logger.warn(TAG, "file size is not equals");
                return false;
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "oncreate");
        prefs = new PrefsHelper(getApplicationContext(), "UPDATE_APP_FILE");
        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(connectivityReceiver, connFilter);
    }

    @Override
    public void onDestroy() {
        Logger.warn(TAG, "onDestroy");
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // A null intent or any other action starts nothing.
        if (intent != null && "com.belviza.download".equals(intent.getAction())) {
            fileUrl = intent.getStringExtra("FILE_URL");
            fileName = intent.getStringExtra("FILE_NAME");
            savePath = intent.getStringExtra("SAVE_FILE_PATH");
            fileMd5 = intent.getStringExtra("FILE_MD5");
            // A key missing from preferences leaves that static value from earlier in the process
            // unchanged.
            if (prefs.contains("is_downloaded")) {
                isDownloaded = prefs.getBoolean("is_downloaded", false);
            }
            if (prefs.contains("last_file_name")) {
                lastFileName = prefs.getString("last_file_name");
            }
            if (prefs.contains("file_size")) {
                fileSize = prefs.getLong("file_size", 0L);
            }
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Holds the service weakly, so a pending task does not keep a destroyed service reachable;
     * each callback does nothing once the service is gone.
     */
    public static class DownloadTask extends AsyncTask<Void, Integer, Void> {
        private WeakReference<DownloadService> reference;

        public DownloadTask(DownloadService service) {
            reference = new WeakReference<>(service);
        }

        @Override
        protected void onPreExecute() {
            DownloadService service = reference.get();
            if (service == null) {
                return;
            }
            // Runs on the calling thread before work starts, so a later startDownload sees the
            // task as running.
            service.downloading = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DownloadService service = reference.get();
            if (service == null) {
                return null;
            }
            service.finished = false;
            service.downloadFile(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            DownloadService service = reference.get();
            if (service == null) {
                return;
            }
            // AsyncTask skips this for a cancelled task; the replacing task has already set
            // downloading in its own onPreExecute.
            service.downloading = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
