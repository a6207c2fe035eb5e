/*
 * Wraps one private SharedPreferences file, fetched afresh from the application context on each
 * call. get picks the typed getter from the class of the default, and put picks the typed setter
 * from the class of the value.
 */
package com.dravetix.position.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravetix.position.base.BaseApplication;

/**
 * One preferences file; the stored type follows the class of the value or default
 * (String, Boolean, Integer, Long, Float).
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "position_prefs";

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object def) {
        SharedPreferences sp = prefs();
        // A key stored with another type makes the typed getter throw ClassCastException; for
        // example, put(k, 5L) followed by get(k, 0).
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof String) {
            return sp.getString(key, (String) def);
        }
        // A null or other default reads the raw stored object, or returns the default when the key
        // is absent.
        return sp.contains(key) ? sp.getAll().get(key) : def;
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString text, so they read back only with a String
            // default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
