/*
 * Decides when an ad page may go next in the flipstream and gives that page the next ad's
 * identifier.
 */
package com.torredex.bod.ui.flipstream;

import android.os.Bundle;
import android.util.Log;

import com.torredex.bod.ads.Ad;

public class AdPageSpecification extends PageSpecification {

    private static final String TAG = "AdPageSpecification";
    /**
     * The number of pages since the last ad must be more than this, so at least two other pages
     * come between ads.
     */
    public static final int AD_FREQUENCY = 2;

    private AdPageSpecification() {
        super(FlipstreamAdPage.class.getName());
    }

    public static AdPageSpecification createAdPage() {
        return new AdPageSpecification();
    }

    /**
     * If no ad is left, ARG_AD_IDENTIFIER is not added, and the ad page has to cope with that key
     * being absent.
     */
    protected void addRequiredArgs(Bundle args, FlipstreamContentModel model, final Pages pages) {
        Ad nextAd = model.getNextAd();
        if (nextAd == null) {
            Log.w(TAG, "Could not find another ad " );
        } else {
            args.putString(FlipstreamAdPage.ARG_AD_IDENTIFIER, nextAd.getAdIdentifier());
        }
    }

    /**
     * With the last ad at 3 and next page number 5, the gap is 2, which is not more than
     * AD_FREQUENCY, so no ad; at 6 the gap is 3 and an ad is allowed. It also needs more editorial
     * text, or more videos than the video pages already added.
     */
    public boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        int lastAd = pages.lastIndexOf(this);
        int pageNumber = pages.nextPageNumber();

        return model.hasMoreAds()
                && pageNumber - lastAd > AD_FREQUENCY
                && (model.getEditorialText().hasMoreText()
                    || model.getVideos().size() > pages.count(PageSpecification.createVideoPage()));
    }

}
