/*
 * Sets up the calendar fragment, points its model at a day, decides whether the splash screen
 * covers it, and starts migrations whose progress the activity passes on. While the splash screen
 * is shown, migration events go to it; otherwise they go straight to a calendar refresh. When the
 * splash screen completes, control returns to the calendar. The preference written when migration
 * finishes keeps the splash screen from coming back on later launches, unless migration is needed
 * again or the always-show setting is on.
 */
package com.torredex.bod.ui.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.ApplyMigrations;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.ui.hearts.HeartsActivity;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.ui.vault.VaultActivity;

/**
 * The launcher: the calendar, with the splash screen over it while bands are migrated on the first
 * run. An "issueNumber" extra shows that day instead of today.
 */
public class CalendarActivity extends BodBaseFragmentActivity
        implements SplashScreenFragment.SplashScreenListener, ApplyMigrations.ApplyMigrationsListener {

    /**
     * The tag under which the splash dialog is shown and found again after the activity is
     * recreated.
     */
    private static final String SPLASH_SCREEN = "splash_screen";
    public static final String EXTRA_ISSUE_NUMBER = "issueNumber";

    private CalendarFragment calendarFragment;
    private SplashScreenFragment splashScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_main);

        // The playbar and now-playing fragments come with the layout, so they exist before the
        // calendar fragment looks them up.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the fragment, so a new one is added
        // only on the first creation.
        calendarFragment = (CalendarFragment) fragmentManager.findFragmentById(R.id.calendar_container);
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
            fragmentManager.beginTransaction().add(R.id.calendar_container, calendarFragment).commit();
            // Runs the add now, so the fragment has been created before its model is used below.
            fragmentManager.executePendingTransactions();
        }

        // The default is -1 when the extra is absent. Only positive numbers count as an issue, so
        // 0 also falls back to today.
        int issueNumber = getIntent().getIntExtra(EXTRA_ISSUE_NUMBER, -1);
        if (issueNumber > 0) {
            calendarFragment.calendarModel.showDate(BandDate.dateForIndex(issueNumber));
            // When opened for a given issue, the calendar also queues the dialog that unlocks it.
            calendarFragment.scheduleUnlockDialog();
        } else {
            calendarFragment.calendarModel.showDate(BandDate.today());
        }

        // A recreated activity finds the splash screen already restored by the fragment manager
        // and only reattaches its listener below.
        splashScreen = (SplashScreenFragment) fragmentManager.findFragmentByTag(SPLASH_SCREEN);
        if (splashScreen == null && shouldShowSplashScreen()) {
            splashScreen = new SplashScreenFragment();
            splashScreen.show(fragmentManager, SPLASH_SCREEN);
        }
        if (splashScreen != null) {
            splashScreen.setLoadingListener(this);
        } else if (savedInstanceState == null) {
            calendarFragment.scheduleFlutter();
        }

        // Migrations are started on every creation, including recreations.
        new ApplyMigrations(bandRepository, this).execute();
    }

    private boolean shouldShowSplashScreen() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The splash screen is shown on the first run, whenever the repository needs migration, or
        // when the always-show setting is on.
        return !preferences.getBoolean(SettingsActivity.PREF_KEY_MIGRATION_DIALOG_SHOWN, false)
                || bandRepository.needsMigration()
                || preferences.getBoolean(SettingsActivity.PREF_KEY_ALWAYS_SHOW_SPLASH_SCREEN, false);
    }

    @Override
    public void onBandMigrated(long lastPublishedIndex, BandMemento update) {
        // Progress is shown only on the splash screen. Without it, progress is dropped and only
        // completion refreshes the calendar.
        if (splashScreen != null) {
            splashScreen.onBandMigrated(lastPublishedIndex, update);
        }
    }

    @Override
    public void onMigrationComplete() {
        // The flag is set before the splash screen is told, so a later launch skips the splash
        // screen even if the user never taps start.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(SettingsActivity.PREF_KEY_MIGRATION_DIALOG_SHOWN, true).commit();
        if (splashScreen != null) {
            splashScreen.onMigrationComplete();
        } else {
            refreshCalendar();
        }
    }

    /**
     * The splash screen's start button: the calendar shows today and flutters to it.
     */
    @Override
    public void onComplete() {
        splashScreen.dismiss();
        // Clearing the reference makes later migration events refresh the calendar directly
        // instead of going to the dismissed dialog.
        splashScreen = null;
        refreshCalendar();
        calendarFragment.showToday();
        calendarFragment.doFlutter();
    }

    private void refreshCalendar() {
        // Skipped while the fragment has no view yet, because the grid belongs to that view.
        if (calendarFragment.getView() != null) {
            ((GridView) findViewById(R.id.calendarGrid)).invalidateViews();
            calendarFragment.updateUI(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                startActivity(new Intent(this, HeartsActivity.class));
                return true;
            case R.id.action_archive:
                startActivity(new Intent(this, VaultActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_today:
                calendarFragment.showToday();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
