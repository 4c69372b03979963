/*
 * Gathers device and app facts once into static fields and turns them into a signed parameter map
 * for each ad request. init must run before buildRequestParams, which reads those fields and
 * indexes the resolution array; that array stays null until init sets it. The signature is an MD5
 * from Md5Util over the app key, then every parameter ordered by key, then the app key again.
 */
package com.ralrebex.sdk.ad.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.util.SystemInfo;
import com.ralrebex.sdk.ad.material.AdMaterialCache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class RalrebexUtils {
    public static final String CHARSET = "UTF-8";

    private static final String API_VERSION = "1.0.0";
    private static final String VENDOR_XIAOMI = "Xiaomi";

    /**
     * All of these are filled by init from the context AdApi holds; each stays null until then and
     * is not refreshed unless init runs again.
     */
    private static String packageName;
    private static String mac;
    private static String wifiMac;
    private static String model;
    private static int[] resolution;
    private static String ip;
    private static String sdkVersion;
    private static String osVersion;
    private static String vendor;
    private static String androidId;
    /**
     * Uses plain String order, so sign visits keys in the same sequence whatever order the HashMap
     * iterates in.
     */
    private static final Comparator<String> SORT_COMPARATOR = new Comparator<String>() {
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        };

    /**
     * Builds a new map on each call; request_id and timestamp change every time, so each request
     * carries its own signature. sign is added last because it hashes the entries already present,
     * so a key put after it would go unsigned.
     */
    public static HashMap<String, String> buildRequestParams(String appId, String placeId) {
        AdApi.getInstance().getContext();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg", packageName);
        params.put("request_id", UUID.randomUUID().toString());
        params.put("app_id", appId);
        params.put("place_id", placeId);
        params.put("mac", mac);
        params.put("w_mac", wifiMac);
        params.put("model", model);
        // A screen size of {1920, 1080} becomes "1920*1080".
        params.put("resolution", resolution[0] + "*" + resolution[1]);
        params.put("ip", ip);
        params.put("sdk_version", sdkVersion);
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("api_version", API_VERSION);
        params.put("os_version", osVersion);
        params.put("vendor", vendor);
        params.put("android_id", androidId);
        params.put("md5s", AdMaterialCache.getCachedNames());
        params.put("test", AdApi.getInstance().isDebugMode() ? "1" : "0");
        params.put("sign", sign(AdApi.getInstance().getAppKey(), params));

        LogUtil.info("RalrebexUtils", "getRequestAdParams = " + params);
        return params;
    }

    public static boolean isXiaomiDevice() {
        String model = Build.MODEL;
        String manufaturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        LogUtil.debug("RalrebexUtils", "model= " + model + ", manufacturer = " + manufaturer
            + ", brand = " + brand);
        // True when the model contains the fixed marker, or when the manufacturer or brand equals
        // the vendor constant ignoring case; a null manufacturer or brand simply fails to match.
        return (!TextUtils.isEmpty(model) && model.contains("MiTV"))
            || RalrebexUtils.VENDOR_XIAOMI.equalsIgnoreCase(manufaturer)
            || RalrebexUtils.VENDOR_XIAOMI.equalsIgnoreCase(brand);
    }


    /**
     * 生成请求参数签名
     */
    public static String sign(String appKey, HashMap<String, String> params) {
        // Hashes appKey, then each key directly followed by its value in ascending key order, then
        // appKey again, with no separators; key K with {b=2, a=1} hashes "Ka1b2K". A null value is
        // appended as the text "null".
        String md5 = null;
        StringBuilder sb = new StringBuilder();
        sb.append(appKey);

        Map<String, String> treeMap = new TreeMap<String, String>(SORT_COMPARATOR);

        Set<Map.Entry<String, String>> entries = params.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            treeMap.put(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }

        sb.append(appKey);
        md5 = Md5Util.md5(sb.toString());

        return md5;
    }


    /**
     * Throws if AdApi holds no context yet. sdkVersion is the API level as text, for example "28".
     */
    public static void init() {
        Context context = AdApi.getInstance().getContext();

        packageName = context.getPackageName();
        mac = SystemInfo.getMacAddress(context);
        wifiMac = SystemInfo.getWifiMac(context);
        model = SystemInfo.getDeviceModel();
        resolution = SystemInfo.getScreenSize(context);
        Map<String, String> paramsMap = SystemInfo.getExtraParams(context);
        ip = paramsMap.get("ip");
        sdkVersion = Build.VERSION.SDK_INT + "";
        osVersion = SystemInfo.getOsVersion();
        vendor = SystemInfo.getVendor();
        androidId = SystemInfo.getAndroidId(context);
    }
}
