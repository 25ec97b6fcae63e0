package com.syverio.client.data.utils;

import android.content.Context;

/**
 * Strings kept in the app's private SharedPreferences.
 */
public class PreferenceUtil {

    /**
     * Null when nothing is stored under key.
     */
    public static String getStringFromPreference(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeStringToPreference(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
