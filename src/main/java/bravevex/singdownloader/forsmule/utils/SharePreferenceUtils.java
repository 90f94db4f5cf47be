/*
 * Reads and writes single string, int and boolean values in one app-private preference file. Every
 * getter and saver opens that file through getPreferences with the caller's context.
 */
package bravevex.singdownloader.forsmule.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "shareprefer" preference file. Missing values read as "", 0 and false.
 */
public class SharePreferenceUtils {
    private static final String PREFERENCE_NAME = "shareprefer";

    /**
     * Every method goes through here, so they all share one file name. MODE_PRIVATE keeps the file
     * to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSharedPreference(Context context, String key) {
        // A stored empty string and a missing key read the same, so callers can only test for
        // length zero.
        return getPreferences(context).getString(key, "");
    }

    public static void saveSharedPreference(Context context, String key, String value) {
        // commit() writes synchronously before returning, so a read straight after sees the new
        // value.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getIntSharedPreference(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveIntSharedPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBooleanSharedPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBooleanSharedPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
