package com.elmetia.analytics;

import android.content.Context;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Analytics events. The analytics SDK cannot be had, so this is a plain stand-in for it: events
 * are kept in an in-memory log (the latest MAX_EVENTS) and written to KTLog.
 */
public class AnalyticsTracker {

    static final int MAX_EVENTS = 500;
    private static final ArrayList<String> events = new ArrayList<String>();

    /** Records eventId with its params (may be null); a null eventId is ignored. */
    public static void trackEvent(Context context, String eventId, Map<String, ?> params) {
        if (eventId == null) {
            return;
        }
        String entry = params == null || params.isEmpty() ? eventId : eventId + " " + params;
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(entry);
        }
        KTLog.d("AnalyticsTracker", entry);
    }

    public static void trackLoginDialogShown(Context context) {
        trackEvent(context, "elmetia_login_dialog_show", null);
    }

    /** The logged events, oldest first ("id" or "id {k=v}"). */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
