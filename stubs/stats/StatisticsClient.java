/*
 * Stand-in for the SA statistics SDK (package stats): its client. The SDK is not on this build,
 * so it is never initialised and no reporter exists (callers log the init error and skip).
 */
package stats;

public class StatisticsClient {
    public static StatisticsReporter reporter;

    public static void setUserName(String userName) {
    }
}
