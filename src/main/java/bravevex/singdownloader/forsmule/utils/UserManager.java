package bravevex.singdownloader.forsmule.utils;

import android.content.Context;

/**
 * The language the user chose, as a language code; English until one is chosen.
 */
public class UserManager {
    private static final String KEY_LANGUAGE = "languageCode";

    public static String getUserLanguageCode(Context context) {
        String code = SharePreferenceUtils.getStringSharedPreference(context, KEY_LANGUAGE);
        return code.length() > 0 ? code : "en";
    }

    public static void saveUserLanguageCode(Context context, String code) {
        SharePreferenceUtils.saveSharedPreference(context, KEY_LANGUAGE, code);
    }
}
