/*
 * Static wrappers over MobclickAgent.onEvent that fix the event name for update and startup
 * checks. describeError turns a request failure into a short value string. Callers supply the
 * values, and nothing here filters empty ones.
 */
package com.ralredor.tvcore.tracking;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.net.SocketTimeoutException;

public class UmengEventReporter {
	
	public static void reportEvent(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}
	
	public static void reportEventWithValue(Context context, String event, String value) {
		MobclickAgent.onEvent(context, event, value);
	}

	public static void reportUpdateApp(Context context, String version) {
		reportEventWithValue(context, "update_app", version);
	}
	
	public static void reportShafaUpdate(Context context) {
		reportEvent(context, "goto_shafa_update");
	}
	
	public static void reportDalsariaUpdate(Context context) {
		reportEvent(context, "goto_dalsaria_update");
	}
	
	/**
	 * Sends under the same "update_app" event as reportUpdateApp, so versions and results share
	 * one event name.
	 */
	public static void reportUpdateResult(Context context, String value) {
		reportUpdateApp(context, value);
	}
	
	public static void reportLaunchCheck(Context context, String value) {
		reportEventWithValue(context, "check_launch", value);
	}
	
	public static void reportBootAdCheck(Context context, String value) {
		reportEventWithValue(context, "check_boot_ad", value);
	}
	
	public static void reportAppUpdateCheck(Context context, String value) {
		reportEventWithValue(context, "check_app_update", value);
	}
	
	public static void reportPluginUpdateCheck(Context context, String value) {
		reportEventWithValue(context, "check_plugin_update", value);
	}
	
	public static void reportChannelUpdateCheck(Context context, String value) {
		reportEventWithValue(context, "check_channel_update", value);
	}

	/**
	 * The prefix is "request_time_out" only for SocketTimeoutException. The message is appended
	 * with no separator, and a null message becomes the text "null", so an IOException without a
	 * message gives "request_errornull". A null e gives plain "request_error".
	 */
	public static String describeError(Throwable e) {
		if (e != null && e instanceof SocketTimeoutException) {
			return "request_time_out" + (e != null ? e.getMessage() : "");
		} else {
			return "request_error" + (e != null ? e.getMessage() : "");
		}
	}
}
