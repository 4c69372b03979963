/*
 * Stand-in for the statistics SDK's event reporter (package report), under the one-letter names
 * the player calls: the SDK is not on this build, so events are recorded and sent nowhere.
 */
package report;

import android.content.Context;

import java.util.Map;

public class StatisticsReporter {

    /** Play, online, click and exposure events. */
    public static void a(Context context, EventType type, Map<String, String> data, Map<String, String> extData) {
    }

    /** A custom event of a page. */
    public static void a(String eventId, String page, Map<String, String> data) {
    }

    /** The play flag the next events carry. */
    public static void b(String flag) {
    }
}
