/*
 * Tracks app sessions from activity lifecycle callbacks, counting started activities in
 * activeCount and created ones in aliveActivityCount. When the last activity stops, the session's
 * payload is cached in MMKV and a 30-second timeout is posted that reports it and ends the
 * session. Starting an activity before then cancels the timeout so the same session goes on.
 * Destroying every activity reports the session at once.
 */
package com.ralredor.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

class SessionTracker {
    private static volatile SessionTracker instance;
    private int activeCount;
    private int aliveActivityCount;
    private SessionData session;
    private SessionTimeoutTask timeoutTask;
    private MMKV cache;

    private SessionTracker() {
        activeCount = 0;
        aliveActivityCount = 0;
        cache = MMKV.mmkvWithID("session_cache");
    }

    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Expects a session to exist, so it should only be called after the first onStart.
     */
    public void setUserId(String uid) {
        session.onUserId(uid);
    }

    public void onActivityCreated(Context context) {
        aliveActivityCount++;
    }

    public void onStart(Context context) {
        if (activeCount == 0 && timeoutTask != null) {
            TaskExecutor.getInstance().remove(timeoutTask);
            timeoutTask = null;
        }
        // A new session first reports any payload still cached from the previous one, including
        // one saved before the app process last ended.
        if (session == null) {
            getInstance().reportSession();
            session = new SessionData();
            session.start();
        }
        activeCount++;
    }

    public void onStop(Context context) {
        activeCount--;
        // Duration runs from the session start, so after a return within the timeout it keeps
        // counting from the first start, and the next stop caches a longer duration.
        if (activeCount == 0 && session != null) {
            session.stop();
            saveSession(context);
            timeoutTask = new SessionTimeoutTask();
            TaskExecutor.getInstance().postDelayed(timeoutTask, 30000L);
        }
    }

    public void onActivityDestroyed(Context context) {
        aliveActivityCount--;
        // When every created activity is destroyed, the pending timeout is removed and any cached
        // session is reported now.
        if (aliveActivityCount == 0) {
            if (timeoutTask != null) {
                TaskExecutor.getInstance().remove(timeoutTask);
            }
            reportSession();
        }
    }

    private void saveSession(Context context) {
        String payload = session.toPayload(context);
        cache.encode("session", payload);
    }

    private void clearSession() {
        cache.clear();
        session = null;
    }

    private String loadSession() {
        return cache.decodeString("session");
    }

    private void reportSession() {
        String payload = loadSession();
        // The session and cache are cleared only when a payload was found, so an empty cache
        // leaves the current session in place.
        if (!TextUtils.isEmpty(payload)) {
            EventReporter.getInstance().report(payload);
            clearSession();
        }
    }

    private static class SessionTimeoutTask extends TaskExecutor.IdentifiedTask {

        public SessionTimeoutTask() {
            super(1001);
        }

        @Override
        public void run() {
            SessionTracker.getInstance().reportSession();
        }
    }
}
