/*
 * Holds app-wide constants and the server URL that every request is built on. init replaces the
 * default with the stored server_url setting, which counts only for requests made after init runs.
 */
package no.melnebex.utils;

import android.content.Context;

public class AppConfiguration {
    public static final String DEFAULT_LANG = "en";
    public static final String CUSTOMER_NAME = "Melnebex";
    public static final boolean USA_DATEFORMAT = false;
    // true: the documents list alerts instead of sending requests while offline
    public static final boolean SEND_TO_DB = true;
    // the document server; the setting SharedPreferencesHelper.SERVER_URL points elsewhere
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080/";

    private static final AppConfiguration instance = new AppConfiguration();
    private String serverUrl = DEFAULT_SERVER_URL;

    public static AppConfiguration getInstance() {
        return instance;
    }

    public void init(Context context) {
        String url = new SharedPreferencesHelper(context).getValue(SharedPreferencesHelper.SERVER_URL);
        // An unset or empty setting falls back to the default, so getServerUrl never returns null.
        serverUrl = StringUtils.isEmpty(url) ? DEFAULT_SERVER_URL : url;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
