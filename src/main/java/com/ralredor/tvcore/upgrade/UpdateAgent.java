/*
 * Decides whether the app should update by combining two sources: the upgrade library's own result
 * and the app's update server. checkUpdate clears the shared static state and starts both lookups.
 * Each completion records its result, marks its side ready and calls dispatchResult only if the
 * other side is already ready, so the result is dispatched when the later of the two arrives. The
 * remaining methods pick an app-market route for an update, open that market's detail page and
 * keep a seven-day reminder postponement in preferences, which the response parser consults.
 */
package com.ralredor.tvcore.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ralredor.http.HttpClient;
import com.ralredor.http.HttpRequest;
import com.ralredor.http.HttpResult;
import com.ralredor.http.RequestCallback;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.tracking.UmengEventReporter;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.HttpUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * description ：升级代理对象
 */
public class UpdateAgent {

    /**
     * Static state shared by every check. Each checkUpdate overwrites it, so overlapping checks
     * read and write the same fields.
     */
    private static boolean buglyReady = false;
    private static boolean serverReady = false;
    private static UpgradeInfo buglyUpgradeInfo;
    private static AppUpdateInfo serverUpdateInfo;

    public static void checkUpdate(final Context context, final boolean manual, final UpdateCallback callback) {
        reset();
        BuglyController.runWhenReady(new BuglyController.ReadyCallback() {
            @Override
            public void onReady() {
                // Runs after BuglyController stops waiting, at most about five seconds later. A
                // null value counts as no library-side update in dispatchResult.
                buglyUpgradeInfo = Beta.getUpgradeInfo();
                buglyReady = true;
                if (serverReady) {
                    dispatchResult(callback);
                }
            }
        });

        requestUpdateInfo(context, new RequestCallback() {
            @Override
            public void onError(Throwable e) {
                // A failed request is reported and counts as ready with no server info, so the
                // library result alone decides.
                UmengEventReporter.reportUpdateApp(context, UmengEventReporter.describeError(e));
                serverReady = true;
                if (buglyReady) {
                    dispatchResult(callback);
                }
            }

            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null) {
                    UmengEventReporter.reportUpdateApp(context, "update info is null");
                } else {
                    // A result of any other type leaves serverUpdateInfo null. Parsed info is kept
                    // even when its hasUpdate is false, because dispatchResult does not check
                    // hasUpdate.
                    if (httpResult instanceof AppUpdateInfo) {
                        serverUpdateInfo = (AppUpdateInfo) httpResult;
                    }
                }
                serverReady = true;
                if (buglyReady) {
                    dispatchResult(callback);
                }
            }
        }, manual);
    }

    private static void reset() {
        buglyUpgradeInfo = null;
        serverUpdateInfo = null;
        buglyReady = false;
        serverReady = false;
    }

    private static void dispatchResult(UpdateCallback callback) {
        // If both are null, onNoUpdate is called; if only one is present, it is passed on; if both
        // are present, the higher versionCode wins and ties go to the library. Example: library
        // 120 and server 118 gives the library info, while 118 against 120 gives the server info.
        if (buglyUpgradeInfo == null && serverUpdateInfo == null) {
            //暂无更新
            if (callback != null) {
                callback.onNoUpdate();
            }
        } else if (buglyUpgradeInfo != null) {
            if (serverUpdateInfo != null) {
                int buglyVersionCode = buglyUpgradeInfo.versionCode;
                int serverVersionCode = serverUpdateInfo.getVersionCode();
                Log.i("BuglyController", "bugly version: " + buglyVersionCode +
                        ", server version: " + serverVersionCode);
                if (buglyVersionCode >= serverVersionCode) {
                    if (callback != null) {
                        callback.onUpdate(buglyUpgradeInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdate(serverUpdateInfo);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onUpdate(buglyUpgradeInfo);
                }
            }
        } else {
            if (callback != null) {
                callback.onUpdate(serverUpdateInfo);
            }
        }
    }

    public static void requestUpdateInfo(Context context, RequestCallback callback, boolean isClick) {
        String url = ApiConfig.getInstance().getApkUpdateUrl();
        // Manual checks append check=1 as a query string to the configured update URL.
        if(isClick) {
            url += "?check=1";
        }
        // UpgradeResponseParser turns the body into an AppUpdateInfo before the RequestCallback
        // receives it.
        HttpRequest request = new HttpRequest.Builder(context)
                .setCallback(new UpgradeResponseParser(context))
                .setUrl(url)
                .setHeaders(HttpUtils.buildCommonHeaders(context))
                .build();
        HttpClient client = new HttpClient(context);
        client.execute(request, callback);
    }

    public static boolean shouldUpdate(Context context, AppUpdateInfo updateInfo) {
        // True when either market route applies; false means neither market route can take this
        // update.
        if (isDalsariaMarketUpdate(context, updateInfo)) {
            return true;
        }
        if (isShafaMarketUpdate(context, updateInfo)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是当贝更新
     */
    public static boolean isDalsariaMarketUpdate(Context context, AppUpdateInfo updateInfo) {
        // Needs the server's market-update flag, a usable market and a non-empty market URL to
        // hand to openDalsariaDetail.
        return updateInfo.isMarketUpdate() &&
                hasDalsariaMarket(context) &&
                !TextUtils.isEmpty(updateInfo.getDalsariaMarketUrl());
    }

    public static boolean isShafaMarketUpdate(Context context, AppUpdateInfo updateInfo) {
        // No URL is needed on this route, because openShafaDetail passes only this app's package
        // name.
        return updateInfo.isMarketUpdate() && hasShafaMarket(context);
    }

    /**
     * 判断是否有当贝市场
     */
    public static boolean hasDalsariaMarket(Context context) {
        // The market counts only in the matching channel build, when its package is installed and
        // it resolves the same detail action that openDalsariaDetail sends.
        if (!"dalsaria".equals(AppInfoHolder.getMarketChannelName())) {
            return false;
        }
        if (!AppManager.isAppInstalled(context, "com.dangbeimarket")) {
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage("com.dangbeimarket");
        intent.setAction("com.dangbeimarket.action.act.detail");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有沙发管家
     */
    public static boolean hasShafaMarket(Context context) {
        // The same three checks as hasDalsariaMarket, except that resolution is tested against the
        // explicit detail Activity that openShafaDetail starts.
        if (!"shafa".equals(AppInfoHolder.getMarketChannelName())) {
            return false;
        }
        if (!AppManager.isAppInstalled(context, "com.shafa.market")) {
            return false;
        }
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.shafa.market",
                "com.shafa.market.modules.detail.AppDetailAct");
        intent.setComponent(cn);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && activities.size() > 0;
    }

    /**
     * 跳转当贝市场应用详情页
     */
    public static void openDalsariaDetail(Context context, String url) {
        Intent intent = new Intent();
        intent.setPackage("com.dangbeimarket");
        intent.setAction("com.dangbeimarket.action.act.detail");
        intent.putExtra("url", url);
        intent.putExtra("transfer", context.getPackageName());
        // NEW_TASK lets the Activity start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openShafaDetail(Context context) {
        ComponentName cn = new ComponentName("com.shafa.market",
                "com.shafa.market.modules.detail.AppDetailAct");
        Intent intent = new Intent();
        intent.putExtra("pkg", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * 判断是否需要更新提醒
     */
    public static boolean needRemind(Context context, AppUpdateInfo updateInfo) {
        // Order of checks: a forced update always reminds; a non-network URL never does; a
        // non-empty version other than the postponed one reminds; otherwise reminders resume once
        // the stored postpone time has passed. A missing or unparsable time leaves millis at 0,
        // which has always passed.
        if (updateInfo.isForceUpdate()) {
            return true;
        }
        if (!URLUtil.isNetworkUrl(updateInfo.getUrl())) {
            return false;
        }
        PrefsHelper prefsHelper = new PrefsHelper(context);
        String version = prefsHelper.getString("next_version_name").trim();
        if (!TextUtils.isEmpty(updateInfo.getVersion().trim()) && !TextUtils.equals(updateInfo.getVersion(), version)) {
            return true;
        }
        String remindTime = prefsHelper.getStringOrDefault("remind_upgrade_time", "");
        long millis = 0;
        try {
            if (!TextUtils.isEmpty(remindTime)) {
                millis = Long.parseLong(remindTime);
            }
        } catch (NumberFormatException e) {
            Log.e("UpdateAgent", "", e);
        }
        return System.currentTimeMillis() > millis;
    }

    public static void remindLater(Context context, String version) {
        long millis = 0;
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so a call at 15:30
        // stores local midnight at the start of the day seven days ahead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        try {
            millis = dateFormat.parse(dateFormat.format(calendar.getTime())).getTime();
        } catch (ParseException e) {
            Log.e("UpdateAgent", "", e);
        }
        PrefsHelper prefsHelper = new PrefsHelper(context);
        // Nothing is saved if parsing failed, which keeps the earlier values. Time and version are
        // written together, so needRemind checks the version against the same postponement.
        if (millis > 0) {
            prefsHelper.putString("remind_upgrade_time", millis + "");
            prefsHelper.putString("next_version_name", version);
        }
    }
}
