/*
 * Shows one ad as a pager page: it looks up the ad by identifier, loads its image into the page
 * and records an impression. The pager's open and close callbacks and a tap on the image are
 * reported to both the impression and the tracker.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torredex.bod.R;
import com.torredex.bod.ads.Ad;
import com.torredex.bod.ads.AdImpression;

public class FlipstreamAdPage extends FlipstreamTemplatePage {

	public static final String ARG_AD_IDENTIFIER = "adUrl";

	private static final String TAG = "FlipstreamAdPage";

	private AdImpression impression;
	private Ad ad;
	private String adIdentifier;

	@Override
	protected void onContentInflated(View contentView, Bundle savedInstanceState) {
		setInsetForClamshell(false);

		// The saved identifier wins over the fragment argument, and onSaveInstanceState stores it
		// under the same key.
		if (savedInstanceState != null) {
			adIdentifier = savedInstanceState.getString(ARG_AD_IDENTIFIER);
		} else {
			adIdentifier = getArguments().getString(ARG_AD_IDENTIFIER);
		}
		ad = getModel().getAd(adIdentifier);
		
		// With no matching ad, impression stays null, so open and close report nothing and the
		// image gets no click handler.
		if (ad != null) {
			impression = ad.createImpression();

			Log.i(TAG, "Showing ad " + ad.toString());
			final ImageView adView = (ImageView) contentView
					.findViewById(R.id.ad);
			Log.i(TAG, "Showing ad " + ad.toString());
			impression = ad.createImpression();

			getModel().loadAd(adView, ad);

			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens the ad's tap URL with ACTION_VIEW, then records the tap.
					Intent openTapUrlIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(ad.getTapUrl()));
					startActivity(openTapUrlIntent);
					impression.onTapped();
                    getTracker().adTapped(ad.getAdId());
				}
			});
		}
	}

	@Override
	protected int getContentResource() {
		return R.layout.flipstream_ad_page;
	}
	
	@Override
	public void onPageClosed() {
		super.onPageClosed();
		if (impression != null) {
			impression.onClosed();
            // Closing reports how long the impression lasted, as measured by impression.time().
            getTracker().adClosed(ad.getAdId(), impression.time());
		}
	}

    @Override
    public void onPageOpened() {
        super.onPageOpened();
        if (impression != null) {
            impression.onOpened();
            getTracker().adOpened(ad.getAdId());
        }
    }

	@Override
	public String toString() {
		return "FlipstreamAdPage{" + "ad=" + ad + '}';
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_AD_IDENTIFIER, adIdentifier);
        super.onSaveInstanceState(outState);
    }
}
