/*
 * Reports each user action on the play-control dialog as its own Umeng event: shown, confirmed,
 * cancelled, back and home. Every method wraps the call so that an exception thrown by the
 * analytics SDK is swallowed and never reaches the UI code that is tracking the action.
 */
package com.ralredor.tvcore.device;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class DeviceControlAnalytics {

    public static void trackShow(Context context) {
        try {
            // Every method below repeats this try/catch pattern and differs only in the event name
            // passed to onEvent.
            MobclickAgent.onEvent(context, "play_control_show");
        } catch (Exception ignored) {
        }
    }

    public static void trackOk(Context context) {
        try {
            MobclickAgent.onEvent(context, "play_control_ok");
        } catch (Exception ignored) {
        }
    }

    public static void trackCancel(Context context) {
        try {
            MobclickAgent.onEvent(context, "play_control_cancel");
        } catch (Exception ignored) {
        }
    }

    public static void trackBack(Context context) {
        try {
            MobclickAgent.onEvent(context, "play_control_back");
        } catch (Exception ignored) {
        }
    }

    public static void trackHome(Context context) {
        try {
            MobclickAgent.onEvent(context, "play_control_home");
        } catch (Exception ignored) {
        }
    }
}
