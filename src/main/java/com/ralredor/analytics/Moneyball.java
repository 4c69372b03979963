/*
 * Public entry point of the analytics code. init sets up MMKV storage, starts the server time sync
 * only in the main process, then records identity values, prepares the event reporter and hooks
 * activity lifecycle callbacks. Events are built as JSON stamped with server time and handed to
 * the reporter.
 */
package com.ralredor.analytics;

import android.app.Application;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.Map;

public class Moneyball {

    /**
     * @param context 不可为null
     * @param appId app id
     * @param channel 渠道
     */
    public static void init(Application context, String uuid, String appId, String channel){
        // MMKV must be initialized before any of its stores are used, so this call stays first.
        MMKV.initialize(context);
        if(AnalyticsUtils.isMainProcess(context)){
            DeviceInfo.syncServerTime();
        }
        DeviceInfo.setUuid(uuid);
        AppInfo.init(context, appId, channel);
        EventReporter.getInstance().init(context);
        context.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    /**
     * 设置调试模式
     * @param debugable 在调试模式下，sdk会在logcat输出log
     */
    public static void setDebugable(boolean debugable){
        if(debugable){
            // Debug mode logs everything; otherwise only errors are logged.
            Logger.setLevel(Log.VERBOSE);
        }
        else{
            Logger.setLevel(Log.ERROR);
        }
    }

    /**
     * 设置用户id
     * @param uid 用户id
     */
    public static void setUID(String uid){
        AppInfo.setUid(uid);
    }

    /**
     * 应用启动时调用：上报缓存的事件并设置用户id
     * @param uid 用户id
     */
    public static void onAppActive(String uid){
        // Pending events are uploaded before the new uid is stored.
        EventReporter.getInstance().uploadPending();
        AppInfo.setUid(uid);
        SessionTracker.getInstance().setUserId(uid);
    }

    /**
     * 发送事件
     * @param eventid 事件id
     * @param params 事件的参数，用于打点数据
     */
    public static void onEvent(String eventid, Map<String, Object> params){
        EventReporter.getInstance().report(EventJsonBuilder.buildEventJson(eventid, params));
    }

    /**
     * 立即上报缓存的事件数据
     */
    public static void dump(){
        EventReporter.getInstance().uploadPending();
    }
}
