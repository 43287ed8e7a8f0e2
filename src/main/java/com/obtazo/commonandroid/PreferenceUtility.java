/*
 * Wraps one private preference file in static getters and setters.
 */
package com.obtazo.commonandroid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the common preference file. init must run first (SharedData.init does it).
 */
public class PreferenceUtility {
    private static final String PREF_NAME = "com.obtazo.commonandroid.prefs";
    /**
     * Null until init runs, so every getter and setter before init throws NullPointerException.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void applyBoolean(String key, boolean value) {
        // apply writes to disk in the background and returns at once.
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void commitLong(String key, long value) {
        // commit writes synchronously and blocks until the value is on disk, unlike applyBoolean.
        sPreferences.edit().putLong(key, value).commit();
    }
}
