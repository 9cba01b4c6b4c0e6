/*
 * Wraps a private preferences file opened once in the constructor and reused for every read and
 * write.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings in one named preferences file.
 */
public class PrefsHelper {

    private final SharedPreferences preferences;

    public PrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory now and writes to disk in the background, so no result is returned.
        preferences.edit().putString(key, value).apply();
    }
}
