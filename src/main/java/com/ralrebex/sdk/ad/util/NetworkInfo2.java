package com.ralrebex.sdk.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi, IP, operator and package values for SystemInfo. Values that cannot be read give "" or an
 * empty list.
 */
class NetworkInfo2 {

    static String getWifiSsid(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    static String getWifiMac(Context context) {
        return getMac("wlan0");
    }

    /**
     * The MAC of a network interface as "aa:bb:cc:dd:ee:ff".
     */
    static String getMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address that is not loopback.
     */
    static String getLocalIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "";
    }

    static String getIpAddress(Context context) {
        return getLocalIp();
    }

    static List<ScanResult> getWifiScanResults(Context context) {
        try {
            List<ScanResult> results = getWifiManager(context).getScanResults();
            return results == null ? new ArrayList<ScanResult>() : results;
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    /**
     * [{ssid, bssid, level}] of the last Wi-Fi scan.
     */
    static JSONArray getScanResultsJson(Context context) {
        JSONArray array = new JSONArray();
        for (ScanResult result : getWifiScanResults(context)) {
            try {
                array.put(new JSONObject().put("ssid", result.SSID).put("bssid", result.BSSID).put("level", result.level));
            } catch (JSONException e) {
                // skipped
            }
        }
        return array;
    }

    static TreeSet<String> getPackageNames(Context context) {
        TreeSet<String> names = new TreeSet<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }

    static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }

    /**
     * Extra request values; "ip" is the device's address.
     */
    static Map<String, String> getExtraParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("ip", getIpAddress(context));
        return params;
    }

    static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
