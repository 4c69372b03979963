/*
 * Wraps one SharedPreferences file and a single Editor that is created in the constructor and
 * reused by every write. Puts apply their change asynchronously, while removeKey and clearAll
 * commit synchronously and report whether the write succeeded.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * @Description:
 * 保存APP的KV信息
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public PrefsHelper(Context context) {
        this(context, null, Context.MODE_PRIVATE);
    }

    public PrefsHelper(Context context, String prefsName) {
        this(context, prefsName, Context.MODE_PRIVATE);
    }

    public PrefsHelper(Context context, String prefsName, int mode) {
        // A null context is rejected; a null or empty name selects the default preferences, and
        // mode is used only for a named file.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        else if (TextUtils.isEmpty(prefsName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        else {
            prefs = context.getSharedPreferences(prefsName, mode);
        }

        // The editor is shared, so edits from different calls go through the same instance and are
        // flushed by whichever apply or commit comes next.
        editor = prefs.edit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        editor.remove(key).apply();
        editor.putStringSet(key, values).apply();
    }

    public String getString(String key) {
        // A missing key gives "" rather than null.
        return prefs.getString(key, "");
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public Set<String> getStringSet(String key) {
        // Android requires that the returned set is not modified; a missing key gives null.
        return prefs != null ? prefs.getStringSet(key, null) : null;
    }

    public boolean removeKey(String key) {
        return editor.remove(key).commit();
    }

    public boolean hasAnyKey() {
        // Counts entries of every type, so any stored value makes this true.
        return prefs.getAll().size() > 0;
    }

    /**
     * Clearing takes effect only on commit, which returns false if the write fails.
     */
    public boolean clearAll() {
        editor.clear();
        return editor.commit();
    }

    public Set<String> getAllKeys() {
        Map<String, ?> map = prefs.getAll();
        return map != null ? map.keySet() : null;
    }
}
