package com.elmetia.tools;

import android.text.TextUtils;

/**
 * Image URLs: asks the image server for a picture of a given size.
 */
public class UrlUtils {

    /**
     * Adds the size (w, h query parameters) to an http(s) image URL; other strings (empty, local
     * paths) and sizes <= 0 give the URL unchanged.
     */
    public static String resolveUrl(String url, int w, int h) {
        if (TextUtils.isEmpty(url) || w <= 0 || h <= 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + w + "&h=" + h;
    }
}
