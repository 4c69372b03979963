/*
 * Holds app identity values in static fields for the analytics code. init caches the version name
 * read from the PackageManager, then stores the app id and channel; the uid is set separately.
 * Each getter returns an empty string until its value has been set.
 */
package com.ralredor.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class AppInfo {
    private static String versionName = "";
    private static String appId = "";
    private static String uid = "";
    private static String channel = "";

    public static void initVersion(Context context){
        fetchVersionName(context);
    }

    public static void init(Context context, String appId, String channel){
        initVersion(context);
        AppInfo.appId = appId;
        AppInfo.channel = channel;
    }

    public static String getAppId(){
        return appId;
    }

    public static void setUid(String uid){
        AppInfo.uid = uid;
    }

    public static String getChannel(){
        return channel;
    }

    public static String getVersionName(){
        return versionName;
    }

    private static String fetchVersionName(Context context){
        if(context == null) return "";
        // The package lookup runs only while the cache is empty, so later calls reuse the first
        // result. A null context returns an empty string and leaves the cache alone, and a failed
        // lookup is logged and retried on the next call.
        if(versionName.equals("")){
            try{
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if(packageInfo!=null){
                    versionName = packageInfo.versionName;
                }
            }
            catch (Exception e){
                Logger.error("getAppVersion", e);
            }
        }
        return versionName;
    }
}
