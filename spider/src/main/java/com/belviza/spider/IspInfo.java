package com.belviza.spider;

import android.content.Context;

/**
 * What the IP lookup found out. The server time offset is also kept in the "spider_prefs"
 * preferences under "diff_server_time", where the app's ServerTime reads it.
 */
class IspInfo {
    private static String ip = "";
    private static String regionId = "";
    private static String ispId = "";
    private static String isp = "";
    private static long timeOffset;
    private static boolean hasTimeOffset = false;

    static String getIp() {
        return ip;
    }

    static void setIp(String ip) {
        IspInfo.ip = ip;
    }

    static String getRegionId() {
        return regionId;
    }

    static void setRegionId(String regionId) {
        IspInfo.regionId = regionId;
    }

    static String getIspId() {
        return ispId;
    }

    static void setIspId(String ispId) {
        IspInfo.ispId = ispId;
    }

    static String getIsp() {
        return isp;
    }

    static void setIsp(String isp) {
        IspInfo.isp = isp;
    }

    static boolean hasTimeOffset() {
        return hasTimeOffset;
    }

    static long getTimeOffset() {
        return timeOffset;
    }

    static void setTimeOffset(long offset) {
        timeOffset = offset;
        hasTimeOffset = true;
        Context context = SpiderAgent.getContext();
        if (context != null) {
            context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).edit()
                    .putLong("diff_server_time", offset).apply();
        }
    }
}
