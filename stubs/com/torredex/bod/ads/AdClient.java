/*
 * Stand-in for the ad service client: it serves a couple of house ads, each with a plain
 * placeholder image bundled under assets/ads, one after the other.
 */
package com.torredex.bod.ads;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AdClient {

    private final List<Ad> ads;
    private int nextAd;

    public AdClient(Context context) {
        ads = Arrays.asList(
                new Ad(context, "house-1", "http://www.music-share.example/landing/archive"),
                new Ad(context, "house-2", "http://www.music-share.example/landing/favorites"));
    }

    public boolean hasMoreAds() {
        return nextAd < ads.size();
    }

    /**
     * Null once every ad has been handed out.
     */
    public Ad getNextAd() {
        return hasMoreAds() ? ads.get(nextAd++) : null;
    }

    /**
     * Null for an identifier this client never served.
     */
    public Ad getAd(String identifier) {
        for (Ad ad : ads) {
            if (ad.getAdIdentifier().equals(identifier)) {
                return ad;
            }
        }
        return null;
    }
}
