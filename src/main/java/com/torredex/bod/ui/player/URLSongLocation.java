/*
 * Fixed-address song location that parses its stored string into a Uri on each call and ignores
 * the CmsClient.
 */
package com.torredex.bod.ui.player;

import android.net.Uri;

import com.torredex.bod.cms.CmsClient;

public class URLSongLocation implements SongLocation {
    private String url;

    public URLSongLocation(String url) {
        this.url = url;
    }

    @Override
    public Uri getURL(CmsClient client) {
        return Uri.parse(url);
    }
}
