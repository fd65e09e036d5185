package app.miroren;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The battery help's "don't show again" flags, kept in the default shared preferences.
 */
public class SharedPrefrencesMethods {
    public static void savePreferences(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadSavedPreferencesBooleanDefualtTrue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }
}
