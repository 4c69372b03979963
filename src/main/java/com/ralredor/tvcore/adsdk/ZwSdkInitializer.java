/*
 * Runs VspSDK setup only when the "open_zw" switch stored by AdSwitchFetcher is on, and only in
 * processes that isMainProcess accepts. Every entry point shares two static flags: initialized
 * latches the switch after the first read, and zwEnabled is cleared if an SDK call throws, which
 * also silences reportInit. Because of the latch, a switch fetched later in the same process takes
 * effect only at the next process start.
 */
package com.ralredor.tvcore.adsdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.util.AppManager;
import com.cyrevo.android.vsp.VspSDK;

public class ZwSdkInitializer {
    private static boolean initialized = false;
    private static boolean zwEnabled = false;

    public static void initWithContext(Context context) {
        if (!isMainProcess(context)) {
            return;
        }
        Logger.info("ZwSdk", "attachBaseContext");
        loadZwConfig(context);
        if (zwEnabled) {
            try {
                VspSDK.init(context);
                Logger.info("ZwSdk", "zw init");
            } catch (Exception e) {
                // A failed init also skips the initialize call in initWithApplication and the
                // report in reportInit.
                zwEnabled = false;
                Logger.errorWithThrowable("ZwSdk", "", e);
            }
        }
    }

    public static void initWithApplication(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        Logger.info("ZwSdk", "onCreate");
        loadZwConfig(application);
        if (zwEnabled) {
            try {
                VspSDK.initialize(application);
                Logger.info("ZwSdk", "zw initialize");
            } catch (Exception e) {
                zwEnabled = false;
                Logger.errorWithThrowable("ZwSdk", "", e);
            }
        }
    }

    public static void reportInit(Context context) {
        try {
            if (zwEnabled) {
                Logger.info("ZwSdk", "umeng track");
                String value = Build.VERSION.RELEASE;
                // Sends the OS release string under "zw_init", or "empty" when that string is
                // blank.
                UmengEventTracker.reportValueIfNotEmpty(context, "zw_init", TextUtils.isEmpty(value) ? "empty" : value);
            }
        } catch (Exception ignored) {
        }
    }

    private static void loadZwConfig(Context context) {
        try {
            // If isOpenZw throws, initialized stays false and zwEnabled keeps its prior value, so
            // the next call tries the read again.
            if (!initialized) {
                zwEnabled = AdSwitchFetcher.isOpenZw(context);
                initialized = true;
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean isMainProcess(Context context) {
        String process = AppManager.getCurrentProcessName(context);
        String packageName = context.getPackageName();
        boolean isMainProcess = false;
        // Accepts the package's own process, its ":vs" process, and any process whose suffix
        // starts with ":p" except exactly ":p2p". For package "a.b", "a.b:push" passes, while
        // "a.b:p2p" and "a.b:remote" do not. An empty process name fails.
        if (!TextUtils.isEmpty(process)) {
            if (process.equals(packageName)) {
                isMainProcess = true;
            } else if (process.equals(packageName + ":vs")) {
                isMainProcess = true;
            } else if (!process.equals(packageName + ":p2p") && process.startsWith(packageName + ":p")) {
                isMainProcess = true;
            }
        }
        return isMainProcess;
    }
}
