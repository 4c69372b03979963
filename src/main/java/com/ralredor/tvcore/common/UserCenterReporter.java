/*
 * Static helpers that send user-centre events through UmengEventTracker.reportValueIfNotEmpty; the
 * logged-in and not-logged-in cases share one event id and differ only in the value sent.
 */
package com.ralredor.tvcore.common;

import android.content.Context;

import com.ralredor.tvcore.tracking.UmengEventTracker;

public class UserCenterReporter {
    public static class UserCenterEvents {
        /**
         * 未登录
         */
        public static void reportNotLogin(Context context) {
            UmengEventTracker.reportValueIfNotEmpty(context, "user_center_show", "notLogin");
        }

        /**
         * 已登录
         */
        public static void reportLogin(Context context) {
            UmengEventTracker.reportValueIfNotEmpty(context, "user_center_show", "login");
        }

        /**
         * The clicked item's value is passed through unchanged under its own event id.
         */
        public static void reportItemClick(Context context, String value) {
            UmengEventTracker.reportValueIfNotEmpty(context, "user_center_item_click", value);
        }

    }
}
