/*
 * Holds the timing of one app session in milliseconds: its start, the delay to the first user ID,
 * and its duration. toPayload reports these as an a_session event with btm, dur and uid.
 */
package com.ralredor.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class SessionData {
    private long startTime;
    private long firstEventTime;
    private long firstEventDelay;
    private long duration;
    private String userId;

    public SessionData() {
        startTime = 0;
        firstEventTime = 0;
        firstEventDelay = 0;
        duration = 0;
        userId = null;
    }

    public void start() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void onUserId(String uid) {
        userId = uid;
        // Only the first user ID sets the delay; e.g. start at 1000 and onUserId at 1500 gives btm
        // 500, and later IDs change only uid.
        if (firstEventDelay == 0) {
            firstEventTime = System.currentTimeMillis();
            firstEventDelay = firstEventTime - startTime;
        }
    }

    public void stop() {
        duration = System.currentTimeMillis() - startTime;
    }

    public String toPayload(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("btm", firstEventDelay);
        map.put("dur", duration);
        map.put("uid", userId);
        return EventJsonBuilder.buildEventJson("a_session", map);
    }
}
