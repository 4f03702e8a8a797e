/*
 * Wraps one band's plist dictionary and reads its fields on demand, mostly anew on every call;
 * only tags and the interview are kept once read. Values are looked up through objectForKeyPath
 * and turned into strings, songs, videos, quotes and artists, with issueNumber derived from the
 * date. Song locations depend on the locked flag and the song-locking setting. Equality and hash
 * use the issue number alone.
 */
package com.torredex.bod.assets;

import com.torredex.bod.service.playback.CmsSongLocation;
import com.torredex.bod.service.playback.SimpleSong;
import com.torredex.bod.ui.player.URLSongLocation;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.util.Strings;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Band {

  private static final String TAG = "Band";
  
  private static final int LAST_OLD_BAND_INDEX = 419;

  private NSDictionary dict;
  private boolean locked;
  private Interview interview;
  private String[] tags = null;

  public Band(NSDictionary dict) {
    this.dict = dict;
  }

  private String string(NSDictionary dict, String... keys) {
    // The final key must be present, since toString is called on what the lookup returns.
    return objectForKeyPath(dict, keys).toString();
  }

  private NSObject objectForKeyPath(NSDictionary dict, String... keys) {
    NSDictionary current = dict;
    // This walks every key but the last, descending only while the value is a dictionary.
    // ("playlist", "featured_songs") reads dict["playlist"]["featured_songs"], and a
    // non-dictionary in between leaves the walk on the current level.
    for(int i = 0; i < keys.length - 1; i++) {
      NSObject currentObject = current.objectForKey(keys[i]);
      if(currentObject instanceof NSDictionary) {
        current = (NSDictionary) currentObject;
      }
    }
    return current.objectForKey(keys[keys.length - 1]);
  }

  public String name() {
    return string(dict, "name");
  }

  public String oneLiner() {
    // Newlines become spaces before trimming, so a multi-line one-liner reads as one line.
    return string(dict, "one_liner").replaceAll("\n", " ").trim();
  }

  public BandDate date() {
    return BandDate.dateFromPlist(string(dict, "date"));
  }

  public String iTunesID() {
    return string(dict, "itunes_artist_id");
  }

  public String location() {
    return string(dict, "location");
  }

  public String genre() {
    return string(dict, "genre");
  }

  public String twitter() {
    return string(dict, "twitter_handle");
  }

  public int issueNumber() {
    return date().issueNumber();
  }

  public List<Song> featuredSongs() {
    return parseSongs("featured_songs");
  }

  public Video[] videos() {
    List<Video> videos = new ArrayList<Video>();
    NSArray plistVideos = (NSArray) objectForKeyPath(dict, "videos");
    for(int i = 0; i < plistVideos.count(); i++) {
      NSDictionary dictionary = (NSDictionary) plistVideos.objectAtIndex(i);
      // Each video is parsed with this band's issue number.
      videos.add(PlistVideo.parseVideo(issueNumber(), dictionary));
    }
    return videos.toArray(new Video[videos.size()]);
  }

  private List<Song> parseSongs(String key) {
    List<Song> featuredSongs = new ArrayList<Song>();
    NSArray songsArray = (NSArray) objectForKeyPath(dict, "playlist", key);
    for(int i = 0; i < songsArray.count(); i++) {
      NSDictionary songDict = (NSDictionary) songsArray.objectAtIndex(i);
      PlistSong plistSong = new PlistSong(songDict, name(), date());
      SimpleSong simpleSong = new SimpleSong(plistSong.getSongName(), plistSong.getBandName(), plistSong.getBandDate());
      // A locked band gets a placeholder sound and the locked flag only while the song-locking
      // setting is on. Otherwise the song is located by the artist id and the song's own id from
      // the plist.
      if(isLocked() && SettingsActivity.lockSongs()) {
        simpleSong.setSongLocation(new URLSongLocation("https://assets.example/sounds/glug.wav"));
        simpleSong.setLocked(true);
      } else {
        simpleSong.setSongLocation(new CmsSongLocation(iTunesID(), plistSong.iTunesID()));
      }
      featuredSongs.add(simpleSong);
    }
    // This is a read-only list, built fresh on each call.
    return Collections.unmodifiableList(featuredSongs);
  }

  public String[] tags() {
    // The array is built once and cached. setTags replaces it, and a missing "tags" key gives an
    // empty array.
    if(this.tags == null) {
      List<String> tags = new ArrayList<String>();
      NSArray songsArray = (NSArray) objectForKeyPath(dict, "tags");
      if(songsArray != null) {
        for(int i = 0; i < songsArray.count(); i++) {
          NSString tag = (NSString) songsArray.objectAtIndex(i);
          tags.add(tag.toString());
        }
      }
      this.tags = tags.toArray(new String[tags.size()]);
    }
    return this.tags;
  }

  public Quote[] quotes() {
    List<Quote> allQuotes = new ArrayList<Quote>();
    NSArray quotesArray = (NSArray) objectForKeyPath(dict, "quotes");
    for(int i = 0; i < quotesArray.count(); i++) {
      NSDictionary quoteDict = (NSDictionary) quotesArray.objectAtIndex(i);
      allQuotes.add(new NSDictionaryQuote(quoteDict));
    }
    return allQuotes.toArray(new Quote[allQuotes.size()]);
  }

  void setTags(String[] tags) {
    this.tags = tags;
  }

  public String content() {
    String content = "";
    // Issue 419 gets the review, a newline, the interview and then the biography; issue 420 gets
    // the biography alone.
    if(this.date().issueNumber() <= LAST_OLD_BAND_INDEX) {
      if(review() != null) {
        content += review() + "\n";
      }
      if(interview() != null) {
        // The interview is appended through its string form, with no separator before the
        // biography.
        content += interview();
      }
    }
    content += biography();

    return Strings.fix(content);
  }

  private String review() {
    NSString text = (NSString) objectForKeyPath(dict, "review");
    return text != null ? text.toString().trim() : null;
  }

  private String biography() {
    NSString text = (NSString) objectForKeyPath(dict, "band_bio");
    // The bio text holds the artist list, the marker "BIO", then the biography. "Ann|bass BIO
    // Formed ..." gives "Formed ...", and a second "BIO" would cut the biography there.
    String[] bio = text.toString().split("BIO");
    return bio[1].trim();
  }

  public Artist[] artists() {
    NSString text = (NSString) objectForKeyPath(dict, "band_bio");
    String[] bio = text.toString().split("BIO");
    // The text before the first "BIO" is the artist string that Artist.parse splits.
    return Artist.parse(bio[0].trim());
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(o == null || getClass() != o.getClass()) {
      return false;
    }

    Band band = (Band) o;

    // Bands are equal when their issue numbers match, whatever their other fields.
    if(issueNumber() != band.issueNumber()) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The issue number alone, as in equals(), so loading the tags does not change it.
    return issueNumber();
  }

  public String toString() {
    return "Band{" + "issueNumber=" + issueNumber() + "name=" + name() + '}';
  }

  public boolean isLocked() {
    return locked;
  }

  void setLocked(boolean locked) {
    this.locked = locked;
  }

  public Interview interview() {
    // The interview is cached once found. A band without an "interview" entry returns null and is
    // looked up again on the next call.
    if(this.interview == null) {
      NSDictionary interview = (NSDictionary) dict.objectForKey("interview");
      if(interview != null) {
        this.interview = new Interview(interview);
      }
    }
    return this.interview;
  }

  public BandMemento memento() {
    // The snapshot holds only the issue number, name, one-liner and genre read at this moment.
    return new BandMemento(issueNumber(), name(), oneLiner(), genre());
  }
}
