/*
 * Checks the heart state from three sides: the two heart buttons shown in a flipstream, the list
 * of hearted bands in HeartsActivity, and the repository with its hearts table. The UI tests bind
 * the playback service and start the app before building their activity. The last test works on a
 * fresh repository alone, and AppHost is reset after each test.
 */
package com.torredex.bod.ui.hearts;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.R;
import com.torredex.bod.ShadowNavUtils;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Heart;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNavUtils.class)
public class FavoritesTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theHeartOnAPageAndOnTheNowPlayingBarShowTheSameState() throws Exception {
        AppHost.bindPlaybackService();
        AppHost.startApp(null);
        FlipstreamActivity flipstream = Robolectric.buildActivity(FlipstreamActivity.class,
                new Intent(AppHost.app(), FlipstreamActivity.class).putExtra("bandIndex", 100)).setup().get();
        // Lets queued work run before the views are looked up.
        AppHost.idle(1500);
        // Both buttons share the id heart, so each lookup is scoped: one to the now-playing
        // controls and one to the current page's view.
        ImageButton barHeart = (ImageButton) flipstream.findViewById(R.id.fullscreen_content_controls).findViewById(R.id.heart);
        ImageButton pageHeart = (ImageButton) flipstream.getCurrentPage().getView().findViewById(R.id.heart);

        pageHeart.performClick();
        // The resource id the drawable was created from tells which heart image a button shows.
        assertEquals(R.drawable.heart_red_flipstream, shadowOf(pageHeart.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.heart_red_flipstream, shadowOf(barHeart.getDrawable()).getCreatedFromResId());

        // A click on either button flips the one shared state. The page click turned both red, and
        // the bar click turns both white and leaves band 100 unhearted.
        barHeart.performClick();
        assertEquals(R.drawable.heart_white_flipstream, shadowOf(pageHeart.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.heart_white_flipstream, shadowOf(barHeart.getDrawable()).getCreatedFromResId());
        assertEquals(false, AppHost.repository(flipstream).isHearted(100));
    }

    @Test
    public void favoritesListHeartedBandsNewestFirstAndOpenThem() throws Exception {
        AppHost.bindPlaybackService();
        BandRepository repository = AppHost.repository(AppHost.startApp(null).get());
        // With no hearts the list still has one item, the no-favorites text, rather than no rows.
        ListView empty = (ListView) Robolectric.buildActivity(HeartsActivity.class).setup().get().findViewById(R.id.heartsList);
        assertEquals(1, empty.getCount());
        assertEquals(AppHost.app().getString(R.string.no_favorites), empty.getItemAtPosition(0));

        repository.setHeart(100, true);
        repository.setHeart(102, true);
        // A new activity is built after the hearts are stored, so its list reads them.
        HeartsActivity hearts = Robolectric.buildActivity(HeartsActivity.class).setup().get();
        ListView list = (ListView) hearts.findViewById(R.id.heartsList);

        assertEquals(2, list.getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.bandName);
        TextView date = (TextView) list.getChildAt(0).findViewById(R.id.date);
        // Row 0 holds band 102, the one hearted later, and row 1 holds 100, as its click shows.
        assertEquals("Night Tram", name.getText().toString());
        assertEquals("2011-12-21", date.getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(100, shadowOf(hearts).getNextStartedActivity().getIntExtra("bandIndex", 0));

        // Up navigation from the list leads to CalendarActivity, which is read from the shadow's
        // next started intent.
        hearts.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(CalendarActivity.class.getName(), shadowOf(hearts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyHeartedBandsAreListedNewestFirstAndATogglePutsItsRowInPlace() {
        BandRepository repository = AppHost.newRepository();
        repository.setHeart(100, true);
        repository.setHeart(102, true);
        repository.setHeart(101, true);
        // Toggling 101 after setting it unhearts it, so only 102 and 100 remain, in that order.
        repository.toggleHeart(101);

        List<Heart> hearts = repository.getHearts();
        assertEquals(2, hearts.size());
        assertEquals(102, hearts.get(0).getBandIndex());
        assertEquals(100, hearts.get(1).getBandIndex());
        // Opens the app's database file read-only to show that one row for 101 is still stored
        // after the toggle.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                AppHost.app().getDatabasePath("bod").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, database.rawQuery("SELECT * FROM hearts WHERE band_index = ?", new String[]{"101"}).getCount());
        database.close();
    }
}
