/*
 * Stand-in for the PPTV QoS SDK (com.pplive.qos): the online-time watcher handed to QosManager,
 * with the two values the player copies into it.
 */
package com.pplive.qos;

public class OnlineWatcher {
    public String primaryValue;
    public String secondaryValue;

    public OnlineWatcher(int intervalMs) {
    }
}
