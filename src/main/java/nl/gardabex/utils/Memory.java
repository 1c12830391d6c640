/*
 * Wraps one SharedPreferences file with static getters and setters for strings and booleans. init
 * must run before any other call, because sPrefs is null until then and any use throws
 * NullPointerException.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings store over one SharedPreferences file, named in init. Values survive restarts;
 * isShowWelcomeDialog lives only as long as the process.
 */
public class Memory {
    public static boolean isShowWelcomeDialog = true;

    private static SharedPreferences sPrefs;

    public static void init(Context context, String name) {
        // Uses the application context, so no activity is kept alive by the static field.
        sPrefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String remindString(String key, String defaultValue) {
        return sPrefs.getString(key, defaultValue);
    }

    public static void rememberString(String key, String value) {
        // commit writes before returning, so an immediate read sees the new value.
        sPrefs.edit().putString(key, value).commit();
    }

    public static boolean remindBoolean(String key, boolean defaultValue) {
        return sPrefs.getBoolean(key, defaultValue);
    }

    public static void rememberBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).commit();
    }
}
