/*
 * Registered by the application as a lifecycle callback, it keeps a running count of started
 * activities. Only start and stop change the count; the other callbacks do nothing. Listeners can
 * be added at any time and are called from onActivityStopped when the count drops to zero.
 */
package com.torredex.bod;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's started activities and tells its listeners when the last one stops.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onTransitionToBackground();
    }

    /**
     * Copy-on-write, so a listener can be registered while the list is being iterated, even from
     * inside a callback.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();
    /**
     * Goes up on each start and down on each stop. When switching activities, the new one starts
     * before the old one stops, so the count stays above zero.
     */
    private int visibleActivities;

    public boolean isActivityVisible() {
        return visibleActivities > 0;
    }

    public void registerForegroundListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
        // Fires only on the step from one to zero. For example, going from 1 to 0 notifies the
        // listeners, but going from 2 to 1 does not.
        if (visibleActivities == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onTransitionToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
