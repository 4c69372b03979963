package com.ralrebex.sdk.ad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralrebex.sdk.ad.download.StorageUtils;
import com.ralrebex.sdk.ad.log.Md5Util;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, screen, memory and storage values for SystemInfo. Values that cannot be read give "" or
 * 0.
 */
class DeviceInfo {

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getCpuInfo() {
        return Build.HARDWARE;
    }

    static String getScreenInfo() {
        return getScreenWidth() + "*" + getScreenHeight();
    }

    /**
     * The ethernet MAC as "aa:bb:cc:dd:ee:ff".
     */
    static String getMacAddress(Context context) {
        return NetworkInfo2.getMac("eth0");
    }

    static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getVendor() {
        return Build.MANUFACTURER;
    }

    static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    static String md5Of(String value) {
        return Md5Util.md5(value);
    }

    static String sha1Of(String value) {
        try {
            return Md5Util.toHex(MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    static int getDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    static long getTotalStorage(Context context) {
        return StorageUtils.getTotalStorage(context);
    }

    static long getAvailableStorage(Context context) {
        return StorageUtils.getAvailableStorage(context);
    }

    static long getUptime(Context context) {
        return SystemClock.elapsedRealtime();
    }

    static long getBootTime(Context context) {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * {width, height} of the whole display in pixels.
     */
    static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    static String getLocale() {
        return Locale.getDefault().toString();
    }

    static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
