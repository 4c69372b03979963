package com.ralrebex.sdk;

import android.content.Context;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.bootstrap.ApiManager;

/**
 * sdk api
 */
public class SdkApi {
	/**
	 * All state is static and stays null or false until an init overload runs; the getters return
	 * it unchanged.
	 */
	private static String sAppKey;
	private static Context applicationContext;
	private static String sVendor;
	private static boolean sTest;
	private static String sProcessName;
	private static final int KY_SDK_VERSION = 1;

	/**
	 * init sdk
	 * @param context context
	 * @param vendor vendor
	 * @param appKey app key
	 */
	public static void init(Context context, String vendor, String appKey) {
		init(context, vendor, appKey, false);
	}

	/**
	 * init sdk
	 * @param context context
	 * @param vendor vendor
	 * @param appKey app key
	 * @param test is in test env?
	 */
	public static void init(Context context, String vendor, String appKey, boolean test) {
		// The shorter overloads pass an empty process name and default test to false.
		init(context, vendor, appKey, "", test);
	}

	/**
	 * init sdk
	 * @param context context
	 * @param vendor vendor
	 * @param appKey app key
	 * @param processName process name
	 * @param test is in test env?
	 */
	public static void init(Context context, String vendor, String appKey, String processName, boolean test) {
		// The application context is kept, not the passed one, so the static field does not hold
		// on to a short-lived Activity.
		applicationContext = context.getApplicationContext();
		sVendor = vendor;
		sAppKey = appKey;
		sProcessName = processName;
		sTest = test;
		// Logging is switched on only in test mode, and this has to happen before the debug call
		// below for it to be printed.
		LogUtil.enabled = test;
		LogUtil.debug("SDKApi", "init: " + vendor + ", test: " + test);
		// AdApi receives the context as passed in, while this class keeps the application context.
		AdApi.init(context, vendor, appKey, processName, test);
		ApiManager.getInstance().init();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * get sdk version
	 * @return version
	 */
	public static int getSdkVersion() {
		return KY_SDK_VERSION;
	}

	/**
	 * 释放sdk
	 */
	public static void release() {
		LogUtil.debug("SDKApi", "release ...");
		AdApi.getInstance().releaseAds();
		ApiManager.getInstance().release();
	}

	public static String getVendor() {
		return sVendor;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static String getProcessName() {
		return sProcessName;
	}

	public static boolean isTest() {
		return sTest;
	}
}
