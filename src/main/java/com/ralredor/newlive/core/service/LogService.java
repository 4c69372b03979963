/*
 * Runs a started service that records the system log to a file on external storage. onCreate
 * resolves the log directory and registers a media receiver that keeps logDir current as storage
 * is mounted or unmounted. onStartCommand starts or stops a single LogcatThread according to the
 * command extra. The thread checks free space, clears old files from the directory and runs logcat
 * into a timestamped file until asked to stop, then kills the process. onDestroy stops the thread
 * and unregisters the receiver.
 */
package com.ralredor.newlive.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日志收集服务
 */

public class LogService extends Service {

    private static final String PARAM_CMD = "param_cmd";
    private static final String CMD_START_DUMP = "cmd_start_dump";
    private static final String CMD_STOP_DUMP = "cmd_stop_dump";
    /**
     * The name changes every second, and the pattern sorts by name in time order.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

    /**
     * Null when storage is not emulated or media is unmounted, and the dump thread then writes
     * nothing.
     */
    private String logDir;
    private MediaReceiver mediaReceiver;
    private LogcatThread dumpThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is rejected, so the service is driven only through start intents that carry
        // PARAM_CMD.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logDir = ensureLogDir();
        registerMediaReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a null intent on restart, and with no command there is nothing
        // to do.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String cmd = intent.getStringExtra(PARAM_CMD);
        if (CMD_START_DUMP.equals(cmd)) {
            // A start while a dump thread is still alive does nothing, so the service owns at most
            // one logcat process. A thread that quit early, for low space or no directory, is
            // replaced.
            if (dumpThread == null || !dumpThread.isAlive()) {
                dumpThread = new LogcatThread();
                dumpThread.start();
            }
        } else if (CMD_STOP_DUMP.equals(cmd)) {
            if (dumpThread != null) {
                // The thread sees the flag within about 100 ms and destroys its logcat process.
                // Dropping the reference lets the next start create a new thread.
                dumpThread.requestStop();
                dumpThread = null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dumpThread != null) {
            dumpThread.requestStop();
            dumpThread = null;
        }
        unregisterMediaReceiver();
    }

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI, so without this scheme the filter would match none
        // of them.
        filter.addDataScheme("file");
        mediaReceiver = new MediaReceiver();
        registerReceiver(mediaReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private String createLogFileName() {
        return fileNameFormat.format(new Date(System.currentTimeMillis())) + ".log";
    }

    private String createLogFilePath() {
        // Null while no log directory is known, which makes the dump thread exit without running
        // logcat.
        return TextUtils.isEmpty(logDir) ? null : logDir + File.separator + createLogFileName();
    }

    /**
     * True only on emulated external storage with strictly more than minMegabyte MiB free. For
     * example, 2816 free 4096-byte blocks give 11 MiB and pass a limit of 10, while 2560 blocks
     * give exactly 10 and fail.
     */
    private boolean hasFreeSpace(int minMegabyte) {
        boolean result = false;
        if (Environment.isExternalStorageEmulated()) {
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(storageDir);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long freeSize = blockSize * availableBlocks;
            if (freeSize / (1024 * 1024) > minMegabyte) {
                result = true;
            }
        }
        return result;
    }

    private boolean hasEnoughStorage() {
        return hasFreeSpace(10);
    }

    private String ensureLogDir() {
        String logDir = null;
        if (Environment.isExternalStorageEmulated()) {
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            logDir = storageDir + File.separator + "tvlive2";
            File dirFile = new File(logDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        return logDir;
    }

    /**
     * Deletes only plain files directly inside the directory and leaves subdirectories alone.
     */
    private void clearDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    class LogcatThread extends Thread {
        private volatile boolean stopped = false;

        public LogcatThread() {
        }

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            if (!hasEnoughStorage()) {
                return;
            }
            String logFilePath = createLogFilePath();
            if (TextUtils.isEmpty(logFilePath)) {
                return;
            }
            // Runs after the path is chosen but before logcat creates the file, so only earlier
            // logs are removed.
            clearDirectory(logDir);
            List<String> commands = new ArrayList<>();
            commands.add("logcat");
            commands.add("-f");
            commands.add(logFilePath);
            commands.add("-v");
            commands.add("time");
            Process process = null;
            try {
                // logcat -f writes to the file itself and -v time prefixes each line with a
                // timestamp, so the thread only has to keep the process alive.
                String[] cmd = commands.toArray(new String[commands.size()]);
                process = Runtime.getRuntime().exec(cmd);
                // Polls the volatile flag set by requestStop. An interrupt ends the wait through
                // the catch, and the finally still destroys the process.
                while (!stopped) {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                if (TextUtils.isEmpty(logDir)) {
                    logDir = ensureLogDir();
                }
            } else {
                // Only the unmount action reaches here, because the filter has just the two media
                // actions. Clearing logDir makes later dumps stop early until storage is mounted
                // again.
                logDir = null;
            }
        }
    }

}
