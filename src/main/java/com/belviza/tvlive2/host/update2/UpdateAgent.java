/*
 * Decides whether and when to offer the user an app upgrade. checkUpdate queues a request whose
 * response is parsed into update info for the caller's callback. needUpgrade judges that info, and
 * postponeUpgrade records a deferral that needUpgrade later reads. The two share state only
 * through the preference keys next_version_name and remind_upgrade_time, so a prompt is suppressed
 * only after postponeUpgrade has stored them.
 */
package com.belviza.tvlive2.host.update2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.belviza.net.Request;
import com.belviza.net.RequestCallback;
import com.belviza.net.RequestQueue;
import com.belviza.tvlive2.host.base.PrefStore;
import com.belviza.tvlive2.host.base.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 升级
 */
public class UpdateAgent {
    /**
     * 检测是否有新版本
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void checkUpdate(Context context, RequestCallback callback) {
        // The parser turns the response into update info before the callback sees it, and the
        // device's HTTP headers go with the request.
        Request request = new Request.Builder(context)
                .setResponseParser(new UpdateResponseParser(context))
                .setUrl("http://api.provider.example/api/update/new_version")
                .setHeaders(SystemUtils.getHttpHeaders(context))
                .build();
        RequestQueue requestQueue = new RequestQueue(context);
        requestQueue.add(request, callback);
    }

    /**
     * 是否需要升级
     *
     * @param context 上下文
     * @param info    升级信息
     * @return true 需要升级, 否则false
     */
    public static boolean needUpgrade(Context context, AppUpdateInfo info) {
        boolean result;
        if (info.isForceUpgrade()) {
            //强制升级
            result = true;
        } else {
            // A non-forced update is offered only at level 90 or above and with an http or https
            // download URL; anything else gives false.
            if (info.getUpdateLevel() >= 90 && URLUtil.isNetworkUrl(info.getDownloadUrl())) {
                PrefStore store = new PrefStore(context);
                String nextVersion = store.getString("next_version_name").trim();
                String versionName = info.getVersionName().trim();
                // A version other than the one last postponed is offered at once: a stored 2.1 and
                // an offered 2.2 give true.
                if (!TextUtils.isEmpty(versionName) && !TextUtils.equals(info.getVersionName(), nextVersion)) {
                    result = true;
                } else {
                    // For the postponed version, wait for the stored reminder time; with nothing
                    // stored or an unparsable value, time stays 0 and the check passes.
                    String updateTime = store.getStringOrDefault("remind_upgrade_time", "");
                    long time = 0;
                    try {
                        if (!TextUtils.isEmpty(updateTime)) {
                            time = Long.parseLong(updateTime);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(UpdateAgent.class.getSimpleName(), "", e);
                    }
                    result = System.currentTimeMillis() > time;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 暂不升级
     *
     * @param context     上下文
     * @param nextVersion 用户暂不升级的版本号
     */
    public static void postponeUpgrade(Context context, String nextVersion) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 7);
        long time = 0;
        try {
            // Formatting and reparsing with a date-only pattern drops the time of day, so a call
            // at 15:30 yields local midnight seven days later.
            time = df.parse(df.format(date.getTime())).getTime();
        } catch (ParseException e) {
            Log.e(UpdateAgent.class.getSimpleName(), "", e);
        }

        PrefStore store = new PrefStore(context);
        // If parsing failed, nothing is saved and the version is not postponed.
        if (time > 0) {
            store.putString("remind_upgrade_time", "" + time);
            store.putString("next_version_name", nextVersion);
        }
    }
}
