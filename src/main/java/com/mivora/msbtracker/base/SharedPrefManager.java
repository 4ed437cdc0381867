/*
 * Wraps the app's default shared preferences. HomeAct and the tests read the same file directly,
 * so keys written here are seen there. Every write uses apply, which changes the in-memory values
 * at once and writes to disk later.
 */
package com.mivora.msbtracker.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The employee's saved profile and state, kept in the app's default shared preferences.
 */
public class SharedPrefManager {

    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPrefManager with(Context context) {
        // A new wrapper is made on each call. Android caches the SharedPreferences object behind
        // it.
        return new SharedPrefManager(context);
    }

    public void save(String key, String value) {
        // A read right after this sees the new value even before it reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Strings and longs share one file. Reading a key with the wrong type throws
     * ClassCastException.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
