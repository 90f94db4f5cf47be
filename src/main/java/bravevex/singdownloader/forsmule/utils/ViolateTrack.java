package bravevex.singdownloader.forsmule.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Checks text against the blocked names SplashActivity stores as JSON arrays: songs under
 * "SONGVKEYS", users under "USERVKEYS". Text is blocked when it contains a name, ignoring case.
 */
public class ViolateTrack {

    public static boolean isViolate(Context context, String search) {
        return containsStored(context, "SONGVKEYS", search);
    }

    public static boolean isUserViolate(Context context, String name) {
        return containsStored(context, "USERVKEYS", name);
    }

    private static boolean containsStored(Context context, String key, String text) {
        String json = SharePreferenceUtils.getStringSharedPreference(context, key);
        if (json.length() == 0) {
            return false;
        }
        for (String name : new Gson().fromJson(json, String[].class)) {
            if (text.toLowerCase().contains(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
