/*
 * Exposes a video's title, YouTube ID and thumbnail, either as a URL or as a drawable.
 */
package com.torredex.bod.assets;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface Video {
    Drawable getThumbnail(AssetFetcher assetFetcher);

    Uri getThumbnailUrl();
    String title();
    String getYoutubeID();
}
