/*
 * Song backed by one plist song dictionary, with the band name and date supplied by the caller.
 * The name and iTunes ID are read from the dictionary on each call, and the ID is trimmed. Every
 * such song is shown in playlists and is never locked.
 */
package com.torredex.bod.assets;

import com.torredex.bod.ui.player.SongLocation;
import com.dd.plist.NSDictionary;

class PlistSong implements Song {

  private BandDate date;
  private NSDictionary songDict;
  private String bandName;

  PlistSong(NSDictionary songDict, String bandName, BandDate date) {
    this.songDict = songDict;
    this.bandName = bandName;
    this.date = date;
  }

  @Override
  public String getSongName() {
    return songDict.objectForKey("track_name").toString();
  }

  @Override
  public String getBandName() {
    return bandName;
  }

  public String iTunesID() {
    return songDict.objectForKey("itunes_id").toString().trim();
  }

  @Override
  public BandDate getBandDate() {
    return date;
  }

  @Override
  public SongLocation getSongLocation() {
    throw new RuntimeException("NOT IMPLEMENTED");
  }

  @Override
  public boolean isVisibleInPlaylist() {
    return true;
  }

  @Override
  public boolean isLocked() {
    return false;
  }
}
