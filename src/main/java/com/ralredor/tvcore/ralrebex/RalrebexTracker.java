/*
 * Static wrapper around the analytics SDK: init runs SdkApi.init at most once, and the event
 * methods log and forward the live-TV channel name or the leave event to EventApi. Every call
 * catches and logs its own exceptions, so callers never see SDK failures.
 */
package com.ralredor.tvcore.ralrebex;

import android.content.Context;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralrebex.sdk.SdkApi;
import com.ralrebex.sdk.live.EventApi;

public class RalrebexTracker {

    /**
     * Set only after SdkApi.init returns, so a failed init can be tried again. shutDown leaves it
     * true, so a later init does not call SdkApi.init again.
     */
    private static boolean initialized = false;

    public static void init(Context application) {
        Logger.info("RalrebexTracker", "init");
        if (!initialized) {
            try {
                //初始化
                String appSecret = "YOUR_RALREBEX_APP_KEY";
                String publicKey = "YOUR_RALREBEX_PUBLIC_KEY";
                // The SDK's debug flag follows SystemInfo.isDebugMode.
                SdkApi.init(application, appSecret, publicKey, SystemInfo.isDebugMode());
                initialized = true;
            } catch (Exception e) {
                Logger.errorWithThrowable("RalrebexTracker", "", e);
            }
        }
    }

    /**
     * Makes the same EventApi call as changeTv; only the log text differs.
     */
    public static void enterLiveTV(String name) {
        try {
            Logger.info("RalrebexTracker", "enterLiveTV:" + name);
            EventApi.getInstance().setCurrentTVName(name);
        } catch (Exception e) {
            Logger.errorWithThrowable("RalrebexTracker", "", e);
        }
    }

    public static void changeTv(String name) {
        try {
            Logger.info("RalrebexTracker", "changeTv:" + name);
            EventApi.getInstance().setCurrentTVName(name);
        } catch (Exception e) {
            Logger.errorWithThrowable("RalrebexTracker", "", e);
        }
    }

    public static void leaveLiveTV() {
        Logger.info("RalrebexTracker", "leaveLiveTV");
        try {
            EventApi.getInstance().leaveLiveTV();
        } catch (Exception e) {
            Logger.errorWithThrowable("RalrebexTracker", "", e);
        }
    }

    public static void shutDown() {
        Logger.info("RalrebexTracker", "shutDown");
        try {
            // Releases the SDK without resetting the initialized flag.
            SdkApi.release();
        } catch (Exception e) {
            Logger.errorWithThrowable("RalrebexTracker", "", e);
        }
    }
}
