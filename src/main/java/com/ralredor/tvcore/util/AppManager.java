/*
 * Wraps PackageManager and ActivityManager queries to install, launch and inspect apps and to name
 * the current process. Lookups by package name share getPackageInfo, which turns any failure into
 * null, so version and install checks fall back to -1 and false. The foreground check reads the
 * running task list and compares its top package with AppInfoHolder's app key. It returns the
 * public fallbackResult when that package cannot be read. The process checks compare the process
 * name found for the own pid with the package name.
 */
package com.ralredor.tvcore.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;

import java.io.File;
import java.util.List;

public class AppManager {
    private static final String TAG = "AppManager";

    public static boolean fallbackResult = false;

    /*** 获取Packages信息列表 */
    public static final List<PackageInfo> getInstalledPackages2(Context context) {
        // Flags 0 asks only for basic PackageInfo, with no activities, permissions or signatures.
        PackageManager pm = context.getPackageManager();
        return pm.getInstalledPackages(0);
    }

    /*** 安装应用 */
    public static void installApk(Context context, File apkFile) {
        // Null arguments or a missing file make this a silent no-op.
        if (apkFile == null || context == null) return;
        if (!apkFile.exists()) return;

        // The file is opened through a file URI by the package installer, which runs in another
        // process, so it is made readable and executable by all users.
        apkFile.setReadable(true, false);
        apkFile.setExecutable(true, false);

        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context such as an application or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /*** 启动应用 */
    public static void launchApp(Context context, String appPackageName) {
        if (context == null || TextUtils.isEmpty(appPackageName)) return;

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        // getLaunchIntentForPackage gives null when the package has no launcher activity or is not
        // installed, and then nothing starts.
        if (intent == null) return;
        context.startActivity(intent);
    }

    /*** 启动应用 */
    public static void launchAppWithExtras(Context context, String appPackageName, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(appPackageName)) return;

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        if (intent == null) return;
        // The bundle's entries are merged into the launch intent's extras.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /*** 获取应用【版本Code】，根据包名 */
    public static int getAppVersionCode(Context context, String appPackageName) {
        // -1 covers both bad arguments and packages that are not installed.
        if (context == null || TextUtils.isEmpty(appPackageName)) return -1;

        int appVersionCode = -1;
        PackageInfo info = getPackageInfo(context, appPackageName);
        if (info != null)
            appVersionCode = info.versionCode;
        return appVersionCode;
    }

    /*** 获取【应用信息】，根据包名 */
    private static PackageInfo getPackageInfo(Context context, String appPackageName) {
        // Any exception, such as NameNotFoundException for an unknown package, is swallowed and
        // yields null.
        if (context == null || TextUtils.isEmpty(appPackageName)) return null;

        PackageInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            info = packageManager.getPackageInfo(appPackageName, 0);
        } catch (Exception ignored) {
        }
        return info;
    }

    /*** 判断app是否安装 */
    public static boolean isAppInstalled(Context context, String appPackageName) {
        if (context == null || TextUtils.isEmpty(appPackageName)) return false;

        return getPackageInfo(context, appPackageName) != null;
    }

    /*** 判断我们的appKey 是否处于前台 */
    public static boolean isTopAppForeground(Context context) {
        // fallbackResult is false by default, but it is public and writable, and it answers
        // whenever the top component cannot be found.
        if (context == null) return fallbackResult;
        ComponentName componentName = getTopComponent(context);
        if (componentName == null) {
            Logger.info(TAG, "Top componentName is null");
            return fallbackResult;
        }
        Logger.info(TAG, "Component package name : " + componentName.getPackageName());
        // The app key is compared as a package name, so this is true only when the front activity
        // belongs to that package.
        return componentName.getPackageName().equals(AppInfoHolder.getAppKey());
    }

    private static ComponentName getTopComponent(Context context) {
        ComponentName componentName = null;
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasks =
                    activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() != 0) {
                componentName = tasks.get(0).topActivity;
            }
        } catch (Exception e) {
            // Exceptions such as a security refusal are logged and become null.
            Logger.errorWithThrowable(TAG, "", e);
            componentName = null;
        }
        return componentName;
    }

    /*** 是否在主进程 */
    public static boolean isMainProcess(Context context) {
        // The main process is named exactly after the package. If the name lookup fails, its empty
        // result never matches, so this returns false.
        String currentPackageName = context.getPackageName();
        String currentProcessName = getCurrentProcessName(context);
        return currentPackageName.equals(currentProcessName);
    }

    public static boolean isHotProcess(Context context) {
        String currentPackageName = context.getPackageName();
        String currentProcessName = getCurrentProcessName(context);
        // Matches only the secondary process whose name is the package name followed by the ':hot'
        // suffix.
        return (currentPackageName + ":hot").equals(currentProcessName);
    }

    /*** 获取当前进程名 */
    public static String getCurrentProcessName(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            // The own pid is matched against the running process list. No match, a null list or
            // any exception gives the empty string.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /*** 获取【前台应用】 */
    public static String getTopAppLabel(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTasks =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2);
        // A null task list returns null, while a list with no usable task returns the empty
        // string.
        if (runningTasks == null) {
            Logger.debug(TAG, "Task information is null.");
            return null;
        }

        // The name is overwritten on each qualifying task, so when two tasks qualify the later one
        // in the list wins.
        String appName = "";
        for (ActivityManager.RunningTaskInfo info : runningTasks) {
            ComponentName componentName = info.baseActivity;
            if (componentName == null) continue;
            if (componentName.getPackageName() == null) continue;
            if (componentName.getPackageName()
                    .equals(context.getPackageName())) continue;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA);
                appName = pm.getApplicationLabel(ai).toString();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
                // A failed label lookup falls through to the package-name fallback below.
                appName = null;
            }
            // A blank label also falls back to the package name.
            if (TextUtils.isEmpty(appName))
                appName = componentName.getPackageName();
        }

        return appName;
    }
}
