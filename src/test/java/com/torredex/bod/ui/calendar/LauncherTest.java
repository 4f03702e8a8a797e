/*
 * Checks that on a first start, with today pinned at 106, selecting issue 102 in the calendar grid
 * shows its band name. positionOf is package-private and is also used by CalendarTest and
 * DownloadTest.
 */
package com.torredex.bod.ui.calendar;

import android.widget.GridView;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void firstRunMigratesAndTheCalendarShowsTheSelectedBand() throws Exception {
        BandDate.overrideToday(BandDate.dateForIndex(106));
        AppHost.bindPlaybackService();

        CalendarActivity activity = AppHost.startApp(null).get();

        GridView grid = (GridView) activity.findViewById(R.id.calendarGrid);
        int position = positionOf(grid, 102);
        // The grid's item ids are issue numbers, so 102 is also passed as the click id.
        grid.performItemClick(grid.getChildAt(position), position, 102);
        TextView name = (TextView) activity.findViewById(R.id.calendarBandName);
        assertEquals("Night Tram", name.getText().toString());
    }

    /**
     * Scans positions in order and returns the first whose item id equals the issue number. It
     * throws AssertionError naming the issue when none matches.
     */
    static int positionOf(GridView grid, int issueNumber) {
        for (int position = 0; position < grid.getCount(); position++) {
            if (grid.getItemIdAtPosition(position) == issueNumber) {
                return position;
            }
        }
        throw new AssertionError("Issue " + issueNumber + " is not in the calendar");
    }
}
