package com.elmetia.core;

import android.content.Context;

import com.lanvotec.plugin.KTPluginError;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the host Activity (the SDK's UI runs in it) and the errors its plugins reported.
 */
public class AppContext {

    private static Context context;
    private static final Hashtable<String, ArrayList<KTPluginError>> pluginErrors = new Hashtable<String, ArrayList<KTPluginError>>();

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** The host Activity, or null before the host has set it. */
    public static Context getContext() {
        return context;
    }

    /** Plugin name to the errors it reported. */
    public static Hashtable<String, ArrayList<KTPluginError>> getPluginErrors() {
        return pluginErrors;
    }


    /** One paragraph per plugin: its name, then a line per error (code, description, hints). */
    public static String getPluginErrorMessage(Context ctx) {
        StringBuilder sb = new StringBuilder();
        synchronized (pluginErrors) {
            for (Map.Entry<String, ArrayList<KTPluginError>> e : pluginErrors.entrySet()) {
                sb.append(sb.length() > 0 ? "\n\n" : "").append(e.getKey()).append(':');
                for (KTPluginError err : e.getValue()) {
                    sb.append("\n[").append(err.code).append("] ").append(err.description);
                    if (err.failureReason != null && !err.failureReason.equals(err.description)) {
                        sb.append(" (").append(err.failureReason).append(')');
                    }
                    if (err.recoverySuggestion != null) {
                        sb.append(' ').append(err.recoverySuggestion);
                    }
                }
            }
        }
        return sb.toString();
    }
}
