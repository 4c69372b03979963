package com.ralredor.tvcore.ad;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the corner ads.
 */
public class AdReporter {

    /**
     * The menu corner QR was shown.
     */
    public static void report(Context context, String name) {
        MobclickAgent.onEvent(context, "menu_corner_ad_show", name);
    }

    /**
     * The corner ad on the video was shown.
     */
    public static void reportShow(Context context, String name) {
        MobclickAgent.onEvent(context, "corner_ad_show", name);
    }

    /**
     * OK on the corner ad: action is the button text, installed tells whether the app was there.
     */
    public static void reportClick(Context context, boolean installed, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("install", installed ? "已安装" : "未安装");
        MobclickAgent.onEvent(context, "corner_ad_click", params);
    }
}
