/*
 * Stand-in for an ad impression of the ad service (see AdClient): it adds up the time the ad was
 * on screen between each open and close, and logs taps.
 */
package com.torredex.bod.ads;

import android.os.SystemClock;
import android.util.Log;

public class AdImpression {

    private static final String TAG = "AdImpression";

    private final String adId;
    private long openedAt = -1;
    private long visibleTime;

    AdImpression(String adId) {
        this.adId = adId;
    }

    public void onOpened() {
        openedAt = SystemClock.elapsedRealtime();
    }

    public void onClosed() {
        if (openedAt >= 0) {
            visibleTime += SystemClock.elapsedRealtime() - openedAt;
            openedAt = -1;
        }
    }

    public void onTapped() {
        Log.i(TAG, "Ad " + adId + " tapped");
    }

    /**
     * Milliseconds the ad has been visible, over all its openings so far.
     */
    public long time() {
        return visibleTime;
    }
}
