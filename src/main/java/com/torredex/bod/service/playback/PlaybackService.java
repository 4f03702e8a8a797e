/*
 * Plays a list of songs in the background with one MediaPlayer and reports its state to the rest
 * of the app. Clients bind through the binder or send the three ACTION intents; play() picks the
 * song at currentPosition and prepares it on a single-thread executor, and the prepared listener
 * calls resume(), which starts sound once audio focus is granted. Completion or a forward request
 * moves currentPosition on, wrapping to the start and calling endTask after the last song. State
 * changes go through broadcastSongChanged, which refreshes a sticky playbar broadcast, the
 * now-playing notification and the lock-screen remote control client, while a handler loop pushes
 * progress percentages.
 */
package com.torredex.bod.service.playback;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torredex.bod.BodApplication;
import com.torredex.bod.Constants;
import com.torredex.bod.ForegroundDetector;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.OnBitmapLoadListener;
import com.torredex.bod.assets.Song;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.util.DrawableUtils;
import com.torredex.bod.util.Tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Service that plays songs in the background.
 */
public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener, ForegroundDetector.ForegroundListener {

    /**
     * Action of the broadcast sent by broadcastPlaylistUpdated whenever setPlaylist replaces the
     * list.
     */
    public static final String BROADCAST_PLAYLIST_CHANGED = "com.torredex.bod.PlaybackService.playlistChanged";
    /**
     * Action of the sticky playbar broadcast; its extras are the INTENT_ keys below, overwritten
     * in place on one shared Intent so each send carries the latest full state.
     */
    public static final String BROADCAST_PLAYBAR = "com.torredex.bod.PlaybackService.UpdatePlaybar";

    /**
     * Actions handled by onStartCommand; the notification buttons send them through service
     * PendingIntents.
     */
    public static final String ACTION_TOGGLE_PLAY_PAUSE = "com.torredex.bod.PlaybackService.togglePlayPause";
    public static final String ACTION_FORWARD = "com.torredex.bod.PlaybackService.forward";
    public static final String ACTION_CLOSE = "com.torredex.bod.PlaybackService.close";
    private static final String TAG = "PlaybackService";
    /**
     * Milliseconds onTransitionToBackground waits before deciding whether to stop.
     */
    private static final long TRANSITION_IDLE_TIME = 2000;
    /**
     * Milliseconds between progress ticks; a 180000 ms song yields about 360 ticks, though
     * broadcastProgressChange drops ticks whose percentage has not changed.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 500;
    private static final int SHOW_PROGRESS = 1;
    public static final String INTENT_PROGRESS = "com.torredex.bod.PlaybackService.currentProgress";
    public static final String INTENT_BAND_NAME = "com.torredex.bod.PlaybackService.currentBandName";
    public static final String INTENT_BAND_INDEX = "com.torredex.bod.PlaybackService.currentBandIndex";
    public static final String INTENT_TRACK_NAME = "com.torredex.bod.PlaybackService.currentTrackName";
    public static final String INTENT_PLAYING_STATE = "com.torredex.bod.PlaybackService.INTENT_PLAYING_STATE";
    public static final String INTENT_IS_PAUSED = "com.torredex.bod.PlaybackService.INTENT_IS_PAUSED";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotifyBuilder;

    /**
     * Static, so one player is shared by every instance of this class; it is null until
     * startMediaPlayer runs and again after stop().
     */
    private static MediaPlayer media_player;
    private Handler handler;
    /**
     * True while a background stop check is queued, so repeated background transitions queue only
     * one.
     */
    private boolean transitionCheckScheduled;
    /**
     * Single worker thread: player preparation, notification progress and the stop task run one at
     * a time in submission order.
     */
    private ExecutorService executor;
    /**
     * Index into the full songs list, hidden songs included; -1 until setPlaylist or startTrackAt
     * sets it, and play() needs it to be a valid index.
     */
    private int currentPosition = -1;
    private Intent playStateIntent;
    private Intent playlistIntent;
    /**
     * Last percentage sent, 0 to 100; lets broadcastProgressChange skip repeats and is copied into
     * every song-changed broadcast.
     */
    private int lastProgress;
    /**
     * Set only when a transient focus loss paused playback, so regaining focus resumes only what
     * that loss paused, never a pause the user chose.
     */
    private boolean transientPaused;

    @Inject CmsClient cmsClient;
    @Inject ImageLoader imageLoader;

    @Inject ForegroundDetector foregroundDetector;

    private final IBinder mBinder = new PlaybackServiceBinder();

    private AudioManager audioManager;
    private ComponentName mediaButtonEventReceiver;
    private RemoteControlClient remoteControlClient;
    private Song currentSong;
    private List<Song> songs = new ArrayList<Song>();
    /**
     * The now-playing notification's view, built whole by updateNotification.
     */
    private RemoteViews notificationView;
    /**
     * onCreate injects only under BodApplication; otherwise the DoNothing default stays and runs
     * when the playlist is exhausted.
     */
    @Inject PlaybackEndTask endTask = new DoNothing();

    /**
     * A group of states for the playback service
     */
    private static enum State {
        /**
         * starting covers the gap between a forward and the next play(); playing is set by play()
         * before the track is even prepared.
         */
        idle, starting, playing, paused;
        public boolean isPlaying(){
            return (this == State.playing || this == State.starting);
        }
    }

    /**
     * The current playback state of the player.
     */
    private State currentState = State.idle;

    /**
     * Called once prepareAsync finishes; sound only begins here, through resume(), after audio
     * focus is granted.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            resume();
            Log.i(TAG, String.format("MediaPlayer has the track ready for playback %s", mediaPlayer.toString()));
        }
    };

    /**
     * Advances to the next track when one ends; forward(true) ignores this if the state is paused
     * or starting.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            forward(true);
            Log.i(TAG, String.format("MediaPlayer has finished playing the track %s", mediaPlayer.toString()));
        }
    };

    /**
     * Handles a "serious" error with the media player by restarting it.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int code, int extra) {
            // Only MEDIA_ERROR_SERVER_DIED is handled; for other codes false is returned, and
            // MediaPlayer then calls the completion listener, which forwards to the next song.
            boolean eventHandled = false;
            switch (code) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    mediaPlayer.release();

                    // We need to create a new media player for this to work
                    media_player = new MediaPlayer();
                    media_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    media_player.setOnPreparedListener(preparedListener);
                    media_player.setOnCompletionListener(completionListener);
                    media_player.setOnErrorListener(errorListener);

                    Toast.makeText(getApplicationContext(), "There was a problem playing the song.", Toast.LENGTH_SHORT).show();

                    // The listeners are reattached so the replacement behaves like a player from
                    // startMediaPlayer; idle lets togglePlayPause start the song afresh through
                    // play().
                    currentState = State.idle;
                    broadcastSongChanged();
                    eventHandled = true;
                    break;
            }
            return eventHandled;
        }
    };

    /**
     * Sends updated progress information to anyone listening.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (media_player != null) {
                        // The loop reschedules itself only while the player is playing, so a pause
                        // or stop ends it; resume() restarts it and play() clears any pending
                        // tick.
                        if (media_player.isPlaying()) {
                            sendProgress();
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, PROGRESS_UPDATE_INTERVAL);
                        }
                    }
                    break;
            }
        }
    };

    public boolean isPaused() {
        return currentState == State.paused;
    }

    @Override
    public void onTransitionToBackground() {
        // Example: going to the background at t=0 checks at t=2000 ms, and stops only if nothing
        // is playing or starting and no activity became visible meanwhile.
        if (!transitionCheckScheduled) {
            transitionCheckScheduled = true;
            Runnable transitionCheck = new Runnable() {
                @Override
                public void run() {
                    if (!currentState.isPlaying()) {
                        if (!foregroundDetector.isActivityVisible()) {
                            stop();
                        }
                    }
                    transitionCheckScheduled = false;
                }
            };
            handler.postDelayed(transitionCheck, TRANSITION_IDLE_TIME);
        }
    }

    /**
     * Local binder: a bound client gets this very instance and calls its public methods directly.
     */
    public class PlaybackServiceBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    public List<Song> getSongs() {
		// Returns a new list of only visible songs, so its indices differ from currentPosition
		// when a song is hidden; startTrackAt maps them back.
		List<Song> visibleSongs = new ArrayList<Song>();
		for (Song song: this.songs) {
			if(song.isVisibleInPlaylist())
				visibleSongs.add(song);
		}
		return visibleSongs;
    }

    public void addSongToPlaylist(Song song){
    	// Appends to the full list without any broadcast or position change.
    	this.songs.add(song);
    }

    /**
     * Gets the notification builder used for the notification so it can be updated
     * @return a notification builder
     */
    private NotificationCompat.Builder getNotifyBuilder() {
        // One builder is kept and reused, so each setContent replaces the view shown on the next
        // notify.
        if(mNotifyBuilder == null){
            mNotifyBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.action_bar_tuno_icon);
        }
        return mNotifyBuilder;
    }

    /**
     * Replaces the current playlist with the songs in newSongs.
     *
     * @param newSongs the songs of the new playlist
     */
    public void setPlaylist(List<Song> newSongs) {
        // The caller's list itself is kept, not a copy. currentSong is left as is, so broadcasts
        // keep naming the old song until play() runs.
        this.songs = newSongs;
        this.currentPosition = 0;
        broadcastPlaylistUpdated();
    }

    public Song getCurrentSong() {
        // Before anything has played, the first song stands in so the playbar and notification
        // have something to show; null results only when nothing played and the list is empty.
        if(currentSong == null && songs.size() > 0){
            return songs.get(0);
        }
    	return currentSong;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if(currentState.isPlaying()){
                transientPaused = true;
                pause();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if(transientPaused){
                resume();
                transientPaused = false;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if(currentState == State.playing){
                stop();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        // Injection happens only under BodApplication; the injected fields are used from here on.
        if(getApplication() instanceof BodApplication){
            BodApplication application = (BodApplication) getApplication();
            assert application != null;
            application.inject(this);
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        playStateIntent = new Intent(BROADCAST_PLAYBAR);
        // An extras-less sticky send replaces any sticky playbar state left from an earlier run.
        sendStickyBroadcast(playStateIntent);

        playlistIntent = new Intent(BROADCAST_PLAYLIST_CHANGED);

        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // Clears a now-playing notification that may remain from an earlier run.
        mNotificationManager.cancel(Constants.Notifications.NowPlaying.id());

        mediaButtonEventReceiver = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());
        executor = Executors.newSingleThreadExecutor();

        // Created on the main thread in onCreate, so posted runnables such as the background check
        // and song skips run there.
        handler = new Handler();
        foregroundDetector.registerForegroundListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Each notification button maps to one action; unknown actions do nothing.
        if(ACTION_TOGGLE_PLAY_PAUSE.equals(action)){
            togglePlayPause();
        }else if(ACTION_FORWARD.equals(action)){
            forward();
        }else if(ACTION_CLOSE.equals(action)){
            stop();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the executor; creates the player once and enters the foreground with the shared
     * builder's notification at that moment.
     */
    private void startMediaPlayer() {
        if(media_player == null){
            media_player = new MediaPlayer();
            media_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            media_player.setOnPreparedListener(preparedListener);
            media_player.setOnCompletionListener(completionListener);
            media_player.setOnErrorListener(errorListener);

            startForeground(Constants.Notifications.NowPlaying.id(), getNotifyBuilder().build());
        }
    }

    /**
     * Plays the next song in the playlist if the current state allows it.
     */
    public void forward() {
        // Public skips are ignored while a forward is in progress, so repeated taps do not jump
        // several songs.
        if (currentState != State.starting) {
            forward(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback and queues the notification cleanup before the executor is shut down;
        // shutdown still runs tasks already queued.
        destroyPlayback();
        executor.shutdown();
        // The remote control client exists only once updateNotification has run, so unregistering
        // is tied to it.
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonEventReceiver);
        }
    }

    @Override
    public void onLowMemory() {
        // Low memory ends playback and the service, the same as destroy.
        destroyPlayback();
    }

    private void sendProgress() {
        if (media_player != null) {
            int position = media_player.getCurrentPosition();
            int duration = media_player.getDuration();
            // Non-positive durations send nothing. Example: 90000 ms into 180000 ms gives
            // 100*90000/180000 = 50; in int math 100*position would pass the int limit beyond
            // 21474836 ms.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 100L * position / duration;
                broadcastProgressChange((int) pos);
            }
        }
    }

    private Uri buildUri(String url) {
        Uri uri = null;
        if (url != null) {
            uri = Uri.parse(url);
        }else{
            Log.e(TAG, String.format("Bad url %s", url));
        }
        return uri;
    }

    public String getPlaylist() {
        // Joins every song name, hidden ones too, each preceded by a newline: [A, B] gives
        // "\nA\nB", and an empty list gives no names.
        String playlist = "";
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            playlist += "\n" + song.getSongName();
        }
        return playlist;
    }

    public void play() {
        // An empty list only logs; state and player are left untouched.
        if (songs.isEmpty()) {
            Log.w(TAG, "Song list is empty!");
        } else {
            // A stale progress tick from the previous song is dropped; resume() starts a new loop
            // after preparation.
            progressHandler.removeMessages(SHOW_PROGRESS);
            transientPaused = false;
            // Needs currentPosition within songs; setPlaylist or startTrackAt set it first.
            currentSong = songs.get(currentPosition);
            // State, broadcasts and tracking are updated on the calling thread before the slow
            // work is handed to the executor.
            currentState = State.playing;
            broadcastSongChanged();
            broadcastProgressChange(0);
            Tracking.getInstance(this).songStarted(currentSong);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Work below runs on the executor: creating the player, resolving the URL
                    // through cmsClient, then resetting and preparing asynchronously.
                    startMediaPlayer();
                    Uri track = currentSong.getSongLocation().getURL(cmsClient);
                    if(track == null){
                        Log.w(TAG, "Skipping song - could not find the song URL." + currentSong);
                        // The state is already playing here, so this forward() is not ignored and
                        // the song is skipped. It runs on the main thread, as every other forward.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                forward(true);
                            }
                        });
                        return;
                    }
                    // reset() clears the previous track so setDataSource is allowed; prepareAsync
                    // returns at once and the prepared listener takes over.
                    try {
                        media_player.reset();
                        media_player.setDataSource(PlaybackService.this, track);
                        media_player.prepareAsync();
                    } catch (Exception e) {
                        Log.e(TAG, String.format("Could not set media stream %s", track), e);
                        // On failure the state drops to idle, so a later toggle starts the song
                        // again through play().
                        currentState = State.idle;
                    }
                }
            });
        }
    }

    private void forward(boolean byEnding) {
        // The broadcast comes first, even when the forward is then ignored.
        broadcastSongChanged();
        if (currentState == State.paused || currentState == State.starting) {
            Log.i(TAG, "forward ignored since tha player is " + currentState);
            return;
        }
        // Marks the forward in progress; play() replaces it with playing, the locked branch leaves
        // paused and the end of the list leaves idle.
        currentState = State.starting;
        Song song = getCurrentSong();
        if (song != null) {
            // A locked song pauses instead of advancing, so playback cannot move past it.
            if (song.isLocked()) {
                //Block the play of further songs.
                pause();
            } else if(songs.contains(currentSong)){
                //If a song was actually played from the list handle accordingly.
                if (++currentPosition >= songs.size()) {
                    //Playlist is over. Go back to the first song on the list and hand over to the end task.
                    currentPosition = 0;
                    // Example: three songs at position 2 give 3 >= 3, so the position wraps to 0
                    // and the end task runs instead of play().
                    currentState = State.idle;
                    broadcastSongChanged();
                    Tracking.getInstance(this).songEnded(song);
                    endTask.onPlaybackEnded(this, song);
                    return;
                }
                play();
                Log.i(TAG, "MediaPlayer has forwarded the track");
            }else{
                // currentSong is null or not in this list, so playback restarts from the top of
                // this list.
                currentPosition = 0;
                play();
                Log.i(TAG, "MediaPlayer has forwarded the track");
            }
        }
    }

    public void startTrackAt(int pos){
        // pos is an index into getSongs(); only the first song is checked for being hidden.
        // Example: [hidden intro, A, B] with pos 1, which is B in the visible list, becomes 2.
        currentPosition = pos;
        if(!songs.get(0).isVisibleInPlaylist()){
            currentPosition ++;
        }
        play();
    }

    private void destroyPlayback(){
        // Exceptions from stop() are logged and dropped so the destroy and low-memory paths
        // finish.
        try {
            stop();
        } catch (Exception e) {
            Log.d(TAG, "Ignored error when stopping service.", e);
        }
    }

    private void stop() {
        // Releases the player and gives up focus only if a player exists; state and broadcast are
        // updated either way.
        if (media_player != null) {
            media_player.reset();
            media_player.release();
            media_player = null;
            audioManager.abandonAudioFocus(this);
        }
        currentState = State.idle;
        broadcastSongChanged();
        // Queued behind earlier executor tasks, so notification updates already queued run before
        // the cancel and stopSelf.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                mNotificationManager.cancel(Constants.Notifications.NowPlaying.id());
                stopForeground(true);
                stopSelf();
            }
        });
    }

    public boolean isPlaying() {
		return this.currentState.isPlaying();
    }

    public void pause() {
        // Without a player only the state changes, so a pause before preparation still shows as
        // paused.
        if (media_player != null){
            media_player.pause();
        }
        currentState = State.paused;
        broadcastSongChanged();
    }

    public void togglePlayPause() {
        // Idle and starting both go to play(), restarting the song at currentPosition.
        if (currentState == State.playing) {
            pause();
        } else if (currentState == State.paused) {
            resume();
        }else{
            play();
        }
    }

    private void resume() {
        // If focus is denied nothing starts and the state is unchanged.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            if (media_player != null) {
                media_player.start();
                currentState = State.playing;
                // Starts the progress loop, which keeps itself going while the player plays.
                progressHandler.sendEmptyMessage(SHOW_PROGRESS);
                broadcastSongChanged();
            }else{
                // With no player, as after stop(), the song is loaded again through play().
                play();
            }
        }
    }

    private void broadcastPlaylistUpdated(){
        // The list is announced first, then the song state, so listeners see the new list before
        // the state.
        sendBroadcast(playlistIntent);
        broadcastSongChanged();
    }

    private void broadcastSongChanged(){
        // With no song at all nothing is sent and the notification is not touched.
        Song song = getCurrentSong();
        if(song != null) {
            playStateIntent.putExtra(INTENT_PLAYING_STATE, currentState.isPlaying());
            playStateIntent.putExtra(INTENT_IS_PAUSED, currentState == State.paused);
            playStateIntent.putExtra(INTENT_BAND_INDEX, song.getBandDate().issueNumber());
            playStateIntent.putExtra(INTENT_BAND_NAME, song.getBandName());
            playStateIntent.putExtra(INTENT_TRACK_NAME, song.getSongName());
            playStateIntent.putExtra(INTENT_PROGRESS, lastProgress);
            // Sticky, so a receiver registered later still gets the latest state at once.
            sendStickyBroadcast(playStateIntent);
            updateNotification(song);
        }
    }

    private void updateNotification(final Song song) {
        final BandDate bandDate = song.getBandDate();
        // A fresh view is built each time and kept in notificationView as the base for progress
        // updates.
        final RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_now_playing);
        remoteView.setCharSequence(R.id.bandName, "setText", song.getBandName());
        remoteView.setCharSequence(R.id.songName, "setText", song.getSongName());
        remoteView.setProgressBar(R.id.progressBar, 100, lastProgress, false);
        remoteView.setImageViewResource(R.id.playPause, currentState.isPlaying() ? R.drawable.pause_btn : R.drawable.play_btn);

        Bitmap calBack = null;
        // An OutOfMemoryError while turning the placeholder into a bitmap leaves the image empty
        // and the artwork null.
        try {
            Drawable calendarBack = getResources().getDrawable(R.drawable.cal_back);
            if(calendarBack != null){
                calBack = DrawableUtils.drawableToBitmap(getApplicationContext(), calendarBack);
                remoteView.setBitmap(R.id.bandImage, "setImageBitmap", calBack);
            }

        } catch (OutOfMemoryError error){
            Log.e(TAG, "Cannot load image - leaving it blank", error);
        }

        Intent playPauseIntent = new Intent(ACTION_TOGGLE_PLAY_PAUSE);
        playPauseIntent.setPackage(getPackageName());
        // All three buttons use request code 0 but different actions, so each gets its own
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one.
        remoteView.setOnClickPendingIntent(R.id.playPause,
                PendingIntent.getService(this, 0, playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent closeIntent = new Intent(ACTION_CLOSE);
        closeIntent.setPackage(getPackageName());
        remoteView.setOnClickPendingIntent(R.id.close,
                PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent forwardIntent = new Intent(ACTION_FORWARD);
        forwardIntent.setPackage(getPackageName());
        remoteView.setOnClickPendingIntent(R.id.forward,
                PendingIntent.getService(this, 0, forwardIntent, PendingIntent.FLAG_CANCEL_CURRENT));


        // Tapping the notification opens the calendar on the current issue.
        Intent showIntent = new Intent(this, CalendarActivity.class);
        showIntent.setPackage( getPackageName() );
        showIntent.putExtra(CalendarActivity.EXTRA_ISSUE_NUMBER, bandDate.issueNumber());
        showIntent.putExtra("intentSource", "intentSourceNowPlaying");

        PendingIntent pendingShowIntent =
                PendingIntent.getActivity(this, 0, showIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // broadcastProgressChange clones this view, so it must be set before the first progress
        // update; play() ensures that by broadcasting the song first.
        notificationView = remoteView;
        getNotifyBuilder().setContent(remoteView).setContentIntent(pendingShowIntent);
        mNotificationManager.notify(Constants.Notifications.NowPlaying.id(), getNotifyBuilder().build());

        // Registered on the first update and kept until onDestroy; only the play and next keys are
        // offered.
        if(remoteControlClient == null){
            audioManager.registerMediaButtonEventReceiver(mediaButtonEventReceiver);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonEventReceiver);
            remoteControlClient = new RemoteControlClient(
                    PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
            audioManager.registerRemoteControlClient(remoteControlClient);
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        }

        // Starting counts as playing for the lock screen too.
        remoteControlClient.setPlaybackState(currentState.isPlaying() ?
                RemoteControlClient.PLAYSTATE_PLAYING :
                RemoteControlClient.PLAYSTATE_PAUSED);

        remoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getBandName())
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getSongName())
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, calBack).apply();

        // The hero image loads asynchronously and replaces the placeholder at half size, so
        // 1080x720 becomes 540x360.
        imageLoader.heroBitmap(bandDate.issueNumber(), getResources().getConfiguration().orientation, new OnBitmapLoadListener() {
            @Override public void onImageBitmap(final Bitmap bitmap) {
                if(bitmap != null){
                    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                    // The image goes onto the notification's whole view, so its texts and buttons stay.
                    remoteView.setBitmap(R.id.bandImage, "setImageBitmap", scaledBitmap);
                    getNotifyBuilder().setContent(remoteView);
                    mNotificationManager.notify(Constants.Notifications.NowPlaying.id(), getNotifyBuilder().build());

                    remoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getBandName())
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getSongName())
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, scaledBitmap).apply();
                }
            }
        });
    }

    private void broadcastProgressChange(final int progress){
        // Example: two ticks both at 37 percent send only the first; the executor is not touched
        // for the second.
        if(progress == lastProgress){
            return;
        }

        lastProgress = progress;
        // Only the progress extra changes; the other extras stay from the last song-changed
        // broadcast.
        playStateIntent.putExtra(INTENT_PROGRESS, progress);
        sendStickyBroadcast(playStateIntent);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                Song song = getCurrentSong();
                assert song != null;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        PlaybackService.this);
                boolean shouldFastForwardSongs =
                        preferences.getBoolean(SettingsActivity.PREF_KEY_FAST_FORWARD_SONGS, false);

                // stop() may clear the player meanwhile, so this task keeps to the one it finds.
                MediaPlayer player = media_player;
                // Jumps from past 3000 ms to 3000 ms before the end. Example: duration 200000 and
                // position 3500, which is below 196500, seek to 197000; from there the check fails
                // and no further seek happens.
                if (shouldFastForwardSongs && player != null) {
                    int currentPosition = player.getCurrentPosition();
                    int duration = player.getDuration();
                    int arbitraryGoodLength = 3000;
                    int MAX_OFFSET = 500;
                    if (currentPosition > arbitraryGoodLength && currentPosition < duration - (arbitraryGoodLength + MAX_OFFSET)) {
                        player.seekTo(duration - arbitraryGoodLength);
                    }
                }

                // The progress goes onto a copy of the notification's whole view, so its texts and
                // buttons stay.
                RemoteViews remoteView = notificationView.clone();
                remoteView.setProgressBar(R.id.progressBar, 100, progress, false);
                getNotifyBuilder().setContent(remoteView);
                mNotificationManager.notify(Constants.Notifications.NowPlaying.id(), getNotifyBuilder().build());
            }
        });

    }

}
