/*
 * A static facade over three helpers. Each method forwards its arguments unchanged to DeviceInfo,
 * TaskInfo2 or NetworkInfo2 and returns the result as is. It keeps no state, caches nothing and
 * adds no checks. Any null handling, permission need or failure behaviour comes entirely from the
 * helper called, so a caller must check those helpers, not this class. Methods that take a Context
 * pass that same Context on.
 */
package com.ralrebex.sdk.ad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;

/**
 * 系统相关信息
 */
public class SystemInfo {
    /**
     * From here through getCountry, every call goes to DeviceInfo. Methods without a Context
     * parameter reach DeviceInfo with no arguments.
     */
    public static String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getCpuInfo() {
        return DeviceInfo.getCpuInfo();
    }

    public static String getScreenInfo() {
        return DeviceInfo.getScreenInfo();
    }

    public static String getMacAddress(Context context) {
        return DeviceInfo.getMacAddress(context);
    }

    public static String getNetworkType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    public static String getBrand() {
        return DeviceInfo.getBrand();
    }

    public static String getVendor() {
        return DeviceInfo.getVendor();
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    /**
     * The string is hashed by DeviceInfo. No null or empty check happens here, so the result for
     * null input depends on the helper. The same holds for sha1Of.
     */
    public static String md5Of(String value) {
        return DeviceInfo.md5Of(value);
    }

    public static int getScreenWidth() {
        return DeviceInfo.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DeviceInfo.getScreenHeight();
    }

    public static int getDpi() {
        return DeviceInfo.getDpi();
    }

    public static int getCpuCount() {
        return DeviceInfo.getCpuCount();
    }

    public static String sha1Of(String value) {
        return DeviceInfo.sha1Of(value);
    }

    public static long getTotalMemory(Context context) {
        return DeviceInfo.getTotalMemory(context);
    }

    public static long getAvailableMemory(Context context) {
        return DeviceInfo.getAvailableMemory(context);
    }

    public static long getTotalStorage(Context context) {
        return DeviceInfo.getTotalStorage(context);
    }

    public static long getAvailableStorage(Context context) {
        return DeviceInfo.getAvailableStorage(context);
    }

    public static long getUptime(Context context) {
        return DeviceInfo.getUptime(context);
    }

    public static long getBootTime(Context context) {
        return DeviceInfo.getBootTime(context);
    }

    /**
     * Returns DeviceInfo's array itself. Whether it matches getScreenWidth and getScreenHeight
     * depends on how DeviceInfo computes each of them.
     */
    public static int[] getScreenSize(Context context) {
        return DeviceInfo.getScreenSize(context);
    }

    public static String getLocale() {
        return DeviceInfo.getLocale();
    }

    public static String getTimeZone() {
        return DeviceInfo.getTimeZone();
    }

    public static String getCountry() {
        return DeviceInfo.getCountry();
    }

    /**
     * These four calls go to TaskInfo2. getTopTasks passes taskNum through untouched, so any bound
     * on it, or any handling of zero or a negative value, is TaskInfo2's.
     */
    public static JSONArray getInstalledApps(Context context) {
        return TaskInfo2.getInstalledApps(context);
    }

    public static JSONArray getTopTasks(Context context, int taskNum) {
        return TaskInfo2.getTopTasks(context, taskNum);
    }

    public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        return TaskInfo2.getTopTask(context);
    }

    public static int getRunningTaskCount(Context context) {
        return TaskInfo2.getRunningTaskCount(context);
    }

    /**
     * From here to the end, every call goes to NetworkInfo2, including the ones that are not
     * network queries.
     */
    public static String getWifiSsid(Context context) {
        return NetworkInfo2.getWifiSsid(context);
    }

    public static String getLocalIp() {
        return NetworkInfo2.getLocalIp();
    }

    public static String getWifiMac(Context context) {
        return NetworkInfo2.getWifiMac(context);
    }

    public static JSONArray getScanResultsJson(Context context) {
        return NetworkInfo2.getScanResultsJson(context);
    }

    /**
     * The result is a TreeSet, so names come back ordered and with no duplicates.
     */
    public static TreeSet<String> getPackageNames(Context context) {
        return NetworkInfo2.getPackageNames(context);
    }

    public static List<ScanResult> getWifiScanResults(Context context) {
        return NetworkInfo2.getWifiScanResults(context);
    }

    public static String getSimOperator(Context context) {
        return NetworkInfo2.getSimOperator(context);
    }

    public static String getNetworkOperator(Context context) {
        return NetworkInfo2.getNetworkOperator(context);
    }

    public static String getIpAddress(Context context) {
        return NetworkInfo2.getIpAddress(context);
    }

    public static Map<String, String> getExtraParams(Context context) {
        return NetworkInfo2.getExtraParams(context);
    }

    /**
     * Encoding is done by NetworkInfo2 without any device context. Null input is handled however
     * the helper handles it.
     */
    public static String encodeBase64(String value) {
        return NetworkInfo2.encodeBase64(value);
    }
}
