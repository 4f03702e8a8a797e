package com.torredex.bod;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.torredex.bod.service.alarm.AlarmService;
import com.torredex.bod.ui.settings.SettingsActivity;

import dagger.ObjectGraph;

/**
 * Builds the object graph, watches which activities are visible, sets the daily alarm and applies
 * the forwarded date when the app starts.
 */
public class BodApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new BodModule(this));
        registerActivityLifecycleCallbacks(objectGraph.get(ForegroundDetector.class));
        AlarmService.scheduleAlarm(this);
        SettingsActivity.forwardDateIfNecessary(this);
    }

    public void inject(Object object) {
        objectGraph.inject(object);
    }

    /**
     * Injects through the application of the fragment's activity, so the fragment must be attached.
     */
    public static void injectFragment(Fragment fragment) {
        ((BodApplication) fragment.getActivity().getApplication()).inject(fragment);
    }
}
