/*
 * Exercises the playlist and the now-playing bar of a FlipstreamActivity showing today's band.
 * setUp puts one band for today's issue number into CmsFolder, binds the playback service and
 * starts the app. It then loads that band synchronously into the repository and only afterwards
 * opens the flipstream for it. The service, the activity and the issue number are shared by the
 * tests. tearDown idles, empties CmsFolder and resets AppHost.
 */
package com.torredex.bod.ui.player;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.Song;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.service.playback.SimpleSong;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private PlaybackService service;
    private FlipstreamActivity flipstream;
    private int today;

    @Before
    public void setUp() throws Exception {
        AppHost.hostMediaPlayer(5000);
        today = BandDate.today().issueNumber();
        // The band's songs carry its name, as "Morning Glory first song" and "Morning Glory second
        // song" in the tests below.
        CmsFolder.put(CmsFolder.band(today, "Morning Glory", "brass"));
        service = AppHost.bindPlaybackService();
        CalendarActivity calendar = AppHost.startApp(null).get();
        AppHost.repository(calendar).syncLoadBandFromNetwork(today);
        flipstream = Robolectric.buildActivity(FlipstreamActivity.class,
                new Intent(AppHost.app(), FlipstreamActivity.class).putExtra("bandIndex", today)).setup().get();
        // Lets queued work run before any test touches the screen.
        AppHost.idle(1500);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.idle(300);
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void aTappedTrackOfThePlaylistPlaysAndALockedOneIsUnlockedFirst() throws Exception {
        ListView playlist = (ListView) flipstream.findViewById(R.id.playlistListView);
        assertEquals("Morning Glory second song", ((Song) playlist.getItemAtPosition(1)).getSongName());

        // A null view is enough: position 1 selects the second song.
        playlist.performItemClick(null, 1, 1);
        assertEquals("Morning Glory second song", service.getCurrentSong().getSongName());

        // A locked song second in a playlist, though first of its band's songs.
        SimpleSong locked = new SimpleSong("Haze", "Velvet Static", BandDate.dateForIndex(104));
        // This song is locked and dated to band 104, so tapping it must go through the unlock
        // dialog before it plays.
        locked.setLocked(true);
        List<Song> mixedPlaylist = new ArrayList<Song>();
        mixedPlaylist.add(service.getSongs().get(0));
        mixedPlaylist.add(locked);
        // Replaces the service's playlist, and the idle runs queued work before the list is
        // tapped.
        service.setPlaylist(mixedPlaylist);
        AppHost.idle(100);
        playlist.performItemClick(null, 1, 1);
        AppHost.idle(100);
        ((DialogFragment) flipstream.getSupportFragmentManager().findFragmentByTag("locked_bands_dialog"))
                .getView().findViewById(R.id.unlockButton).performClick();
        // After unlocking, Haze plays and the list shows it at position 0 rather than second.
        assertEquals("Haze", service.getCurrentSong().getSongName());
        assertEquals("Haze", ((Song) playlist.getItemAtPosition(0)).getSongName());
    }

    @Test
    public void theNowPlayingBarShowsTheSongAndOpensTheBandAndThePlaylist() throws Exception {
        flipstream.findViewById(R.id.play_button).performClick();
        // The wait lets playback advance, so the progress bar is above 0.
        AppHost.idle(1200);

        assertEquals("Morning Glory first song", text(R.id.nowPlayingSongName));
        assertEquals("Morning Glory", text(R.id.nowPlayingBandName));
        assertTrue(((ProgressBar) flipstream.findViewById(R.id.nowPlayingProgress)).getProgress() > 0);

        flipstream.findViewById(R.id.fullscreen_content_controls).findViewById(R.id.heart).performClick();
        // The heart on the bar hearts the band now playing, which is today's.
        assertTrue(AppHost.repository(flipstream).isHearted(today));

        flipstream.findViewById(R.id.playlistButton).performClick();
        assertEquals(View.VISIBLE, flipstream.findViewById(R.id.slidingView).getVisibility());
        // The play button's parent is the bar itself. Once the playlist is open, each tap on the
        // bar toggles the sliding view between visible and invisible.
        View playbar = (View) flipstream.findViewById(R.id.play_button).getParent();
        playbar.performClick();
        assertEquals(View.INVISIBLE, flipstream.findViewById(R.id.slidingView).getVisibility());
        playbar.performClick();
        assertEquals(View.VISIBLE, flipstream.findViewById(R.id.slidingView).getVisibility());

        // Opens the flipstream of the playing band, which is checked through its bandIndex extra.
        flipstream.findViewById(R.id.flipstreamButton).performClick();
        Intent opened = shadowOf(flipstream).getNextStartedActivity();
        assertEquals(today, opened.getIntExtra("bandIndex", 0));
    }

    @Test
    public void theNowPlayingBarCanBeAddedToAContainer() {
        // A new container with a generated id is added to main_layout so the fragment has an id to
        // be added to.
        FrameLayout container = new FrameLayout(flipstream);
        container.setId(View.generateViewId());
        ((ViewGroup) flipstream.findViewById(R.id.main_layout)).addView(container);
        NowPlayingBar bar = new NowPlayingBar();

        flipstream.getSupportFragmentManager().beginTransaction().add(container.getId(), bar).commit();
        // Runs the commit at once, because a plain commit is carried out later and the bar would
        // have no view yet when checked.
        flipstream.getSupportFragmentManager().executePendingTransactions();

        assertSame(container, bar.getView().getParent());
    }

    /**
     * Reads the shown text of a TextView in the flipstream.
     */
    private String text(int id) {
        return ((TextView) flipstream.findViewById(id)).getText().toString();
    }
}
