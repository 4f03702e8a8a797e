/*
 * A plain Song holding a name, band name and band date given at construction, plus a settable
 * location and lock flag. It always reports itself visible, so the playback service's visible list
 * never hides it. Equality and hashing use only the name, band name and band date, null-safely, so
 * two instances differing only in location or lock flag count as the same song.
 */
package com.torredex.bod.service.playback;

import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.Song;
import com.torredex.bod.ui.player.SongLocation;

public class SimpleSong implements Song {

    private BandDate bandDate;
    private String bandName;
    private String name;
    private boolean locked;
    /**
     * Null until setSongLocation is called.
     */
    private SongLocation songLocation;

    public SimpleSong(String name, String bandName, BandDate bandDate){
        this.name = name;
        this.bandName = bandName;
        this.bandDate = bandDate;
    }

    @Override
    public String getSongName() {
        return name;
    }

    @Override
    public String getBandName() {
        return bandName;
    }

    @Override
    public BandDate getBandDate() {
        return bandDate;
    }

    public void setSongLocation(SongLocation songLocation){
        this.songLocation = songLocation;
    }

    @Override
    public SongLocation getSongLocation() {
        return songLocation;
    }

    @Override
    public boolean isVisibleInPlaylist() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * A locked song makes the playback service pause instead of moving past it.
     */
    public void setLocked(boolean locked){
        this.locked = locked;
    }

    @Override public String toString() {
        return "SimpleSong{" +
                "bandDate=" + bandDate +
                ", name='" + name + '\'' +
                ", bandName='" + bandName + '\'' +
                '}';
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain SimpleSong.
        if (o == null || getClass() != o.getClass()) return false;

        SimpleSong that = (SimpleSong) o;

        if (bandDate != null ? !bandDate.equals(that.bandDate) : that.bandDate != null)
            return false;
        if (bandName != null ? !bandName.equals(that.bandName) : that.bandName != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    /**
     * Built from the same three fields equals compares, so equal songs get equal hash codes.
     */
    @Override public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (bandName != null ? bandName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (bandDate != null ? bandDate.hashCode() : 0);
        return result;
    }
}
