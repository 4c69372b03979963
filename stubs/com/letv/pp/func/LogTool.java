/*
 * Stand-in for the LeTV CDE SDK's logger (com.letv.pp.func.LogTool): writes to the Android log.
 */
package com.letv.pp.func;

import android.util.Log;

public class LogTool {

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
