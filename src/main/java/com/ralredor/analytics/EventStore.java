/*
 * Persists pending event strings in an MMKV store until they are uploaded, with a second store
 * holding a counter that gives each event a new key. init must be called before use; until then
 * add does nothing, count is zero and toJsonArray returns an empty string.
 */
package com.ralredor.analytics;

import com.tencent.mmkv.MMKV;

class EventStore {

    private static volatile EventStore instance;
    private MMKV eventDb;
    private MMKV confDb;
    private EventStore() {

    }

    public static EventStore getInstance() {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore();
                }
            }
        }
        return instance;
    }

    public void init() {
        eventDb = MMKV.mmkvWithID("event_db");
        confDb = MMKV.mmkvWithID("event_conf");
    }

    public void add(String data) {
        if (eventDb != null) {
            eventDb.encode(nextKey(), data);
        }
    }

    /**
     * Joins the stored strings with commas inside brackets, so each must already be a JSON value;
     * e.g. two events {"a":1} and {"b":2} give [{"a":1},{"b":2}].
     */
    public String toJsonArray() {
        StringBuilder sb = new StringBuilder();
        if (eventDb != null && eventDb.count() > 0) {
            sb.append("[");
            String[] keys = eventDb.allKeys();
            for (String key : keys) {
                sb.append(eventDb.decodeString(key));
                sb.append(",");
            }
            sb.delete(sb.length() - 1, sb.length());
            sb.append("]");
        }
        return sb.toString();
    }

    public long count() {
        return eventDb != null ? eventDb.count() : 0L;
    }

    public void clear() {
        if (eventDb != null) {
            eventDb.clearAll();
        }
    }

    /**
     * The counter lives in confDb, which clear does not touch, so keys keep rising across uploads
     * and restarts.
     */
    private synchronized String nextKey() {
        long event = confDb.decodeLong("e_key", 0) + 1L;
        confDb.encode("e_key", event);
        return "" + event;
    }
}
