package com.belviza.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The plugin's event reports (plays, splash ads). There is no report server here, so a report is
 * written to the log, and only while the spider service runs.
 */
public class ReporterManager {
    private static volatile boolean started = false;

    public static void start(Context context) {
        started = true;
    }

    public static void stop() {
        started = false;
    }

    public static void report(String event, Map<String, String> params) {
        if (started) {
            Log.i("ReporterManager", event + " " + params);
        }
    }
}
