package com.ralredor.newlive.console.server.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralredor.c.plugin.PluginManager;

/**
 * Network type of the device, and the ISP and area the plugin resolved.
 */
class NetworkProbe {

    /**
     * Type of the active network: ETHERNET, WIFI, MOBILE or the type's own name; "NONE" without one.
     */
    public static String getNetType(Context context) {
        if (context == null) {
            return "NA";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName();
        }
    }

    /**
     * @return {isp, address}: the plugin's ISP id and geo, empty until the plugin has started
     */
    public static String[] getIspAndAddress() {
        return new String[]{PluginManager.getISPId(), PluginManager.getGeo()};
    }
}
