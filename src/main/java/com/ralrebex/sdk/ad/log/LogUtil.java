/*
 * Gates android.util.Log behind one shared flag: each level writes only while enabled is true and
 * both tag and message are non-empty, so null or empty text is dropped silently.
 */
package com.ralrebex.sdk.ad.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable; clearing it silences every method here, including stack-trace printing.
     */
    public static boolean enabled = true;

    public static void verbose(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    /**
     * Prints through printStackTrace to standard error rather than through Log; a null throwable
     * is ignored.
     */
    public static void logException(Throwable e) {
        if (enabled && e != null) {
            e.printStackTrace();
        }
    }
}
