/*
 * Holds the SDK-wide settings in a single lazily created instance, checks and stores them once
 * through init, and hands out splash ads. Each ad's requester is tracked so that releaseAds can
 * stop every ad still alive. init must run before createSplashAd or releaseAds, because adRefs is
 * only created there. Until then the getters return null or false. All checks run before any field
 * is set, so a KyException from init leaves the instance uninitialized and a later init can retry.
 */
package com.ralrebex.sdk.ad.api;

import android.app.ActivityManager;
import android.content.Context;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.log.RalrebexUtils;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.material.AdEventListener;
import com.ralrebex.sdk.ad.request.AdRequester;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.ui.factory.SplashCollectorFactory;
import com.ralrebex.sdk.api.exception.KyException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p/>
 * 这是该库的API。
 */
public class AdApi {
    private static final String TAG = "AdApi";
    private Context appContext;
    private String vendor;
    private String appKey;
    private boolean debugMode;
    /**
     * Set only by a successful init. Later init calls return early, so vendor, appKey and
     * debugMode keep their first values.
     */
    private boolean initialized;

    /**
     * Weak references let a requester be collected once the caller drops its ad, and the list does
     * not keep it alive.
     */
    private ArrayList<WeakReference<AdEventListener>> adRefs;

    @Keep
    public static AdApi getInstance() {
        return AdSdkApiInstance.INSTANCE;
    }

    public static void init(Context context,
                            String vendor,
                            String appKey,
                            String processName,
                            boolean debugMode) {
        LogUtil.debug(TAG, "init: " + vendor);

        AdApi adApi = getInstance();
        // A second init with different arguments is ignored, not applied.
        if (adApi.initialized) {
            LogUtil.debug(TAG, "It has been init.");
            return;
        }

        // The process is checked first, so the SDK initializes only in the named process, or in
        // the default process when processName is empty.
        checkProcess(context, processName);
        checkNotEmpty(vendor, "vendor");
        checkNotEmpty(appKey, "appKey");
        adApi.initialized = true;
        adApi.adRefs = new ArrayList<>();
        // The singleton keeps the application context, not the one passed in, so an Activity given
        // here is not held for the life of the process.
        adApi.appContext = context.getApplicationContext();
        adApi.vendor = vendor;
        adApi.appKey = appKey;
        adApi.debugMode = debugMode;

        RalrebexUtils.init();
        LogUtil.debug(TAG, "init finish...");
    }

    /**
     * An empty processName falls back to the package name, which is the default process. It is
     * compared with the name of the running process.
     */
    private static void checkProcess(Context context, String processName) {
        if (context == null) {
            throw new KyException("Context is null.");
        }

        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }

        // currentProcessName can return null, and equals(null) is false, so a failed lookup also
        // throws.
        if (!processName.equals(currentProcessName(context))) {
            throw new KyException("Current process is not in process: " + processName);
        }
    }

    /**
     * Finds this process's pid among the running app processes. It returns null if the service,
     * the list or a matching entry is missing.
     */
    private static String currentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    private static void checkNotEmpty(String str, String field) {
        if (TextUtils.isEmpty(str)) {
            throw new KyException(field + " is empty.");
        }
    }

    /**
     * 开机画面广告
     */
    @Keep
    public IAd createSplashAd(Context context) {
        LogUtil.debug(TAG, "createSplashAd...");
        AdRequester adRequester = new AdRequester();
        // The requester is tracked before the ad is returned, so releaseAds can reach it even if
        // the caller never opens the ad.
        adRefs.add(new WeakReference<>(adRequester));
        return new SplashCollectorFactory(context, AdSlot.SPLASH_AD, adRequester);
    }

    /**
     * @return ApplicationContext
     */
    public Context getContext() {
        return appContext;
    }

    public String getVendor() {
        return vendor;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 释放/停止所有未执行完毕的广告
     */
    public void releaseAds() {
        // Calls release on every requester still reachable, then forgets all of them. Ads created
        // later are tracked again.
        for (WeakReference<AdEventListener> ref : adRefs) {
            AdEventListener listener = ref.get();
            if (listener != null) {
                listener.release();
            }
        }
        adRefs.clear();
    }

    /**
     * INSTANCE is created when this holder class is first loaded, which is on the first
     * getInstance call. JVM class initialization makes that happen once, even across threads.
     */
    private static class AdSdkApiInstance {
        private static AdApi INSTANCE = new AdApi();
    }
}
