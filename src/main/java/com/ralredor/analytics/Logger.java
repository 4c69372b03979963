/*
 * Writes Android log lines under one fixed tag, filtered by a settable minimum level that starts
 * at WARN, so debug and info messages are dropped until setLevel lowers it.
 */
package com.ralredor.analytics;

import android.util.Log;

class Logger {

    private static int level = Log.WARN;

    public static void setLevel(int v) {
        level = v;
    }
    public static void debug(String msg) {
        if (level <= Log.DEBUG) {
            Log.d("Moneyball", msg);
        }
    }

    public static void info(String msg) {
        if (level <= Log.INFO) {
            Log.i("Moneyball", msg);
        }
    }

    public static void error(String msg, Exception e) {
        if (level <= Log.ERROR) {
            Log.e("Moneyball", msg, e);
        }
    }
}
