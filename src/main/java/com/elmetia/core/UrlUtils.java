package com.elmetia.core;

import android.content.Context;

import com.elmetia.res.R;
import com.lanvotec.util.PreferenceUtils;

/**
 * The community server's API URLs. The base URL is a setting read on every call: the preference
 * "kt_server_url", else the string resource net_server_url.
 */
public class UrlUtils {

    static final String PREF_SERVER_URL = "kt_server_url";
    private static Context settingsContext;

    /** The base URL joined with the API path (e.g. "chat/group/key"). */
    public static String buildUrl(String path) {
        Context context = settingsContext != null ? settingsContext : AppContext.getContext();
        String base = PreferenceUtils.getPreferences(context).getString(PREF_SERVER_URL,
                context.getString(R.string.net_server_url));
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** Points the app at a server (the start and the tests use it). */
    public static void setServerUrl(Context context, String url) {
        settingsContext = context.getApplicationContext();
        PreferenceUtils.putString(context, PREF_SERVER_URL, url);
    }
}
