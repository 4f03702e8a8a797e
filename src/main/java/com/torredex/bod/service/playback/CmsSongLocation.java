package com.torredex.bod.service.playback;

import android.net.Uri;

import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.ui.player.SongLocation;

/**
 * The song URL is resolved through the CMS client on each call, not stored. Null when the CMS has
 * no address for the song.
 */
public class CmsSongLocation implements SongLocation {

    private final String bandID;
    private final String songID;

    public CmsSongLocation(String bandID, String songID) {
        this.bandID = bandID;
        this.songID = songID;
    }

    @Override
    public Uri getURL(CmsClient cmsClient) {
        String url = cmsClient.getSongURL(bandID, songID);
        return url == null ? null : Uri.parse(url);
    }

    /**
     * Equal only when both IDs match. Both IDs must be non-null, or equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CmsSongLocation that = (CmsSongLocation)o;

        if (!bandID.equals(that.bandID)) return false;
        if (!songID.equals(that.songID)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bandID.hashCode();
        result = 31 * result + songID.hashCode();
        return result;
    }
}
