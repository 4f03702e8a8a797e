/*
 * Stand-in for the Google Analytics v2 Tracker (see GoogleAnalytics): every hit is written to the
 * log under the tag "GoogleAnalytics" with the tracking id it belongs to.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, trackingId + " event category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
        Log.i(TAG, trackingId + " timing category=" + category + " interval=" + intervalInMilliseconds + " name=" + name + " label=" + label);
    }

    public void sendView(String appScreen) {
        Log.i(TAG, trackingId + " view screen=" + appScreen);
    }
}
