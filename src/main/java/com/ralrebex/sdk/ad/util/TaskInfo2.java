package com.ralrebex.sdk.ad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * Installed apps and running tasks for SystemInfo.
 */
class TaskInfo2 {

    /**
     * Package names of the installed apps.
     */
    static JSONArray getInstalledApps(Context context) {
        JSONArray apps = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.put(info.packageName);
        }
        return apps;
    }

    /**
     * Package names of the top taskNum tasks, the front one first.
     */
    static JSONArray getTopTasks(Context context, int taskNum) {
        JSONArray tasks = new JSONArray();
        for (ActivityManager.RunningTaskInfo info : getRunningTasks(context, taskNum)) {
            if (info.topActivity != null) {
                tasks.put(info.topActivity.getPackageName());
            }
        }
        return tasks;
    }

    /**
     * The front task, or null.
     */
    static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context, 1);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    static int getRunningTaskCount(Context context) {
        return getRunningTasks(context, Integer.MAX_VALUE).size();
    }

    private static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context, int max) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(max);
    }
}
