/*
 * Abstracts where a song's audio comes from, resolving it to a Uri with a CmsClient available.
 */
package com.torredex.bod.ui.player;

import android.net.Uri;

import com.torredex.bod.cms.CmsClient;

public interface SongLocation {
    Uri getURL(CmsClient client);
}
