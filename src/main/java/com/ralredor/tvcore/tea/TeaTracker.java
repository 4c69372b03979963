/*
 * Static wrapper around TeaSdk: it initialises the SDK with an app id and the channel from
 * ChannelUtils, sends named events, and reads device, install and ssid identifiers from
 * TeaSdk.service. The three getters return an empty string while that service is null, and initTea
 * and track swallow any Exception, so SDK failures never reach callers.
 */
package com.ralredor.tvcore.tea;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import common.ChannelUtils;
import common.TeaConfig;
import common.TeaLog;
import common.TeaOptions;
import common.TeaSdk;
import common.TeaService;
import common.UserManager;

public class TeaTracker {
    public static String getDeviceId() {
        TeaService iTeaService = TeaSdk.service;
        return iTeaService != null ? iTeaService.getDeviceId() : "";
    }

    public static String getInstallId() {
        TeaService iTeaService = TeaSdk.service;
        return iTeaService != null ? iTeaService.getInstallId() : "";
    }

    public static String getSSid() {
        TeaService iTeaService = TeaSdk.service;
        return iTeaService != null ? iTeaService.getSsid() : "";
    }

    public static void initTea(Context context, String appId) {
        try {
            TeaConfig initConfig = new TeaConfig(appId, ChannelUtils.getChannel());
            TeaLog.setLevel(0);
            TeaSdk.setOptions(TeaOptions.defaults);
            // A user id is set only if the user is already logged in when this runs, and it must
            // be set before TeaSdk.init; a later login is not picked up here.
            if (UserManager.instance.isLogin()) {
                TeaSdk.setUserId(UserManager.instance.getUserId());
            }
            TeaSdk.init(context, initConfig);
        } catch (Exception e) {
        }
    }

    public static void track(String event, JSONObject properties) {
        // Null or empty event names are dropped without calling the SDK.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        try {
            TeaSdk.onEvent(event, properties);
        } catch (Exception e) {
        }
    }
}
