/*
 * Helpers for the analytics code. md5 turns a string into a lowercase hexadecimal MD5 digest.
 * isMainProcess compares the package name with the name of the running process whose pid matches
 * the current one, as found by getProcessName.
 */
package com.ralredor.analytics;

import android.app.ActivityManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

class AnalyticsUtils {

    public static String md5(String str) {
        byte[] digest;
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            digest = messageDigest.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return result;
        }
        // Each digest byte becomes two hex digits, and Integer.toHexString drops the leading zero
        // for values below 0x10, so one is added here; e.g. 0x0a gives "0a" rather than "a".
        StringBuilder hashString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            if ((b & 0xFF) < 0x10) {
                hashString.append("0");
            }
            hashString.append(Integer.toHexString(b & 0xFF));
        }
        result = hashString.toString();
        return result;
    }

    /**
     * Returns false when the process name can't be found, because getProcessName then returns an
     * empty string.
     */
    public static boolean isMainProcess(Context context) {
        String pkgName = context.getPackageName();
        String processName = getProcessName(context);
        return pkgName.equals(processName);
    }

    public static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == myPid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return "";
    }
}
