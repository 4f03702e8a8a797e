/*
 * Adds one buy entry to a popup menu. Clicking it opens the music-store app with the song's band
 * as the artist or, if that app's package is not installed, opens the app's Google Play page. The
 * install check runs when the entry is labeled and again at click time, so the action follows the
 * install state at the moment of the click.
 */
package com.torredex.bod.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.torredex.bod.assets.Song;

public class EMusicBuyAdapter {

	private Context context;

	public EMusicBuyAdapter(Context context) {
		this.context = context;
	}

	public void addTo(PopupMenu menu, final Song song) {
		String emusicText = "Install eMusic";

		if (eMusicIsInstalled()) {
			emusicText = "eMusic";
		}

		// The entry is added without an id, and the listener set below on the whole menu replaces
		// any earlier one, so a click on any item in the menu runs the buy.
		menu.getMenu().add(emusicText);

		PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				buy(song.getBandName());
				// Returning false reports the click as not consumed.
				return false;
			}
		};
		menu.setOnMenuItemClickListener(menuItemListener);
	}

	private boolean eMusicIsInstalled() {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			// A missing package makes this lookup throw NameNotFoundException, and that exception
			// is the only not-installed signal.
			packageManager.getPackageInfo("com.emusic.android", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void buy(String band) {
		Uri uri;

		if (eMusicIsInstalled()) {
			uri = Uri.parse("emusicapp://com.emusic.intent/open");
			// appendQueryParameter encodes the band name, so spaces and symbols are escaped in the
			// URI.
			uri = uri.buildUpon().appendQueryParameter("artistName", band).build();
		} else {
			uri = Uri.parse("https://play.google.com/store/apps/details");
			// The band name is placed inside the referrer value, and the whole value is encoded as
			// one parameter.
			uri = uri.buildUpon().appendQueryParameter("id", "com.emusic.android")
					.appendQueryParameter("referrer", "fref=PARTNER_ID&artist=" + band).build();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

}
