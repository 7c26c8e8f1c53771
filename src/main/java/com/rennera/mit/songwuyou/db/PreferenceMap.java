/*
 * Wraps one private SharedPreferences file in typed get/set pairs keyed by strings. Each getter
 * falls back to a fixed default when the key is absent.
 */
package com.rennera.mit.songwuyou.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app, kept in the SharedPreferences file "songwuyou". The key names are in
 * base.Constant.
 */
public class PreferenceMap {

    public static final String PREFERENCE_NAME = "songwuyou";

    private SharedPreferences preferences;

    private PreferenceMap(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android keeps one SharedPreferences per file name, so every instance sees the same data.
     */
    public static PreferenceMap getInstance(Context context) {
        // A new wrapper on each call is cheap, since it holds only the preferences object.
        return new PreferenceMap(context);
    }

    /**
     * "" when the key is missing.
     */
    public String getStringData(String key) {
        // Reading a key with a getter of another type throws ClassCastException.
        return preferences.getString(key, "");
    }

    public void setStringData(String key, String value) {
        // apply() updates the in-memory values at once, so a following get sees them, and writes
        // to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * false when the key is missing.
     */
    public boolean getBooleanData(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * 0 when the key is missing.
     */
    public int getIntData(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIntData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
