/*
 * Tests PlaybackService through three routes: its public methods, media-button intents handed on
 * by MusicIntentReceiver, and the pending intents behind the now-playing notification. setUp hosts
 * a media player and binds a single service that each test drives. Time moves forward through
 * AppHost.idle. Conditions that settle later are polled with AppHost.waitUntil. Commands that
 * Robolectric only records as started services are fed to the bound service's onStartCommand by
 * deliverNextCommand. The helpers build songs with URL locations, wrap them in mutable lists,
 * inflate the notification's views, and read the player from a static field by reflection.
 */
package com.torredex.bod.service.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torredex.bod.AppHost;
import com.torredex.bod.Constants;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.Song;
import com.torredex.bod.ui.player.PlayRelatedBands;
import com.torredex.bod.ui.player.URLSongLocation;
import com.torredex.bod.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    /**
     * Bound fresh in setUp for each test, and the target of every call the tests make.
     */
    private PlaybackService service;

    @Before
    public void setUp() {
        AppHost.hostMediaPlayer(10000);
        service = AppHost.bindPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        // The player is shared by the process: what this service still has queued for it runs first.
        AppHost.idle(300);
        AppHost.reset();
    }

    @Test
    public void aLockedSongPausesTheListWhenItEnds() throws Exception {
        SimpleSong locked = song("Glug");
        // Only the first song is locked, so the list can either stop on it or move on to Next.
        locked.setLocked(true);
        service.setPlaylist(playlist(locked, song("Next")));

        service.play();
        // Idles 10200, which is more than the 10000 passed to hostMediaPlayer in setUp. The song
        // is then expected to stay current and paused instead of the list moving on to Next.
        AppHost.idle(10200);

        assertTrue(service.isPaused());
        assertEquals("Glug", PlaybackTest.current(service));
    }

    @Test
    public void theEndOfAPlaylistWithNoRelatedBandStopsPlaying() throws Exception {
        service.setPlaylist(playlist(song("Only")));
        service.play();
        AppHost.idle(200);

        // Forwarding past the last track hands over to the end task, which finds no related band
        // for this one.
        service.forward();

        assertEquals("Only", PlaybackTest.current(service));
        assertFalse(service.isPlaying());
        // Registering a null receiver returns the last sticky broadcast that matches the filter,
        // so this reads the latest playbar state.
        Intent playbar = AppHost.app().registerReceiver(null, new IntentFilter(PlaybackService.BROADCAST_PLAYBAR));
        // The default true makes a missing extra fail the check.
        assertFalse(playbar.getBooleanExtra(PlaybackService.INTENT_PLAYING_STATE, true));
        // After the list ends, togglePlayPause still starts playback again on the same song.
        service.togglePlayPause();
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackIndexCountsOnlyTheVisibleSongs() {
        // A SimilarBandsTritone entry comes before the songs, yet index 0 gives First. Indexes
        // therefore skip that entry.
        service.setPlaylist(playlist(new PlayRelatedBands.SimilarBandsTritone("Before"), song("First"), song("Second")));

        service.startTrackAt(0);
        assertEquals("First", PlaybackTest.current(service));
        service.startTrackAt(1);
        assertEquals("Second", PlaybackTest.current(service));
    }

    @Test
    public void aPassingLossOfAudioFocusPausesUntilItComesBackAndALastingOneStops() throws Exception {
        service.setPlaylist(playlist(song("Focus")));
        service.play();
        AppHost.idle(200);

        // A transient loss pauses, and a gain resumes only a pause the loss caused. After the
        // manual pause below, a gain leaves the service paused.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        service.pause();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPaused());

        service.togglePlayPause();
        // A lasting loss stops playback. After the idle, the service is neither playing nor
        // paused.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppHost.idle(100);
        assertFalse(service.isPlaying());
        assertFalse(service.isPaused());
    }

    @Test
    public void mediaButtonsToggleAndForwardThroughTheService() throws Exception {
        service.setPlaylist(playlist(song("One"), song("Two")));
        MusicIntentReceiver receiver = new MusicIntentReceiver();

        // A key-down play/pause makes the receiver start the service with a command.
        // deliverNextCommand then passes that command to the bound service.
        receiver.onReceive(AppHost.app(), mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        deliverNextCommand();
        AppHost.idle(200);
        assertTrue(service.isPlaying());

        receiver.onReceive(AppHost.app(), mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        deliverNextCommand();
        assertEquals("Two", PlaybackTest.current(service));

        // A key-up event and a volume key start no service, so nothing is queued for a started
        // service.
        receiver.onReceive(AppHost.app(), mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        receiver.onReceive(AppHost.app(), mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }

    @Test
    public void theNowPlayingNotificationPausesForwardsAndCloses() throws Exception {
        service.setPlaylist(playlist(song("One"), song("Two")));
        service.play();
        // By now the notification is posted, but its progress bar fills in later, hence the wait.
        AppHost.idle(1200);
        final NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress shown goes onto the whole notification, which keeps its names.
        AppHost.waitUntil("the progress is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(notifications, R.id.progressBar, ProgressBar.class).getProgress() > 0;
            }
        });
        assertEquals("One", shown(notifications, R.id.songName, TextView.class).getText().toString());

        // Each command looks up the pending intent the notification registered and sends it. A
        // toggle pauses, and a second toggle resumes.
        command(PlaybackService.ACTION_TOGGLE_PLAY_PAUSE);
        assertTrue(service.isPaused());
        command(PlaybackService.ACTION_TOGGLE_PLAY_PAUSE);
        AppHost.idle(100);
        command(PlaybackService.ACTION_FORWARD);
        assertEquals("Two", PlaybackTest.current(service));
        command(PlaybackService.ACTION_CLOSE);
        AppHost.waitUntil("the service stops itself", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });

        assertFalse(service.isPlaying());
        // After the close command, the now-playing notification is gone.
        assertNull(shadowOf(notifications).getNotification(Constants.Notifications.NowPlaying.id()));
    }

    @Test
    public void fastForwardSkipsToNearTheEndOfEachSong() throws Exception {
        // commit writes the preference synchronously, so the setting is in place before play reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean(SettingsActivity.PREF_KEY_FAST_FORWARD_SONGS, true).commit();
        service.setPlaylist(playlist(song("Long")));
        service.play();

        // Nine steps of 500 idle 4500 in total.
        for (int played = 0; played < 4500; played += 500) {
            AppHost.idle(500);
        }
        // The player's position may trail the idled time, so the test polls up to 50 times at 20
        // ms, about one second of wall time, before asserting.
        for (int wait = 0; wait < 50 && player().getCurrentPosition() < 7000; wait++) {
            Thread.sleep(20);
        }

        assertTrue(player().getCurrentPosition() >= 7000);
    }

    @Test
    public void theServiceStopsItselfWhenNothingPlaysAndNoActivityIsVisible() throws Exception {
        service.setPlaylist(playlist(song("Quiet")));
        // The service is told no activity is visible while a list is loaded but nothing plays.
        // After 2100 of idling, it has to stop itself.
        service.onTransitionToBackground();
        AppHost.idle(2100);
        AppHost.waitUntil("the service stops itself", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    /**
     * Inflates the now-playing notification's RemoteViews and returns the view with that id, cast
     * to the requested type. A wrong type throws ClassCastException.
     */
    private static <T extends View> T shown(NotificationManager notifications, int id, Class<T> type) {
        Notification notification = shadowOf(notifications).getNotification(Constants.Notifications.NowPlaying.id());
        return type.cast(notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app())).findViewById(id));
    }

    private static SimpleSong song(String name) {
        // Every test song shares the artist and the date for issue 3000. Only the name differs,
        // and it also forms the last part of the URL.
        SimpleSong song = new SimpleSong(name, "The Testers", BandDate.dateForIndex(3000));
        song.setSongLocation(new URLSongLocation("http://media.example/" + name + ".mp3"));
        return song;
    }

    /**
     * Copies the songs into a new ArrayList, so the list handed to setPlaylist is mutable.
     */
    private static List<Song> playlist(Song... songs) {
        List<Song> playlist = new ArrayList<Song>();
        for (Song song : songs) {
            playlist.add(song);
        }
        return playlist;
    }

    private static Intent mediaButton(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    private void deliverNextCommand() {
        // Takes the next recorded started-service intent and removes it from the queue, then
        // delivers it with start id 1.
        Intent command = shadowOf(AppHost.app()).getNextStartedService();
        service.onStartCommand(command, 0, 1);
    }

    /**
     * Sends the notification's pending intent for this action, as a tap on its button does.
     */
    private void command(String action) throws Exception {
        // FLAG_NO_CREATE only finds a pending intent matching this action, package and request
        // code 0. If the notification never created one, getService returns null and send fails.
        Intent intent = new Intent(action).setPackage(AppHost.app().getPackageName());
        PendingIntent.getService(AppHost.app(), 0, intent, PendingIntent.FLAG_NO_CREATE).send();
        deliverNextCommand();
    }

    private static android.media.MediaPlayer player() throws Exception {
        // media_player is a static field, which is why get(null) can read it.
        Field player = PlaybackService.class.getDeclaredField("media_player");
        player.setAccessible(true);
        return (android.media.MediaPlayer) player.get(null);
    }
}
