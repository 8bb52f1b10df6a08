/*
 * Wraps one private SharedPreferences file that holds every SDK value, including the distinct id
 * and the A/B choices. Each call looks the file up again through ToolsUtil.getApplication(), so
 * every method needs that to return an application.
 */
package com.qq.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** One SharedPreferences file of the SDK, opened through ToolsUtil.getApplication(). */
public class CommPrefersUtils {
    private static final String FILE_NAME = "qq_sdk_prefs";
    private static final String DISTINCT_ID = "distinct_id";

    private static SharedPreferences prefs() {
        return ToolsUtil.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setDistinctId(String distinctId) {
        putString(DISTINCT_ID, distinctId);
    }

    public static String getDistinctid() {
        return getString(DISTINCT_ID, "");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background and returns at once; a read right after it
        // already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
