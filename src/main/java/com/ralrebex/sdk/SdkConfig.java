/*
 * Compile-time constants for the SDK: build flags, application id, version code and name, and the
 * server and analytics endpoints; both DEBUG and ANALYTICS_ENABLED are false here.
 */
package com.ralrebex.sdk;

/**
 * configs of sdk
 */
public final class SdkConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.ralrebex.sdk";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0-release";
	public static final String SERVER_URL = "https://tvsdk.example";
	public static final boolean ANALYTICS_ENABLED = false;
	public static final String ANALYSIS_URL = "https://analysis.example/q.png";
}
