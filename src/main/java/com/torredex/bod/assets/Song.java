/*
 * A track with its name, band, date and location, plus its playlist visibility and lock state.
 */
package com.torredex.bod.assets;

import com.torredex.bod.ui.player.SongLocation;

public interface Song {
  String getSongName();

  String getBandName();

  SongLocation getSongLocation();

  BandDate getBandDate();

  boolean isVisibleInPlaylist();

  boolean isLocked();
}
