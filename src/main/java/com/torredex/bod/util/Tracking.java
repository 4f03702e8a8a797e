/*
 * Sends app analytics through one Google Analytics tracker: events for playback, ads, page flips
 * and buttons, screen views for activities and dialogs, and timings. getInstance lazily builds a
 * shared instance from a context, with the tracker id read from a string resource. A TrackingTimer
 * notes its start time when built and sends the elapsed time through its owning tracker when
 * complete is called.
 */
package com.torredex.bod.util;

import android.app.Activity;
import android.content.Context;

import com.torredex.bod.R;
import com.torredex.bod.assets.Song;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class Tracking {

    /**
     * Created on the first getInstance call. The constructor is public, so other separate
     * instances can also exist.
     */
    private static Tracking instance = null;
    private final GoogleAnalytics mGaInstance;
    private final Tracker tracker;

    public static class TrackingTimer {
        private Tracking tracking;
        private final String category;
        private final String name;
        private final String label;

        private final DateTime startTime;

        public TrackingTimer(Tracking tracking, String category, String name, String label) {
            this.tracking = tracking;
            this.category = category;
            this.name = name;
            this.label = label;

            startTime = DateTime.now();
        }

        public void complete(){
            // Measures elapsed wall-clock milliseconds since construction. Each call to complete
            // sends a new timing measured from the same start.
            long timeInMillis = new Period(startTime, DateTime.now()).toStandardDuration().getMillis();
            tracking.tracker.sendTiming(category, timeInMillis, name, label);
        }
    }

    /**
     * This method will actually instantiate the ga instance if it has not yet been instantiated
     *
     * @param context An arbitrary context
     * @return Tracking instance
     */
    public static synchronized Tracking getInstance(Context context) {
        if (instance == null) {
            instance = new Tracking(context);
        }
        return instance;
    }

    public Tracking(Context context) {
        mGaInstance = GoogleAnalytics.getInstance(context);

        // The tracker is looked up by the id in the ga_trackingId resource and kept for every
        // later hit.
        tracker = mGaInstance.getTracker(context.getResources().getString(R.string.ga_trackingId));
    }

    // Below are helper methods for tracking events

    public void songStarted(Song song) {
        tracker.sendEvent("music_action", "play_song", song.getSongName(), null);
    }

    public void songEnded(Song song) {
        tracker.sendEvent("music_action", "play_song_to_end", song.getSongName(), null);
    }

    // Ads
    
    public void adTapped(String adId) {
    	tracker.sendEvent("ad_action", "tap", adId, null);
    }
    
    /**
     * Sends two hits: a close event, then a view timing whose label is the ad id.
     */
    public void adClosed(String adId, long visibleTimeInMillis) {
    	tracker.sendEvent("ad_action", "close_ad", adId, null);
        tracker.sendTiming("ad_action", visibleTimeInMillis, "view", adId);
    }

    public void adOpened(String adId) {
    	tracker.sendEvent("ad_action", "open_ad", adId, null);
    }

    public void activityStarted(Activity activity) {
        // Uses the activity's fully qualified class name as the screen name.
        tracker.sendView(activity.getClass().getName());
    }

    // Reading Page Actions
    
	public void pageClosed(int band, int page) {
		// The band number goes into the label and the page number into the event's numeric value.
		tracker.sendEvent("flipstream", "close_page", "band:" + band, (long) page);
	}
	
	public void pageOpened(int band, int page) {
    	tracker.sendEvent("flipstream", "open_page", "band:" + band, (long) page);
    }
	
	// UI
	
	public void buttonPressed(String buttonId) {
		tracker.sendEvent("ui_action", "button_press", buttonId, null);
	}
	
	public void dialogOpened(String dialogId){
		tracker.sendView(dialogId);
	}

    public TrackingTimer startTimer(String category, String name, String label) {
        return new TrackingTimer(this, category, name, label);
    }
}
