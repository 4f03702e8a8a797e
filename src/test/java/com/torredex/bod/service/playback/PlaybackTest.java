/*
 * End-to-end playback tests that start from the calendar screen. Each test puts band plists into
 * CmsFolder and binds the service. It starts the app, loads the bands into the repository
 * synchronously, taps the day, and presses the activity's play and forward buttons. Assertions
 * read the service's current song, the now-playing text and the progress from the sticky playbar
 * broadcast. current is package-visible and also used by PlaybackServiceTest.
 */
package com.torredex.bod.service.playback;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.ui.calendar.CalendarActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @After
    public void tearDown() throws Exception {
        // CmsFolder is emptied first, then AppHost is reset.
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void theSelectedDaysSongsPlayThenARelatedBandsSongs() throws Exception {
        AppHost.hostMediaPlayer(1000);
        // Uses the real current issue, so today - 1 is yesterday's band.
        int today = BandDate.today().issueNumber();
        CmsFolder.put(CmsFolder.band(today, "Morning Glory", "brass", "soul"));
        // Both bands carry the same two tags. The test expects Evening Star's songs to follow once
        // Morning Glory's list is done.
        CmsFolder.put(CmsFolder.band(today - 1, "Evening Star", "brass", "soul"));
        final PlaybackService service = AppHost.bindPlaybackService();
        CalendarActivity activity = AppHost.startApp(null).get();
        BandRepository repository = AppHost.repository(activity);
        // Both bands are loaded synchronously, so their content is present before the day is
        // tapped.
        repository.syncLoadBandFromNetwork(today);
        repository.syncLoadBandFromNetwork(today - 1);
        AppHost.tapDay(activity, today);

        activity.findViewById(R.id.play_button).performClick();
        AppHost.idle(600);
        assertTrue(service.isPlaying());
        assertEquals("Morning Glory first song", current(service));
        assertEquals("Morning Glory first song", ((TextView) activity.findViewById(R.id.nowPlayingSongName)).getText().toString());
        // The progress comes from the sticky playbar broadcast and must already be above 0.
        assertTrue(progress() > 0);

        activity.findViewById(R.id.forward_button).performClick();
        AppHost.idle(100);
        assertEquals("Morning Glory second song", current(service));

        // No fixed idle is used here; the check is repeated until the related band's first song is
        // current.
        AppHost.waitUntil("a related band plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Evening Star first song".equals(current(service));
            }
        });
        // The playlist now holds the related band's songs, and its second entry is at index 1.
        assertEquals("Evening Star second song", service.getSongs().get(1).getSongName());
    }

    @Test
    public void aSongTheCmsHasNoAddressForIsSkipped() throws Exception {
        // The first song lasts long enough that only the skip can bring the third one on.
        AppHost.hostMediaPlayer(60000);
        int today = BandDate.today().issueNumber();
        NSDictionary band = CmsFolder.band(today, "Gap Tooth");
        // Song ids join the issue number and a suffix as strings. For issue 3000 they are
        // "300001", "300002" and "300003". The middle song has an empty address list.
        band.put("playlist", Collections.singletonMap("featured_songs", Arrays.asList(
                CmsFolder.song("First", today + "01", CmsFolder.mp3(today + "01")),
                CmsFolder.song("Unserved", today + "02", Collections.<Map<String, String>>emptyList()),
                CmsFolder.song("Third", today + "03", CmsFolder.mp3(today + "03")))));
        CmsFolder.put(band);
        PlaybackService service = AppHost.bindPlaybackService();
        CalendarActivity activity = AppHost.startApp(null).get();
        AppHost.repository(activity).syncLoadBandFromNetwork(today);
        AppHost.tapDay(activity, today);
        activity.findViewById(R.id.play_button).performClick();
        AppHost.idle(600);
        assertEquals("First", current(service));

        // Forward from First has to land on Third, with playback still running.
        activity.findViewById(R.id.forward_button).performClick();
        AppHost.idle(1000);
        assertEquals("Third", ((TextView) activity.findViewById(R.id.nowPlayingSongName)).getText().toString());
        assertTrue(service.isPlaying());
    }

    /**
     * Returns null instead of throwing when no song is current.
     */
    static String current(PlaybackService service) {
        return service.getCurrentSong() == null ? null : service.getCurrentSong().getSongName();
    }

    private static int progress() {
        Intent playbar = AppHost.app().registerReceiver(null, new IntentFilter(PlaybackService.BROADCAST_PLAYBAR));
        return playbar.getIntExtra(PlaybackService.INTENT_PROGRESS, 0);
    }
}
