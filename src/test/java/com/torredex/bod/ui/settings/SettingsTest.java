/*
 * Drives SettingsActivity's check boxes and checks their effect where other code reads them: the
 * forwarded date in BandDate, locking in the repository, the alarm schedule and up navigation.
 * preference finds a box through the PreferenceFragment in the content container. CmsFolder is
 * cleared and AppHost reset after each test.
 */
package com.torredex.bod.ui.settings;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.ShadowNavUtils;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.ui.calendar.CalendarActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavUtils.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void forwardingTheDateMakesTheCmsNewestBandToday() throws Exception {
        // Captured before forwarding, since today changes while the box is checked.
        final int realToday = BandDate.today().issueNumber();
        // Two future bands are stored, and forwarding must land on the newest, 9 issues ahead, not
        // on the nearer one 3 issues ahead.
        CmsFolder.put(CmsFolder.band(realToday + 3, "Later"));
        CmsFolder.put(CmsFolder.band(realToday + 9, "Latest"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final CheckBoxPreference forwardDate = preference(settings, "pref_key_forward_date");

        forwardDate.setChecked(true);
        // The forwarded date is awaited by polling rather than read right after the box is
        // checked.
        AppHost.waitUntil("today is forwarded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BandDate.today().issueNumber() == realToday + 9;
            }
        });
        forwardDate.setChecked(false);

        // Unchecking returns today to the real issue number.
        assertEquals(realToday, BandDate.today().issueNumber());
    }

    @Test
    public void theCheckBoxesTakeEffectWhereTheyAreRead() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (String key : new String[]{"pref_key_forward_date", "pref_key_unlock_all_bands",
                "pref_key_send_alarm_every_minute", "pref_key_fast_forward_songs", "pref_key_always_show_splash_screen"}) {
            // The key is the failure message, so it names any box that is missing.
            assertNotNull(key, preference(settings, key));
        }
        BandRepository repository = AppHost.repository(settings);
        // Band 104 starts locked, and the unlock-all box unlocks it at once for the same
        // repository.
        assertTrue(repository.isLocked(BandDate.dateForIndex(104)));

        preference(settings, "pref_key_unlock_all_bands").setChecked(true);
        assertFalse(repository.isLocked(BandDate.dateForIndex(104)));

        // The settings screen must still hear the change after a garbage collection.
        System.gc();
        preference(settings, "pref_key_send_alarm_every_minute").setChecked(true);
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        // Time from now to the next scheduled alarm. It must fall in (0, 60000] milliseconds; an
        // alarm 45 seconds ahead gives about 45000.
        long inAMinute = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(inAMinute), inAMinute > 0 && inAMinute <= 60000);

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(CalendarActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static CheckBoxPreference preference(SettingsActivity settings, String key) {
        // The screen's preferences sit in a platform PreferenceFragment in the content container,
        // reached through the platform fragment manager and not the support one. An unknown key
        // gives null, which the cast passes on.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return (CheckBoxPreference) fragment.findPreference(key);
    }
}
