/*
 * Gathers device facts for analytics: build properties, a caller-supplied uuid, the network type,
 * and a server clock offset plus a geo value. A background request writes the offset and geo into
 * the prefs_device store. getServerTime and getGeo read them back, so they reflect the last
 * successful sync.
 */
package com.ralredor.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONObject;

class DeviceInfo {
    private static String uuid = "";

    public static String getBrand(){
        return Build.BRAND;
    }
    public static String getModel(){
        return Build.MODEL;
    }
    public static String getUuid(){return uuid;}

    public static void setUuid(String uuid){
        DeviceInfo.uuid = uuid;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static void syncServerTime(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try{
                    // Both timeouts are 2000 ms. Any network or JSON failure, including a missing
                    // geo or curtime key, is only logged and leaves the stored values untouched.
                    String body = HttpRequest.get("http://api.stats.example/ipInfo").setConnectTimeout(2000).setReadTimeout(2000).getBodyAsString();
                    JSONObject jsonObj = new JSONObject(body);
                    String geo = jsonObj.getString("geo");
                    // curtime is read as seconds and scaled to milliseconds. A server value of
                    // 1,700,000 against a local clock of 1,699,999,400 ms stores an offset of 600
                    // ms.
                    long diffTime = jsonObj.getLong("curtime") * 1000 - System.currentTimeMillis();
                    MmkvStore store = new MmkvStore("prefs_device");
                    store.put("geo", geo);
                    store.put("diff_time", diffTime);
                }
                catch (Exception e){
                    Logger.error("syncTimeAndGeo", e);
                }
            }
        };

        thread.start();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only with an active network that reports itself available.
        return !(info == null || !info.isAvailable());
    }

    // 0-not available or unknown, 1-ethernet, 2-wifi, 3-mobile
    public static int getNetworkType(Context context){
        if(context == null) return 0;
        ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectManager.getActiveNetworkInfo();
        if(activeNetwork == null) return 0;
        if(!activeNetwork.isAvailable()) return 0;
        // Any other connection type, for example Bluetooth, falls through to 0.
        if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET){
            return 1;
        }
        else if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
            return 2;
        }
        else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
            return 3;
        }
        return 0;
    }

    public static String getGeo(){
        MmkvStore store = new MmkvStore("prefs_device");
        return store.get("geo");
    }

    public static long getServerTime(){
        MmkvStore store = new MmkvStore("prefs_device");
        // With the 600 ms offset above, a local reading of 2,000 ms returns 2,600 ms.
        return System.currentTimeMillis() + store.getLong("diff_time");
    }
}
