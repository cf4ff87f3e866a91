/*
 * Wraps the private preference file hseq and the app's key names. Puts go to one editor and stay
 * unsaved until commit, which writes them synchronously; reads see only stored values.
 */
package no.melnebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public static final String LANGUAGE = "language";
    public static final String LOGIN = "login";
    public static final String TOKEN = "token";
    public static final String SERVER_URL = "server_url";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("hseq", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getValue(String key) {
        // Null when the key is absent; callers test the result with StringUtils.isEmpty.
        return preferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        editor.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void commit() {
        editor.commit();
    }
}
