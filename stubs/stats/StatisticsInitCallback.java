/*
 * Stand-in for the SA statistics SDK (package stats): the task the reporter runs at start-up.
 */
package stats;

public class StatisticsInitCallback {

    public StatisticsInitCallback(StatisticsReporter reporter) {
    }
}
