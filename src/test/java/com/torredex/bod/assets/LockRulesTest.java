/*
 * Checks BandRepository's lock rules: which bands are locked relative to the unlock date derived
 * from the signup day, and how explicit unlocks and the unlock-all preference lift the lock. A
 * second test checks that repeating an unlock keeps the first record.
 */
package com.torredex.bod.assets;

import android.preference.PreferenceManager;

import com.torredex.bod.AppHost;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void bandsBeforeTheUnlockDateOfTheSignupMonthAreLockedUntilUnlocked() {
        // Signing up on Tuesday 2012-01-24 puts the unlock date four weeks before the Sunday
        // before, on Sunday 2011-12-25, issue 106.
        BandDate.overrideToday(BandDate.dateForIndex(136));
        BandRepository repository = AppHost.newRepository();
        repository.migrate(Integer.MAX_VALUE, null);

        assertEquals(BandDate.dateForIndex(106), repository.getUnlockDate());
        assertTrue(repository.isLocked(BandDate.dateForIndex(105)));
        assertTrue(repository.bandMementoAtIndex(105).isLocked());
        assertFalse(repository.isLocked(BandDate.dateForIndex(106)));
        assertFalse(repository.bandMementoAtIndex(106).isLocked());

        repository.unlock(BandDate.dateForIndex(105));
        assertFalse(repository.isLocked(BandDate.dateForIndex(105)));

        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("pref_key_unlock_all_bands", true).commit();
        assertFalse(repository.isLocked(BandDate.dateForIndex(104)));
    }

    @Test
    public void unlockingTwiceKeepsTheFirstDate() throws Exception {
        BandRepository repository = AppHost.newRepository();
        repository.unlock(BandDate.dateForIndex(104));
        DateTime first = repository.getUnlocks().get(0).getUnlockDate();
        // The pause gives a second unlock a later time, so an unchanged date shows that the first
        // record was kept.
        Thread.sleep(20);

        repository.unlock(BandDate.dateForIndex(104));

        assertEquals(1, repository.getUnlocks().size());
        assertEquals(first, repository.getUnlocks().get(0).getUnlockDate());
    }
}
