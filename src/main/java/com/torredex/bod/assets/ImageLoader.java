/*
 * Declares how band images load into ImageView targets by band index: hero shots in several
 * resolutions and orientations with optional blur, thumbnails, maps, video thumbnails and ads. It
 * also covers precaching and asset fetching, and heroBitmap delivers through a listener.
 */
package com.torredex.bod.assets;

import android.widget.ImageView;

import java.io.File;

public interface ImageLoader {

    /**
     * Byte size units for implementations.
     */
    static final int KB = 1024;
    static final int MB = 1024 * 1024;

    public void precacheHeroShot(int bandIndex);
    public void loadHeroShotThumbnail(ImageView imageView, int bandIndex);
    public void loadHeroShotThumbnailLandscape(ImageView imageView, int bandIndex);
    public void loadHeroShot(ImageView imageView, int bandIndex, boolean shouldBlur, int requestedOrientation);
    public void loadLowResolutionHeroShot(ImageView imageView, int bandIndex, boolean shouldBlur, int requestedOrientation);
    public void loadMap(ImageView imageView, Band band);
    public void loadVideoThumbnail(ImageView imageView, Video video);
    public void loadAd(ImageView imageView, File file);
    public void fetchAssets(int bandIndex);
    public void heroBitmap(int bandIndex, int orientation, OnBitmapLoadListener listener);
}
