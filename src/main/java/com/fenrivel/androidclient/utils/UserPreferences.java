/*
 * Wraps the private user_preferences file in a static field set by init; setBoolean needs init
 * first and saves through apply, which writes to disk asynchronously.
 */
package com.fenrivel.androidclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
