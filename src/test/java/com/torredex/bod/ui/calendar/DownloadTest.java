/*
 * Checks that opening a day whose band exists only in CmsFolder fetches it. The band ends up
 * shown, its band.plist is saved under the repository's content dir, and its tags are kept in
 * order.
 */
package com.torredex.bod.ui.calendar;

import android.widget.GridView;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @After
    public void tearDown() throws Exception {
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void openingADayWithoutItsBandDownloadsItFromTheCms() throws Exception {
        final int yesterday = BandDate.today().issueNumber() - 1;
        CmsFolder.put(CmsFolder.band(yesterday, "Fresh Paint", "indie", "pop"));
        AppHost.bindPlaybackService();
        CalendarActivity activity = AppHost.startApp(null).get();
        GridView grid = (GridView) activity.findViewById(R.id.calendarGrid);
        int position = LauncherTest.positionOf(grid, yesterday);

        // The day is clicked, idled 600, and clicked again. The test then waits until the
        // repository's last memento is yesterday's issue.
        grid.performItemClick(grid.getChildAt(position), position, yesterday);
        AppHost.idle(600);
        grid.performItemClick(grid.getChildAt(position), position, yesterday);
        final BandRepository repository = AppHost.repository(activity);
        AppHost.waitUntil("the band is downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return repository.getLastBandMemento().issueNumber() == yesterday;
            }
        });
        AppHost.idle(600);

        TextView name = (TextView) activity.findViewById(R.id.calendarBandName);
        assertEquals("Fresh Paint", name.getText().toString());
        // For yesterday = 2999, the file checked is issues/2999/band.plist inside contentDir.
        assertTrue(new File(repository.contentDir(), "issues/" + yesterday + "/band.plist").exists());
        // The tags come back in the order they were put into the CMS band.
        assertArrayEquals(new String[]{"indie", "pop"}, repository.bandAtIndex(yesterday).tags());
    }
}
