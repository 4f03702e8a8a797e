/*
 * Checks CalendarModel's six-week grid of days and BandDate's week boundary, with today pinned
 * through BandDate.overrideToday or a fixed Joda clock. The grid ends with the current week, so
 * today's position fixes every other cell. Labels depend on whether a cell is past, today or
 * future, and on whether its band is stored.
 */
package com.torredex.bod.calendar;

import com.torredex.bod.AppHost;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarModelTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theGridHoldsSixWeeksEndingWithThisWeekAcrossMonthsAndYears() {
        // Saturday 2027-01-02: the grid runs from Sunday 2026-11-22 to this Saturday.
        BandDate.overrideToday(BandDate.dateForYMD(2027, 1, 2));
        CalendarModel model = new CalendarModel(AppHost.newRepository(), null, 6);

        // Six weeks of seven days give 42 cells, and today, a Saturday, is the last one at
        // position 41.
        assertEquals(42, model.getSize());
        assertEquals(BandDate.dateForYMD(2026, 11, 22).issueNumber(), model.getBandIndex(0));
        assertEquals("Nov", model.getShortMonth(0));
        // Cell 9 is nine days after the first Sunday, which the test expects to be day 1 of the
        // next month.
        assertEquals("1", model.getDay(9));
        assertEquals("Dec", model.getShortMonth(9));
        assertEquals(41, model.positionForToday());
        assertEquals("2", model.getDay(41));
        assertEquals("Jan", model.getShortMonth(41));

        model.showDate(BandDate.dateForYMD(2026, 10, 5));
        assertEquals(BandDate.dateForYMD(2026, 8, 30), model.getAnchorDate());
        // 36 is five weeks and one day, so the shown date sits in the last row and second column,
        // and the anchor is the Sunday 36 days before it.
        assertEquals(36, model.getSelectedPosition());
    }

    @Test
    public void theWeekEndsOnTheComingSundayAsTheDeviceSeesIt() {
        DateTimeZone zone = DateTimeZone.getDefault();
        // 21:00 on Wednesday 2026-12-16 in New York is already Thursday in UTC.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        // Fixing the clock at this UTC instant leaves the result to depend only on the default
        // zone.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 17, 2, 0, DateTimeZone.UTC).getMillis());
        try {
            assertEquals(BandDate.dateForYMD(2026, 12, 20), BandDate.lastDayOfWeek());
        } finally {
            // Both the fixed clock and the default zone are global to the JVM, so they are
            // restored even when the assertion fails.
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(zone);
        }
    }

    @Test
    public void daysAfterTodayAreLabelledAndPastDaysWithoutABandAreNotDownloaded() {
        BandDate.overrideToday(BandDate.dateForIndex(106));
        BandRepository repository = AppHost.newRepository();
        repository.migrate(Integer.MAX_VALUE, null);
        CalendarModel model = new CalendarModel(repository, null, 6);
        int today = model.positionForToday();
        // Issue 98 is before today but has no stored band, so it shows as not downloaded yet can
        // still be opened.
        int dayWithoutBand = model.getBandPosition(98);

        assertEquals("Glass Orchard", model.getName(today));
        assertEquals("Coming tomorrow!", model.getName(today + 1));
        assertEquals("Coming tomorrow!", model.getOneLiner(today + 1));
        assertEquals("Coming soon", model.getName(today + 2));
        assertEquals("Band not downloaded", model.getName(dayWithoutBand));

        assertFalse(model.isFutureBand(today));
        assertTrue(model.isFutureBand(today + 1));
        assertTrue(model.isFutureBand(dayWithoutBand));
        assertFalse(model.isOpenable(today + 1));
        assertTrue(model.isOpenable(dayWithoutBand));
    }
}
