/*
 * Keeps process-wide app identity in static fields. init fills the key, id, version and flavor at
 * startup, and each getter returns the stored value, so calls made before init see empty strings
 * and zero. init also sets up ServerTime's preferences. Debug mode has its own setter, and the
 * market channel is fetched on demand from InstallInfo.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.config.InstallInfo;

public class AppInfoHolder {

    private static String marketChannel = "";
    private static String appVersionName = "";
    private static int appVersionCode = 0;
    private static String appKey = "";
    private static String appId = "";
    private static boolean debugMode = false;
    private static String appFlavor = "";

    public static void init(Context context, String appKey, String appId,
                            String appVersionName, int appVersionCode, String appFlavor) {
        ServerTime.initPrefs(context);
        AppInfoHolder.appKey = appKey;
        AppInfoHolder.appId = appId;
        AppInfoHolder.appVersionName = appVersionName;
        AppInfoHolder.appVersionCode = appVersionCode;
        AppInfoHolder.appFlavor = appFlavor;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppFlavor() {
        return appFlavor;
    }

    public static String getMarketChannelName() {
        // Lazily loaded and cached once non-empty
        if (TextUtils.isEmpty(marketChannel))
            marketChannel = InstallInfo.getInstance().getMarketChannel();
        return marketChannel;
    }

    /**
     * init never touches this flag, so it stays false until this setter runs.
     */
    public static void setDebugMode(boolean debugMode) {
        AppInfoHolder.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
