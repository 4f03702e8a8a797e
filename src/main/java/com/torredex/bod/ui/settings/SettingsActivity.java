/*
 * Hosts the settings screen and offers static readers for the preferences it edits, so other code
 * can query them without this activity running. On creation it shows SettingsFragment and listens
 * for preference changes, so the date override and the alarm schedule follow a toggle immediately.
 * forwardDateIfNecessary either clears the date override or, on a background task, asks a newly
 * built CMS client for the staging end date and makes BandDate treat it as today.
 */
package com.torredex.bod.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.Configuration;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.service.alarm.AlarmService;
import com.torredex.bod.ui.calendar.CalendarActivity;

import javax.inject.Inject;

/**
 * Creates the Activity with the Settings information
 *
 */
public class SettingsActivity extends BodBaseFragmentActivity {
    private static final String PREF_KEY_FORWARD_DATE = "pref_key_forward_date";
    private static final String PREF_KEY_UNLOCK_ALL_BANDS = "pref_key_unlock_all_bands";
    private static final String PREF_KEY_SEND_ALARM_EVERY_MINUTE = "pref_key_send_alarm_every_minute";
    private static final String PREF_KEY_USE_VOLLEY = "pref_key_use_volley";
    private static final String PREF_KEY_ADAPTIVE_IMAGE_LOADING = "pref_key_adaptive_image_loading";
    /**
     * The public keys can be read by code outside this class; the private ones are exposed only
     * through the static readers below.
     */
    public static final String PREF_KEY_FAST_FORWARD_SONGS = "pref_key_fast_forward_songs";
    public static final String PREF_KEY_ALWAYS_SHOW_SPLASH_SCREEN = "pref_key_always_show_splash_screen";
    public static final String PREF_KEY_MIGRATION_DIALOG_SHOWN = "pref_key_migration_dialog_shown";

    @Inject CmsClient cmsClient;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the whole content view with the settings fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Changes take effect at once. Toggling the forward date re-evaluates the date override,
        // and the alarm toggle reschedules the alarm.
        // The preferences hold their listeners weakly, so this one is kept in a field.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    String key) {
                if (key.equals(PREF_KEY_FORWARD_DATE)){
                    // Runs on both enable and disable: enabling sets a new override, disabling
                    // clears it.
                    forwardDateIfNecessary(SettingsActivity.this);
                } else if (key.equals(PREF_KEY_SEND_ALARM_EVERY_MINUTE)) {
                    AlarmService.scheduleAlarm(getApplicationContext());
                }
            }};
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);

        updateActionBarWithTitle("Settings", true);
    }

    public static boolean isDateForwarded(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_KEY_FORWARD_DATE, false);
    }

    /**
     * Returns at once; when forwarding is on, the override is set later on a background thread, so
     * callers may briefly still see the real date.
     */
    public static void forwardDateIfNecessary(final Context context) {
        if (isDateForwarded(context)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // A fresh Configuration and CmsClient are built from the given context, so
                    // static callers need no activity or injected client.
                    Configuration configuration = new Configuration(context);
                    CmsClient cmsClient = new CmsClient(context);
                    cmsClient.setBaseUri(configuration.getCmsBaseUri());
                    cmsClient.setAuthToken(configuration.getCmsAuthToken());

                    // Example: with forwarding on, if the client returns the staging end date,
                    // BandDate then uses that date as today until the override is cleared.
                    BandDate.overrideToday(cmsClient.getStagingEndDate());
                }
            });
        } else {
            // Clearing happens synchronously on the calling thread.
            BandDate.clearOverrideToday();
        }
    }

    /**
     * This reader and the alarm reader default to false when the preference was never set.
     */
    public static boolean unlockAllBands(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_KEY_UNLOCK_ALL_BANDS, false);
    }

    public static boolean sendAlarmsEveryMinute(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_KEY_SEND_ALARM_EVERY_MINUTE, false);
    }

    public static boolean lockSongs() {
        return false;
    }

    public static boolean useAlternativeImageLoading(Context context) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            // Up always targets CalendarActivity; CLEAR_TOP brings back an existing instance from
            // the back stack and removes activities above it instead of stacking a new one.
            Intent upIntent = new Intent(this, CalendarActivity.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(this, upIntent);
            break;
        default:
            // Other items go to the base class; the Up item is always reported as handled.
            retValue = super.onOptionsItemSelected(item);
            break;
        }
        return retValue;
    }
}
