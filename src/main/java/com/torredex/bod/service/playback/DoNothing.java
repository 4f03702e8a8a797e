/*
 * Playback-end task that only logs an info line, ignoring both the service and the last song
 * played.
 */
package com.torredex.bod.service.playback;

import android.util.Log;

import com.torredex.bod.assets.Song;

public class DoNothing implements PlaybackEndTask {
    private static final String TAG = "doNothing";

    @Override
    public void onPlaybackEnded(PlaybackService service, Song lastSongPlayed) {
        Log.i(TAG, "Playback ended. Doing nothing.");
    }
}
