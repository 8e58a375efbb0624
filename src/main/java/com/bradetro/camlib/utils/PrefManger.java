/*
 * Reads and writes single strings in one private preferences file named after the app's package,
 * so every caller shares the same keys.
 */
package com.bradetro.camlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's own shared preferences file.
 */
public class PrefManger {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putSharedPreferencesString(Context context, String key, String value) {
        // apply() writes to disk asynchronously, but a later read in the same process already sees
        // the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getSharedPreferencesString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
