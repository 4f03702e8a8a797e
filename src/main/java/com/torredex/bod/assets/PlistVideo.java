/*
 * Video parsed from a plist dictionary. It keeps the number of the issue it belongs to, along with
 * its title and YouTube id.
 */
package com.torredex.bod.assets;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dd.plist.NSDictionary;

public class PlistVideo implements Video {

  private int issueNumber;
  private final String title;

  private String youtubeId;

  private PlistVideo(int issueNumber, String title, String youtubeId) {
    this.issueNumber = issueNumber;
    this.title = title;
    this.youtubeId = youtubeId;
  }

  /**
   * This factory is the only way to build one; both keys are read once, as strings, at parse time.
   */
  static PlistVideo parseVideo(int issueNumber, NSDictionary dictionary) {
    return new PlistVideo(issueNumber, dictionary.objectForKey("title").toString(), dictionary.objectForKey("youtube_id").toString());
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String getYoutubeID() {
    return youtubeId;
  }

  @Override
  public Drawable getThumbnail(AssetFetcher assetFetcher) {
    return assetFetcher.youtubeThumbnail(issueNumber, getYoutubeID());
  }

  @Override
  public Uri getThumbnailUrl() {
    // The thumbnail URL comes from the id alone, so an id "abc" yields the image path
    // vi/abc/0.jpg.
    return Uri.parse(String.format("http://img.youtube.com/vi/%s/0.jpg", getYoutubeID()));
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash use only the YouTube id, so the same video listed in two issues counts as
    // one.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PlistVideo that = (PlistVideo) o;

    if (youtubeId != null ? !youtubeId.equals(that.youtubeId) : that.youtubeId != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return youtubeId != null ? youtubeId.hashCode() : 0;
  }
}
