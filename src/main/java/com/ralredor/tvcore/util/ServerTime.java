/*
 * Supplies a corrected clock by adding a stored offset, kept under "diff_server_time" in the
 * "spider_prefs" preferences, to the device time. initPrefs must run before the offset can be
 * read; until then it reads as absent and zero. In debug mode the offset is skipped.
 */
package com.ralredor.tvcore.util;

import android.content.Context;

public class ServerTime {

    private static PrefsHelper prefs;

    public static void initPrefs(Context context) {
        try {
            // Created only once, so later calls with a different context keep the first store; a
            // failure leaves prefs null.
            if (prefs == null) {
                prefs = new PrefsHelper(context, "spider_prefs");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 是否已保存与服务器的时间差
     */
    public static boolean hasServerTimeDiff() {
        if (prefs != null) {
            return prefs.contains("diff_server_time");
        } else {
            return false;
        }
    }

    /**
     * 获取时间误差
     */
    public static long getServerTimeDiff() {
        if (prefs != null) {
            return prefs.getLong("diff_server_time", 0);
        } else {
            return 0l;
        }
    }

    /**
     * 获取服务器时间，用来替换当前的错误时间
     */
    public static long getServerTime() {
        if (SystemInfo.isDebugMode()) {
            return System.currentTimeMillis();
        } else {
            // Example: offset 3000 and device time 1000000 give 1003000.
            return (getServerTimeDiff() + System.currentTimeMillis());
        }
    }
}
