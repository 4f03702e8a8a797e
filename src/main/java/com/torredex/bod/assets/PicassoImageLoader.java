/*
 * Loads band images with Picasso. Hero shots, thumbnails and precaching go through one lazily
 * built Picasso instance, which has its own disk cache and a single-thread executor. Maps and
 * video thumbnails use the default shared instance instead. Precaching keeps a queue of band
 * indexes and a flag that marks whether a chain of executor tasks is draining it, so indexes
 * queued from any thread are fetched one by one.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.torredex.bod.R;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class PicassoImageLoader implements ImageLoader {

  private static final String TAG = "ImageLoader";
  /**
   * Indexes waiting to be fetched. The queue is concurrent because callers add from their own
   * thread while the executor thread polls.
   */
  private Queue<Integer> precacheQueue = new ConcurrentLinkedQueue<Integer>();
  /**
   * True while a chain of precache tasks is running. It is volatile because the executor thread
   * clears it outside the lock.
   */
  private volatile boolean precaching;
  ExecutorService executor;
  private Picasso heroPicasso;

  private Context context;

  @Inject
  public PicassoImageLoader(Context context) {
    this.context = context;
    executor = Executors.newSingleThreadExecutor();
  }

  /**
   * Built lazily with a 30 MiB disk cache (30 * MB = 31,457,280 bytes; the "L" keeps it long
   * arithmetic). It shares the single-thread executor, so hero downloads and precache steps
   * run one after another.
   */
  private synchronized Picasso heroPicasso() {
    if (heroPicasso == null) {
      heroPicasso = new Picasso.Builder(context).downloader(new OkHttpDownloader(context, 30L * MB)).executor(executor).build();
    }
    return heroPicasso;
  }

  @Override
  public void loadHeroShot(ImageView bandImage, int bandIndex, boolean fadeIn, int requestedOrientation) {
    // Image URLs are built from the band index; for example, index 7 gives the path
    // assets/7/c_port.jpg. The low-resolution, landscape and precache variants change only the
    // file name.
    Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/c_port.jpg", bandIndex));

    heroPicasso().load(uri)
        .placeholder(R.drawable.cal_back)
        .noFade()
        .into(bandImage);
  }

  @Override
  public void loadLowResolutionHeroShot(ImageView bandImage, int bandIndex, boolean fadeIn, int requestedOrientation) {
    Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/lores_c_port.jpg", bandIndex));

    heroPicasso().load(uri)
        .placeholder(R.drawable.cal_back)
        .noFade()
        .into(bandImage);
  }

  @Override
  public void heroBitmap(int bandIndex, int requestedOrientation, final OnBitmapLoadListener listener) {
    try {
      Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/c_port.jpg", bandIndex));
      // get runs the request on the calling thread, so this method must not be called from the
      // main thread. The result is cropped to the platform's notification large-icon size, and on
      // IOException the listener is never called.
      Bitmap bitmap = heroPicasso()
          .load(uri)
          .placeholder(R.drawable.cal_back)
          .resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height)
          .centerCrop()
          .noFade()
          .get();
      listener.onImageBitmap(bitmap);
    } catch (IOException ioe) {
      Log.e(TAG, "Could not create bitmap for hero shot", ioe);
    }
  }

  @Override
  public void loadHeroShotThumbnail(ImageView bandImage, int bandIndex) {
    Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/c_port.jpg", bandIndex));
    heroPicasso().load(uri)
        .placeholder(R.drawable.cal_back_thumbnail)
        .noFade()
        .into(bandImage);
  }

  @Override
  public void loadHeroShotThumbnailLandscape(ImageView bandImage, int bandIndex) {
    Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/c_ipad.jpg", bandIndex));
    heroPicasso().load(uri)
        .placeholder(R.drawable.cal_back_thumbnail)
        .noFade()
        .into(bandImage);
  }

  @Override
  public void loadMap(ImageView imageView, Band band) {
    // The band name is percent-encoded as a single path segment, so a name with a space such as
    // "The Band" becomes "The%20Band".
    Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/%s/images/%s", Uri.encode(band.name()), "bio_img01.jpg"));

    Picasso.with(context)
        .load(uri)
        .into(imageView);
  }

  @Override
  public void loadVideoThumbnail(ImageView imageView, Video video) {
    Picasso.with(context)
        .load(video.getThumbnailUrl())
        .into(imageView);
  }

  @Override
  public void fetchAssets(int bandIndex) {
    precacheHeroShot(bandIndex);
  }

  @Override
  public void precacheHeroShot(int bandIndex) {
    // The index is queued first, and a chain is started only if none is running; a running chain
    // will reach this index on a later poll.
    precacheQueue.add(bandIndex);
    startPrecaching();
  }

  @Override
  public void loadAd(ImageView adView, File bitmapFile) {
    adView.setImageDrawable(Drawable.createFromPath(bitmapFile.getAbsolutePath()));
  }

  private synchronized void startPrecaching() {
    if (!precaching) {
      precaching = true;
      precacheOne();
    }
  }

  private void precacheOne() {
    executor.submit(new Runnable() {
      @Override
      public void run() {
        Integer bandIndex = precacheQueue.poll();
        // On an empty queue the flag is cleared, so the next precacheHeroShot starts a new chain;
        // an index queued while the flag was still set starts it here.
        if (bandIndex == null) {
          precaching = false;
          if (!precacheQueue.isEmpty()) {
            startPrecaching();
          }
        } else {
          Uri uri = Uri.parse(String.format("http://s3.amazonaws.com/955dreams_BoD/live/assets/%d/c_port.jpg", bandIndex));
          heroPicasso().load(uri)
              .fetch();
          // Each task handles one index and then queues the next task behind itself on the same
          // executor, rather than looping. Other work submitted to that executor can therefore run
          // in between.
          precacheOne();
        }
      }
    });
  }
}
