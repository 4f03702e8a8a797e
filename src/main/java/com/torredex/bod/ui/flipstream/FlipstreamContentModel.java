/*
 * The interface through which the flipstream activity and its pages read one band's content. It
 * covers text, quotes, videos, songs, similar bands, ads and heart state, and loads images
 * straight into ImageViews.
 */
package com.torredex.bod.ui.flipstream;

import android.widget.ImageView;

import com.torredex.bod.ads.Ad;
import com.torredex.bod.assets.Band;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.EditorialText;
import com.torredex.bod.assets.Quote;
import com.torredex.bod.assets.Song;
import com.torredex.bod.assets.Video;

import java.util.List;

public interface FlipstreamContentModel {

	/**
	 * Intent extra key from which the activity reads the band index.
	 */
	String INTENT_BAND_INDEX = "bandIndex";

	String getBandName();

	EditorialText getEditorialText();
	
	int getQuoteCount();
	
	Quote getQuote(int index);
	
	String getOneLiner();

	Video getVideo(int index);
	
	List<Video> getVideos();

	List<BandMemento> getSimilarBands();
	
	boolean hasMoreAds();
	
	Ad getNextAd();

	Ad getAd(String url);

	List<Song> getSongs();

	boolean isHearted();

    boolean isHearted(int bandIndex);

	/**
	 * The activity passes the result to the now-playing bar as the new heart state.
	 */
	boolean toggleHeart(int bandIndex);
	
	Quote getQuote();
	
	BandMemento getBand();
	
	String getLocation();
	
	void unlockBand(Band band);
	
	void loadHeroShotThumbnail(ImageView view, int index);

	void loadHeroShotThumbnailLandscape(ImageView view, int index);

	void loadVideoThumbnail(ImageView view, Video video);
	
	void loadMap(ImageView view);

	void loadSelectedHeroShot(ImageView bandImage, int orientation);

	void loadAd(ImageView view, Ad ad);

}
