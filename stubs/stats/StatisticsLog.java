/*
 * Stand-in for the SA statistics SDK (package stats): its logger, on the Android log.
 */
package stats;

import android.util.Log;

public class StatisticsLog {
    private static final String TAG = "StatisticsLog";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
