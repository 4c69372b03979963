package com.ralredor.tvcore.ad;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads the app an ad leads to from its jump object:
 * {"apkName": package, "apkUrl", "apkMd5", "apkSize", "apkVersionCode"}. The apk is downloaded
 * under its md5. A missing jump or key gives null or 0.
 */
public class AdJumpHelper {

    public static String getPackageName(JSONObject jump) {
        return jump == null ? null : jump.getString("apkName");
    }

    public static String getDownloadUrl(JSONObject jump) {
        return jump == null ? null : jump.getString("apkUrl");
    }

    public static String getFileName(JSONObject jump) {
        return jump == null ? null : jump.getString("apkMd5");
    }

    public static long getFileSize(JSONObject jump) {
        return jump == null ? 0 : jump.getLongValue("apkSize");
    }

    public static long getApkVersionCode(JSONObject jump) {
        return jump == null ? 0 : jump.getLongValue("apkVersionCode");
    }
}
