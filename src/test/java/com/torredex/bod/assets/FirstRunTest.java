/*
 * Drives app start through AppHost to check the splash screen: on a first run it shows while the
 * bundled migrations load, and on later starts it shows only when the always-show preference is
 * set. The first test waits for the migration behind the splash before it reads the repository.
 * tearDown resets AppHost so that the next test does not see this one's state.
 */
package com.torredex.bod.assets;

import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.calendar.SplashScreenFragment;
import com.torredex.bod.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() {
        AppHost.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theFirstRunAppliesTheBundledMigrationsBehindTheSplashScreen() throws Exception {
        // Launching with no earlier start is the first run, so the splash screen is present here.
        CalendarActivity activity = AppHost.launch(null).get();
        SplashScreenFragment splash = AppHost.splashScreen(activity);
        AppHost.waitForMigration(splash);

        ProgressBar progress = (ProgressBar) splash.getView().findViewById(R.id.splash_screen_progress_bar);
        assertEquals(100, progress.getProgress());
        BandRepository repository = AppHost.repository(activity);
        assertEquals("Harbor Lights", repository.bandMementoAtIndex(105).name());
        assertEquals("Glass Orchard", repository.bandMementoAtIndex(106).name());
        assertEquals("Low Tide Radio", repository.bandMementoAtIndex(107).name());
        // Tags are expected in alphabetical order.
        assertArrayEquals(new String[]{"americana", "country", "folk"}, repository.bandAtIndex(105).tags());
        assertArrayEquals(new String[]{"dance", "electronic", "synth"}, repository.bandAtIndex(102).tags());
        assertEquals("Folk", repository.bandMementoAtIndex(101).genre());
        // Migrating to the limit leaves two asset migrations and one tag migration recorded, so
        // these are the last numbers.
        assertEquals(2, repository.getLastMigration("asset_migrations"));
        assertEquals(1, repository.getLastMigration("tag_migrations"));
    }

    @Test
    public void aLaterStartShowsTheSplashScreenOnlyWhenAskedTo() throws Exception {
        // Starting once uses up the first run, so the next launch shows no splash unless the
        // preference asks for it.
        AppHost.startApp(null);

        assertNull(AppHost.splashScreen(AppHost.launch(null).get()));

        // commit writes the preference synchronously, so the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean(SettingsActivity.PREF_KEY_ALWAYS_SHOW_SPLASH_SCREEN, true).commit();
        assertNotNull(AppHost.splashScreen(AppHost.launch(null).get()));
    }
}
