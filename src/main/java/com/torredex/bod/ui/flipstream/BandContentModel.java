/*
 * Supplies one band's content to the flipstream pages. Text, videos, songs and quotes come from
 * the Band that setBandIndex loads. Hearts, points, similar bands and unlocking go to
 * BandRepository, ads to AdClient and images to ImageLoader. setBandIndex must run before any
 * method that reads band, editorialText or videos, or that method throws NullPointerException.
 */
package com.torredex.bod.ui.flipstream;

import android.widget.ImageView;

import com.torredex.bod.ads.Ad;
import com.torredex.bod.ads.AdClient;
import com.torredex.bod.assets.Band;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.EditorialText;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.Quote;
import com.torredex.bod.assets.Song;
import com.torredex.bod.assets.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class BandContentModel implements FlipstreamContentModel {


    private Band band;
    private BandRepository bandRepository;
    private EditorialText editorialText;
    /**
     * Built as a new ArrayList from band.videos() on each setBandIndex call.
     */
    private ArrayList<Video> videos;

    private AdClient adClient;
    private ImageLoader imageLoader;



    /**
     * Built by injection; no band is loaded until setBandIndex is called.
     */
    @Inject
    BandContentModel(BandRepository bandRepository, AdClient adClient, ImageLoader imageLoader) {
        this.bandRepository = bandRepository;
        this.adClient = adClient;
        this.imageLoader = imageLoader;
    }

    public void setBandIndex(int bandIndex) {
        band = bandRepository.bandAtIndex(bandIndex);
        // Fails at once on an unknown index instead of leaving band null for later calls.
        if (band == null) {
            throw new RuntimeException("Band cannot be null - no band found for " + bandIndex);
        }
        // Made anew on each call, so nothing from a previously set band carries over.
        editorialText = new EditorialText(band.content());
        videos = new ArrayList<Video>(Arrays.asList(band.videos()));
    }

    public Band getCurrentBand() {
        return band;
    }

    @Override
    public EditorialText getEditorialText() {
        return editorialText;
    }

    @Override
    public List<Song> getSongs() {
        return getCurrentBand().featuredSongs();
    }

    @Override
    public void loadMap(ImageView imageView) {
        imageLoader.loadMap(imageView, getCurrentBand());
    }

    @Override
    public void loadVideoThumbnail(ImageView thumb, Video video) {
        imageLoader.loadVideoThumbnail(thumb, video);
    }

    @Override
    public List<Video> getVideos() {
        // Returns the field itself, so changes made by callers are seen by getVideo.
        return videos;
    }

    @Override
    public BandMemento getBand() {
        // Looks the memento up by the band's issue number, the same number the credits dialogs
        // save and restore.
        return bandRepository.bandMementoAtIndex(band.issueNumber());
    }

    @Override
    public void loadSelectedHeroShot(ImageView bandImage, int orientation) {
        // The current band's issue number is used as the hero shot index.
        this.loadHeroShot(bandImage, band.issueNumber(), orientation);
    }

    @Override
    public void loadAd(ImageView adImageView, Ad ad) {
        imageLoader.loadAd(adImageView, ad.getBitmapFile());
    }

    public void loadHeroShot(ImageView bandImage, int index, int orientation) {
        imageLoader.loadHeroShot(bandImage, index, false, orientation);

    }

    @Override
    public void loadHeroShotThumbnail(ImageView bandImage, int currentIndex) {
        imageLoader.loadHeroShotThumbnail(bandImage, currentIndex);
    }

    @Override
    public void loadHeroShotThumbnailLandscape(ImageView bandImage, int currentIndex) {
        imageLoader.loadHeroShotThumbnailLandscape(bandImage, currentIndex);

    }

    @Override
    public boolean isHearted(int index) {
        return bandRepository.isHearted(index);
    }

    @Override
    public Video getVideo(int index) {
        // Out-of-range indexes such as -1 or videos.size() give null instead of throwing.
        if (index >= 0 && index < videos.size()) {
            return videos.get(index);
        } else {
            return null;
        }
    }

    @Override
    public Ad getNextAd() {
        return adClient.getNextAd();
    }

    @Override
    public boolean hasMoreAds() {
        return adClient.hasMoreAds();
    }

    @Override
    public Ad getAd(String adId) {
        return adClient.getAd(adId);
    }

    @Override
    public boolean isHearted() {
        // Checks the current band; isHearted(int) takes any index.
        return bandRepository.isHearted(band.issueNumber());
    }

    @Override
    public boolean toggleHeart(int index) {
        return bandRepository.toggleHeart(index);
    }

    @Override
    public List<BandMemento> getSimilarBands() {
        return bandRepository.similarBandMementos(getCurrentBand());
    }

    @Override
    public void unlockBand(Band otherBand) {
        bandRepository.unlockBand(otherBand);
    }

    @Override
    public String getBandName() {
        return getCurrentBand().name();
    }

    @Override
    public String getOneLiner() {
        return getCurrentBand().oneLiner();
    }

    @Override
    public String getLocation() {
        return getCurrentBand().location();
    }

    @Override
    public Quote getQuote() {
        // Throws ArrayIndexOutOfBoundsException if the band has no quotes.
        return getCurrentBand().quotes()[0];
    }

    @Override
    public Quote getQuote(int index) {
        // No bounds check, unlike getVideo; valid indexes run from 0 to getQuoteCount() - 1.
        return getCurrentBand().quotes()[index];
    }

    @Override
    public int getQuoteCount() {
        return getCurrentBand().quotes().length;
    }

    /**
     * Not part of FlipstreamContentModel, so callers need the concrete type to use it.
     */
    public int getPoints() {
        return bandRepository.getPoints();
    }
}
