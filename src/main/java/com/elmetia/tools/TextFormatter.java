package com.elmetia.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.core.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Toasts on the main thread over the host Activity, and preparing resource strings for
 * String.format.
 */
public class TextFormatter {

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        Context context = AppContext.getContext();
        if (context != null) {
            show(context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    /** A longer notice (e.g. why a message was rejected). */
    public static void showMessage(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        final Context context = AppContext.getContext();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /** Undoes backslash escapes left in a resource text (\n, \t, \", \'), then normalizeFormat. */
    public static String unescape(String s) {
        if (s == null) {
            return null;
        }
        return normalizeFormat(s.replace("\\n", "\n").replace("\\t", "\t").replace("\\\"", "\"").replace("\\'", "'"));
    }

    /**
     * Makes a resource text safe for String.format: "%@" placeholders (shared with iOS) become
     * "%s" and a "%" that starts no conversion becomes "%%".
     */
    public static String normalizeFormat(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = CONVERSION.matcher(s.replaceAll("%(\\d+\\$)?@", "%$1s"));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) == null ? "%%" : "$0");
        }
        return m.appendTail(sb).toString();
    }

    /** A conversion of String.format ("%%" included), or a bare "%" when group 1 is null. */
    private static final Pattern CONVERSION = Pattern.compile("%((\\d+\\$)?[-#+0,(]*\\d*(\\.\\d+)?[sSdfxXcbBeEgGoh%n])?");
}
