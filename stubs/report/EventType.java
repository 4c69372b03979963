/*
 * Stand-in for the statistics SDK's event reporter (package report): the event kinds.
 */
package report;

public enum EventType {
    PLAY, PLAYONLINE, CLICK, EXPOSURE
}
