/*
 * Parses an artist list whose entries are separated by '*', each holding a name and instruments
 * separated by '|'. For example, "Ann|bass*Bo|drums" gives two artists.
 */
package com.torredex.bod.assets;

public class Artist {

  public String name() { return name; }
  public String instruments() { return instruments; }

  private String name;
  private String instruments;

  private Artist(String name, String instruments){
    this.name = name;
    this.instruments = instruments;
  }
  
  static public Artist[] parse(String artistString) {
    String[] artistStrings = artistString.split("\\*");
    Artist[] artists = new Artist[artistStrings.length];
    for(int i = 0; i < artists.length; i++) {
      artists[i] = Artist.parseArtist(artistStrings[i]);
    }
    return artists;
  }

  static private Artist parseArtist(String artistString) {
    // Only the first two '|' fields are kept.
    String[] split = artistString.split("\\|");
    return new Artist(split[0], split[1]);  
  }
}
