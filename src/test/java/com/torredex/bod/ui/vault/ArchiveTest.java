/*
 * Tests the vault screen: an expandable list grouped by month, the unlock and no-points dialogs
 * for locked bands, and the month range from BandDate. Tapping a locked row opens the locked-bands
 * dialog. Unlocking there changes the row, and a further tap opens the band's flipstream. The
 * dialogs are checked again after the activity is recreated, and AppHost is reset after each test.
 */
package com.torredex.bod.ui.vault;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.ShadowNavUtils;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.ui.calendar.CalendarActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavUtils.class)
public class ArchiveTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theArchiveListsEachMonthsBandsAndUnlocksOrOpensThem() throws Exception {
        AppHost.bindPlaybackService();
        AppHost.startApp(null);
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) vault.findViewById(R.id.archive_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups run newest first and end in September 2011. With N groups, indices N-4 to N-1 are
        // December to September 2011, so December is N-4.
        int december2011 = adapter.getGroupCount() - 4;
        assertEquals(BandDate.monthForYM(2011, 12), adapter.getGroup(december2011));

        // Child 0 is the month's newest band, issue 107, which is still locked by default.
        View newest = adapter.getChildView(december2011, 0, false, null, list);
        assertEquals("Low Tide Radio", text(newest, R.id.bandName));
        assertEquals("Garage Rock", text(newest, R.id.genre));
        assertEquals("2011-12-26", text(newest, R.id.date));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.lock).getVisibility());
        // Child 7 of the same month is The Paper Lanterns.
        assertEquals("The Paper Lanterns", text(adapter.getChildView(december2011, 7, false, null, list), R.id.bandName));

        newest.performClick();
        // Idles so the dialog fragment is shown before it is looked up.
        AppHost.idle(100);
        ((DialogFragment) vault.getSupportFragmentManager().findFragmentByTag("locked_bands_dialog"))
                .getView().findViewById(R.id.unlockButton).performClick();
        // The row is fetched again from the adapter so the lock state is read after the unlock.
        View unlocked = adapter.getChildView(december2011, 0, false, null, list);
        assertEquals(View.GONE, unlocked.findViewById(R.id.lock).getVisibility());
        unlocked.performClick();
        // Tapping the unlocked row opens band 107 instead of the dialog.
        assertEquals(107, shadowOf(vault).getNextStartedActivity().getIntExtra("bandIndex", 0));

        vault.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(CalendarActivity.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUnlockDialogsKeepTheirBandWhenTheScreenIsCreatedAgain() throws Exception {
        AppHost.bindPlaybackService();
        AppHost.startApp(null);
        ActivityController<VaultActivity> controller = Robolectric.buildActivity(VaultActivity.class).setup();
        controller.get().onBandTapped(107);
        AppHost.idle(100);

        // After recreation the restored dialog's unlock button must still name band 107, Low Tide
        // Radio.
        controller.recreate();
        View locked = dialog(controller.get(), "locked_bands_dialog");
        assertTrue(text(locked, R.id.unlockButton).contains("Low Tide Radio"));
        locked.findViewById(R.id.closeButton).performClick();
        BandRepository repository = AppHost.repository(controller.get());
        // Drains the points to zero by adding their negative, so the next tap on the locked band
        // gives the no-points dialog instead.
        repository.addPoints(-repository.getPoints());
        controller.get().onBandTapped(107);
        AppHost.idle(100);

        controller.recreate();
        View noPoints = dialog(controller.get(), "no_points_dialog");
        assertTrue(text(noPoints, R.id.shareButton).contains("Low Tide Radio"));
        noPoints.findViewById(R.id.shareButton).performClick();
        // Sharing from the restored no-points dialog unlocks band 107.
        assertFalse(repository.isLocked(BandDate.dateForIndex(107)));
    }

    @Test
    public void theMonthsRunFromThisMonthBackToSeptember2011() {
        // With today fixed at 2027-01-01, allMonths runs oldest first. It starts at September
        // 2011, whose first issue is 1, and ends at January 2027, which ends at today's issue.
        BandDate.overrideToday(BandDate.dateForYMD(2027, 1, 1));
        List<BandDate.Month> months = BandDate.allMonths();
        assertEquals(BandDate.monthForYM(2011, 9), months.get(0));
        assertEquals(BandDate.monthForYM(2027, 1), months.get(months.size() - 1));
        assertEquals(1, months.get(0).startIndex());
        assertEquals(BandDate.today().issueNumber(), months.get(months.size() - 1).endIndex());

        // The adapter lists the same months in reverse, newest group first.
        VaultListAdapter adapter = new VaultListAdapter(AppHost.app(), null, null);
        assertEquals(BandDate.monthForYM(2027, 1), adapter.getGroup(0));
        assertEquals(BandDate.monthForYM(2011, 9), adapter.getGroup(adapter.getGroupCount() - 1));
    }

    /**
     * Returns the root view of the dialog fragment with the given tag.
     */
    private static View dialog(VaultActivity vault, String tag) {
        return ((DialogFragment) vault.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
