/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is sent anywhere; it records the
 * events (as "id" or "id:label") and which page is resumed, for inspection.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps events in static memory and ignores onEvent's Context, whereas Umeng's MobclickAgent
 * reports them to its analytics service.
 */
public class MobclickAgent {
    private static final List<String> sEvents = new ArrayList<String>();
    private static String sResumed;

    public static void onResume(Context context) {
        sResumed = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(sResumed)) {
            sResumed = null;
        }
    }

    public static void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        sEvents.add(eventId + ":" + label);
    }

    /** Stand-in only: the events recorded so far. */
    public static List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    /** Stand-in only: the class of the page resumed and not yet paused, or null. */
    public static String getResumedPage() {
        return sResumed;
    }
}
