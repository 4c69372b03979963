/*
 * Wraps one MMKV store, chosen by ID, for string and long values. If the store reference is null,
 * puts do nothing and reads fall back to an empty string or zero.
 */
package com.ralredor.analytics;

import com.tencent.mmkv.MMKV;

class MmkvStore {

    private MMKV store;

    MmkvStore(String storeId) {
        store = MMKV.mmkvWithID(storeId);
    }

    public void put(String key, String value) {
        if (store != null) {
            store.encode(key, value);
        }
    }

    public String get(String key) {
        if (store != null) {
            return store.decodeString(key);
        }
        return "";
    }

    public void put(String key, long value) {
        if (store != null) {
            store.encode(key, value);
        }
    }

    public Long getLong(String key) {
        if (store != null) {
            return store.decodeLong(key);
        }
        return 0L;
    }
}
