/*
 * Reads and writes typed values in one private preferences file named by PREFERENCES_NAME. Each
 * static helper looks the file up from the given context on every call, while an instance keeps
 * the lookup made from the application context; both reach the same file. Writes use apply, so
 * readers in the process see a new value at once while the disk write happens later.
 */
package me.taldenex.simpleprints.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, reachable both through the static Context-first
 * helpers and through the instance from getInstance.
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "simple_prints_preferences";

    /**
     * Obtained once from the application context, so the wrapper holds no activity.
     */
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        mPreferences = getPreferences(context);
    }

    /** The framework caches the preferences per context, so a new wrapper per call is cheap. */
    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context.getApplicationContext());
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE makes the file readable by this app only.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // Only string access exists on the instance; other types go through the static helpers.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Returns defaultValue when the key is missing. A value of another type stored under the
        // key makes the framework throw ClassCastException.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }
}
