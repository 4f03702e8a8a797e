/*
 * Tests the flipstream reader for band 100, with native graphics and ShadowNavUtils in place.
 * setUp binds the service, starts the app, builds and sets up the activity, idles 1500, and keeps
 * the pager and its adapter. Pages are reached either through each page's next button or through
 * goTo, which steps forward one page at a time. Taps are sent to the pager as down/up pairs. Log
 * messages are matched by regular expression to check analytics timing.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.ShadowNavUtils;
import com.torredex.bod.ui.calendar.CalendarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNavUtils.class)
public class FlipstreamTest {

    /**
     * These three fields are set in setUp and read by every test and by goTo and tap.
     */
    private FlipstreamActivity activity;
    private ViewPager pager;
    private FlipstreamPagerAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AppHost.bindPlaybackService();
        AppHost.startApp(null);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(FlipstreamActivity.class,
                new Intent(AppHost.app(), FlipstreamActivity.class).putExtra("bandIndex", 100)).setup().get();
        AppHost.idle(1500);
        pager = (ViewPager) activity.findViewById(R.id.flipstream);
        adapter = (FlipstreamPagerAdapter) pager.getAdapter();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void aBandIsReadPageByPageToTheFinalPage() throws Exception {

        // Text pages follow one another until the text is used up; how many depends on the fonts.
        List<String> kinds = new ArrayList<String>();
        kinds.add(adapter.getPage(0).getClass().getSimpleName());
        int textPages = 0;
        // Every non-text page is recorded, but of the text pages only the first is recorded, while
        // textPages counts them all.
        while (!(adapter.getPage(pager.getCurrentItem()) instanceof FlipstreamFinalPage)) {
            FlipstreamPage page = adapter.getPage(pager.getCurrentItem());
            if (page instanceof FlipstreamTextPage) {
                textPages++;
            }
            if (!(page instanceof FlipstreamTextPage) || textPages == 1) {
                kinds.add(page.getClass().getSimpleName());
            }
            page.getView().findViewById(R.id.nextPageButton).performClick();
            AppHost.idle(100);
        }
        kinds.add(adapter.getPage(pager.getCurrentItem()).getClass().getSimpleName());

        assertEquals(Arrays.asList("FlipstreamInvisiblePage", "FlipstreamFirstPage", "FlipstreamQuotePage",
                "FlipstreamMapPage", "FlipstreamAdPage", "FlipstreamQuotePage", "FlipstreamSimilarBands",
                "FlipstreamAdPage", "FlipstreamTextPage",
                "FlipstreamFullVideoPage", "FlipstreamFullVideoPage", "FlipstreamFinalPage"), kinds);
        // More than one text page was shown, and the editorial text is used up.
        assertTrue(textPages > 1);
        assertFalse(activity.getModel().getEditorialText().hasMoreText());
        // The final page hides its page number.
        assertEquals(View.INVISIBLE, adapter.getPage(pager.getCurrentItem()).getView()
                .findViewById(R.id.page_number).getVisibility());
    }

    @Test
    public void aTapSlidesTheBarsAwayAndTheNextTapBringsThemBack() throws Exception {
        View bottomBar = activity.findViewById(R.id.fullscreen_content_controls);
        float shown = bottomBar.getY();

        // Each tap is a down and an up at (200, 200), 50 ms apart. After 1000 of idling, the bar
        // has moved down by its full height, and a second tap brings it back.
        tap(200);
        AppHost.idle(1000);
        assertEquals(shown + bottomBar.getHeight(), bottomBar.getY(), 0.5);
        tap(200);
        AppHost.idle(1000);
        assertEquals(shown, bottomBar.getY(), 0.5);

        // A second tap, away from the first so it is no double tap, before the bars have moved.
        tap(50);
        tap(350);
        AppHost.idle(1000);
        // The second tap reverses the first before the bars moved, so they end where they began.
        assertEquals(shown, bottomBar.getY(), 0.5);
    }

    @Test
    public void aTapOnAVideoStartsThatVideoAndNotOneOfAnotherFlipstream() throws Exception {
        // A second flipstream for band 104 is built but not kept. The video below belongs to this
        // test's band 100 activity.
        Robolectric.buildActivity(FlipstreamActivity.class,
                new Intent(AppHost.app(), FlipstreamActivity.class).putExtra("bandIndex", 104)).setup();
        AppHost.idle(1500);
        ViewGroup videoLayout = (ViewGroup) adapter.getPage(1).getView().findViewById(R.id.video_layout);

        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) on child 1 of the video layout must hide that layout's
        // thumbnail.
        videoLayout.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertEquals(View.GONE, videoLayout.findViewById(R.id.thumbnail).getVisibility());
    }

    @Test
    public void anAdOfAnySizeIsDecodedToFitTheScreen() throws Exception {
        File ad = new File(AppHost.app().getCacheDir(), "ads/house-2.png");
        ad.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(ad);
        // A PNG of 1280 x 960 is written to where ad house-2 is looked for in the cache dir. The
        // quality argument has no effect for lossless PNG.
        Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        goTo(7);

        Drawable shown = ((ImageView) adapter.getPage(7).getView().findViewById(R.id.ad)).getDrawable();
        assertNotNull(shown);
        // The 1280-wide image is decoded at width 640, half its size.
        assertEquals(640, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    @Test
    public void theVideoTheAdAndUpOpenWhereTheyLead() throws Exception {
        adapter.getPage(1).getView().findViewById(R.id.play_video).performClick();
        // The play button on page 1 starts an activity whose data is the video's address.
        assertEquals("http://www.youtube.com/watch?v=pl4nt3rn01", shadowOf(activity).getNextStartedActivity().getDataString());

        goTo(4);
        AppHost.idle(1200);
        adapter.getPage(4).getView().findViewById(R.id.ad).performClick();
        // The ad on page 4, shown for about 1200, opens its target address when tapped.
        assertEquals("http://www.music-share.example/landing/archive", shadowOf(activity).getNextStartedActivity().getDataString());
        goTo(5);
        // Leaving the ad logs its view time. The pattern 1[0-9]{3} accepts 1000 to 1999, so 1200
        // matches and 999 would not.
        assertTrue(logged("timing category=ad_action interval=1[0-9]{3} name=view label=house-1"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), up.getComponent().getClassName());
        // The home item navigates up to CalendarActivity on issue 100, this flipstream's band.
        assertEquals(100, up.getIntExtra("issueNumber", 0));
    }

    @Test
    public void aLockedSimilarBandIsUnlockedInPlaceAndAnUnlockedOneOpens() throws Exception {
        goTo(6);
        AbsListView similar = (AbsListView) adapter.getPage(6).getView().findViewById(R.id.similarBandsList);
        // The first similar band starts locked.
        assertEquals(View.VISIBLE, similar.getChildAt(0).findViewById(R.id.lockOverlay).getVisibility());

        // Clicking it opens the locked dialog, and unlocking there hides the overlay without
        // leaving the page.
        similar.performItemClick(similar.getChildAt(0), 0, 0);
        AppHost.idle(100);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locked_bands_dialog"))
                .getView().findViewById(R.id.unlockButton).performClick();
        AppHost.idle(100);
        assertEquals(View.INVISIBLE, similar.getChildAt(0).findViewById(R.id.lockOverlay).getVisibility());

        similar.performItemClick(similar.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A second click on the now unlocked band opens a flipstream for band 104.
        assertEquals(104, opened.getIntExtra(FlipstreamContentModel.INTENT_BAND_INDEX, 0));
    }

    @Test
    public void theTestActivityShowsTheCoverLayoutAlone() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(test.findViewById(R.id.heading));
    }

    /**
     * Only moves forward, idling 100 per step. If the pager is already at or past the page,
     * nothing happens.
     */
    private void goTo(int page) throws InterruptedException {
        while (pager.getCurrentItem() < page) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            AppHost.idle(100);
        }
    }

    /**
     * Sends a down and an up at (at, at), with the up 50 ms after the down.
     */
    private void tap(float at) {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, at, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at, at, 0));
    }

    private static boolean logged(String pattern) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // matches needs the whole message to match, so the leading .* lets the pattern match
            // the end of a message. A pattern that stops before the message ends does not match.
            if (item.msg.matches(".*" + pattern)) {
                return true;
            }
        }
        return false;
    }
}
