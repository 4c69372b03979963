/*
 * Sets up the crash-reporting and upgrade library and keeps two process-wide flags that callers
 * read and write through static accessors. init configures and starts the library. runWhenReady
 * waits for the checkDone flag, which changes only through setCheckDone, or for a five-second
 * limit, and then posts the callback through a shared Handler.
 */
package com.ralredor.tvcore.upgrade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.AppManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyController {

    private static boolean checkDone = false;

    private static boolean initDone = false;

    /**
     * Created when the class is initialized, so it posts to the looper of the thread that first
     * touches BuglyController.
     */
    private static Handler mainHandler = new Handler();

    public static boolean isCheckDone() {
        return checkDone;
    }

    public static void setCheckDone(boolean checkDone) {
        BuglyController.checkDone = checkDone;
    }

    public static boolean isInitDone() {
        return initDone;
    }

    public static void setInitDone(boolean initDone) {
        BuglyController.initDone = initDone;
    }

    public static void init(Context context, String appId, boolean isDebug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash data is uploaded only from the main process, and the market channel name is
        // reported as the app channel.
        strategy.setUploadProcess(AppManager.isMainProcess(context));
        strategy.setAppChannel(AppInfoHolder.getMarketChannelName());
        // Upgrade checks start automatically after a 200 ms delay; download on Wi-Fi, automatic
        // install and hotfixes are all switched off.
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        Beta.autoDownloadOnWifi = false;
        Beta.enableHotfix = false;
        Beta.autoInstallApk = false;
        Beta.initDelay = 200;
        Bugly.init(context.getApplicationContext(), appId, isDebug, strategy);
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * 最多等待 5 秒检查结束，然后在主线程回调
     */
    public static void runWhenReady(final ReadyCallback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls checkDone in a loop on a new thread without sleeping. The loop exits as
                // soon as the flag is true or after more than 5000 ms, so the callback runs
                // whether or not the check finished.
                final long startTime = System.currentTimeMillis();
                long curTime;
                do {
                    curTime = System.currentTimeMillis();
                    if (curTime - startTime <= 5000) {
                        if (isCheckDone()) {
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
                Log.i("BuglyController", "consume time: " + (System.currentTimeMillis() - startTime));
                // The callback is posted through mainHandler, and a null callback is skipped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                });
            }
        })).start();
    }
}
