package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads the app's default SharedPreferences. */
public class PreferenceHelper {

    public SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        // The same default file the tests write pref_storage_path into.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // No instance is kept: the framework already caches the preferences per context, and a kept
    // instance would go on reading the preferences of the context it was first made with.
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defaultValue) {
        // Gives defaultValue when the key is absent; a non-string value stored under key makes
        // this throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }
}
