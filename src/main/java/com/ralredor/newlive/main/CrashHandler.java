/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler that
 * was set before. Each crash is appended to a log file. For crashes on the thread named "OkHttp
 * Dispatcher", the exception is only logged and is not passed on. For all other threads, the
 * stack-trace text is matched to lower a Glide cache setting or to drop two saved preference keys,
 * and then the crash goes to the previous handler.
 */
package com.ralredor.newlive.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.newlive.console.server.handler.LogHandler;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.util.PrefsHelper;

import java.io.File;
import java.io.FileWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * A null context leaves the handler uninstalled. Calling init while this instance is already
     * the default does not register it a second time.
     */
    public void init(Context context) {
        if (context != null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultHandler != this) {
                Thread.setDefaultUncaughtExceptionHandler(this);

            }
        }
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Every crash is appended to the crash log that the console serves at /api/log/crash.log.
        try {
            File logFile = LogHandler.getLogFile(this.context);
            // Creates the log directory if it is missing. The writer opens in append mode, so
            // earlier crash entries are kept.
            logFile.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(logFile, true);
            try {
                writer.write(getStackTraceText(ex));
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // A failed write is only logged, so the crash is still handled below.
            Log.e("CrashHandler", "Could not write crash log", e);
        }
        if ("OkHttp Dispatcher".equals(thread.getName())) {
            Log.e("CrashHandler", thread.getName(), ex);
        } else {
            String stackTrace = this.getStackTraceText(ex);
            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains("OutOfMemoryError") && stackTrace.contains("com.bumptech.glide")) {
                GlobalSwitchConfig.getInstance(this.context).updateGlideMemoryCacheCut();
            }

            if (!TextUtils.isEmpty(stackTrace) && stackTrace.contains("NullPointerException") && stackTrace.contains("android.view.SurfaceView.updateWindow")) {
                PrefsHelper prefsHelper = new PrefsHelper(this.context, "CONFIG", 4);
                prefsHelper.removeKey("CHANNEL_HASHCODE");
                prefsHelper.removeKey("last_category");
            }

            this.defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getStackTraceText(Throwable throwable) {
        // Uses the throwable's own stack trace, and falls back to its cause's trace when that text
        // is empty. Returns an empty string for a null throwable or when both traces are empty.
        return throwable == null ? "" : (!TextUtils.isEmpty(Log.getStackTraceString(throwable)) ? Log.getStackTraceString(throwable) : (throwable.getCause() != null && !TextUtils.isEmpty(Log.getStackTraceString(throwable.getCause())) ? Log.getStackTraceString(throwable.getCause()) : ""));
    }
}
