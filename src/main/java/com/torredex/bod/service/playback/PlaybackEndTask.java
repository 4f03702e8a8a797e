/*
 * Callback run when playback ends, given the playback service and last song.
 */
package com.torredex.bod.service.playback;

import com.torredex.bod.assets.Song;

public interface PlaybackEndTask {
    void onPlaybackEnded(PlaybackService service, Song lastSongPlayed);
}
