/*
 * Tests the calendar screen. Selecting past, future and current days updates the band name,
 * one-liner and overlay. A locked band is unlocked either by spending a point in the locked dialog
 * or, with no points, by sharing. Sharing the selected band earns a point, and the thank-you
 * dialog survives recreation. Dialogs are found through their fragment tags. The helpers select,
 * text and dialog are package-private, and select relies on LauncherTest.positionOf.
 */
package com.torredex.bod.ui.calendar;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Before
    public void setUp() {
        AppHost.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void selectingADayShowsItsBandOrWhenItComes() throws Exception {
        // With today pinned at 106, issue 104 lies in the past, 107 is the next day, and the today
        // action selects 106.
        BandDate.overrideToday(BandDate.dateForIndex(106));
        CalendarActivity activity = AppHost.startApp(null).get();

        select(activity, 104);
        assertEquals("Velvet Static", text(activity, R.id.calendarBandName));
        assertEquals("Walls of fuzz with a sweet voice hidden inside.", text(activity, R.id.calendar_one_liner));
        // A band with content leaves the overlay invisible. The next day, below, shows the
        // placeholder text with the overlay visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendarBackgroundImageOverlay).getVisibility());

        select(activity, 107);
        assertEquals("Coming tomorrow!", text(activity, R.id.calendarBandName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendarBackgroundImageOverlay).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_today));
        assertEquals("Glass Orchard", text(activity, R.id.calendarBandName));
    }

    @Test
    public void unlockingALockedBandSpendsAPointAndThenItOpens() throws Exception {
        AppHost.startApp(null);
        // The activity is launched with issue 104 as an extra. The 1500 idle gives the
        // locked-bands dialog time to appear.
        CalendarActivity activity = AppHost.launch(new Intent().putExtra("issueNumber", 104)).get();
        AppHost.idle(1500);
        BandRepository repository = AppHost.repository(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_button).getVisibility());

        View dialog = dialog(activity, "locked_bands_dialog");
        // Points start at 10, and unlocking leaves 9.
        assertEquals("10", ((TextView) dialog.findViewById(R.id.pointCountText)).getText().toString());
        dialog.findViewById(R.id.unlockButton).performClick();
        AppHost.idle(100);

        assertEquals(9, repository.getPoints());
        // The first unlock recorded is for band 104.
        assertEquals(104, repository.getUnlocks().get(0).getBandIndex());
        assertEquals(View.GONE, activity.findViewById(R.id.lock).getVisibility());
        // Once unlocked, the title bar opens the flipstream for band 104.
        activity.findViewById(R.id.artist_title_bar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlipstreamActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(104, started.getIntExtra("bandIndex", 0));
    }

    @Test
    public void withoutPointsSharingABandUnlocksTheLockedOne() throws Exception {
        AppHost.startApp(null);
        CalendarActivity activity = AppHost.launch(new Intent().putExtra("issueNumber", 103)).get();
        AppHost.idle(1500);
        BandRepository repository = AppHost.repository(activity);
        // The locked dialog is closed. Points are then zeroed by adding their negative, for
        // example 10 + (-10) = 0.
        dialog(activity, "locked_bands_dialog").findViewById(R.id.closeButton).performClick();
        repository.addPoints(-repository.getPoints());

        // With 0 points, tapping the title bar opens the no-points dialog rather than the band.
        activity.findViewById(R.id.artist_title_bar).performClick();
        AppHost.idle(100);
        dialog(activity, "no_points_dialog").findViewById(R.id.shareButton).performClick();
        AppHost.idle(100);

        // Sharing from the no-points dialog records the unlock for 103 and starts a chooser. The
        // thank-you dialog then shows 0 points.
        assertEquals(103, repository.getUnlocks().get(0).getBandIndex());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("0", ((TextView) dialog(activity, "thankyou_dialog").findViewById(R.id.pointCountText)).getText().toString());
    }

    @Test
    public void sharingTheSelectedBandEarnsAPoint() throws Exception {
        BandDate.overrideToday(BandDate.dateForIndex(106));
        ActivityController<CalendarActivity> controller = AppHost.startApp(null);
        CalendarActivity activity = controller.get();
        select(activity, 104);

        activity.findViewById(R.id.share_button).performClick();
        AppHost.idle(100);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Velvet Static - Walls of fuzz with a sweet voice hidden inside."));
        // The text ends with the band's landing address, where the space in the name is encoded as
        // %20.
        assertTrue(text, text.endsWith("http://www.music-share.example/landing/bands/Velvet%20Static"));
        // Sharing raises the points from 10 to 11.
        assertEquals(11, AppHost.repository(activity).getPoints());
        assertEquals("11", ((TextView) dialog(activity, "thankyou_dialog").findViewById(R.id.pointCountText)).getText().toString());

        // recreate rebuilds the activity. The thank-you dialog is found again by its tag and still
        // shows 11.
        controller.recreate();
        assertEquals("11", ((TextView) dialog(controller.get(), "thankyou_dialog").findViewById(R.id.pointCountText)).getText().toString());
    }

    static void select(CalendarActivity activity, int issueNumber) {
        GridView grid = (GridView) activity.findViewById(R.id.calendarGrid);
        int position = LauncherTest.positionOf(grid, issueNumber);
        // The item id passed is the issue number, matching the ids that positionOf searches.
        grid.performItemClick(grid.getChildAt(position), position, issueNumber);
    }

    static String text(CalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View dialog(CalendarActivity activity, String tag) {
        // Throws NullPointerException when no fragment has that tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
