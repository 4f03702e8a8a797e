/*
 * Downloads each band's zipped asset bundle on one background worker, unpacks it into the content
 * directory under the app cache, and loads its images as Drawables. fetchAssets queues a band
 * index, and start makes sure a worker is draining the queue. The worker tells each
 * DownloadListener on its own thread when a band starts and finishes. Image lookups probe the
 * unpacked files on disk and keep recently loaded Drawables in a small LRU cache.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import com.torredex.bod.R;
import com.torredex.bod.util.Closeables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssetFetcher {

  public interface DownloadListener {
    public void onStartDownload(int issueIndex);

    public void onFinishDownloaded(int issueIndex);

  }

  private static final String TAG = "AssetFetcher";

  /**
   * This is set under the lock by start and the worker, and polled without the lock by
   * waitForAssetsToDownload, so it is volatile.
   */
  private volatile boolean downloading;

  private Thread thread;

  private ConcurrentLinkedQueue<Integer> bandsToDownload = new ConcurrentLinkedQueue<Integer>();

  private Context context;

  /**
   * With LruCache's default size of one per entry, this holds at most 20 Drawables.
   */
  private LruCache<String, Drawable> cache = new LruCache<String, Drawable>(20);
  /**
   * Copy-on-write lets listeners be added while the worker iterates over them.
   */
  private CopyOnWriteArrayList<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();

  public AssetFetcher(Context context) {
    this.context = context;
  }

  /**
   * Only one worker runs at a time. A new one starts only if none exists or the last one has
   * ended; a worker drains the queue and then exits, after looking once more for a band queued
   * while it was leaving.
   */
  public synchronized void start() {
    if(thread == null || !thread.isAlive()) {
      downloading = true;
      thread = new Thread(new Runnable() {
        @Override
        public void run() {
          while(!bandsToDownload.isEmpty()) {
            download(bandsToDownload.remove());
          }
          // This is cleared under start's lock, so a start call running at the same moment either
          // sees the worker as gone or waits until it is.
          synchronized(AssetFetcher.this) {
            thread = null;
            downloading = false;
          }
          if(!bandsToDownload.isEmpty()) {
            start();
          }
        }
      });
      thread.start();
    }
  }

  public void fetchAssets(int bandIndex) {
    bandsToDownload.add(bandIndex);
    start();
  }

  private void download(int bandIndex) {
    // Start is reported even for a band already on disk, so each of the three exits below pairs a
    // start with a finish.
    notifyDownloadStarted(bandIndex);
    if(hasAssetsForIndex(bandIndex)) {
      Log.i(TAG, "Ignoring request to download " + bandIndex + " since it already exists.");
      notifyDownloadFinished(bandIndex);
      return;
    }
    // Band 12 fetches 12.zip from the issues path and saves it as cache/12.zip inside the app
    // cache directory.
    String zipFile = String.format("%d.zip", bandIndex);
    String urlString = "https://assets.example/live/issues/" + zipFile;
    try {
      URL url = new URL(urlString);
      File file = new File(context.getCacheDir() + "/cache/" + zipFile);

      long startTime = System.currentTimeMillis();

      /* Open a connection to that URL. */
      URLConnection ucon = url.openConnection();

      /*
       * Define InputStreams to read from the URLConnection.
       */
      InputStream is = ucon.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is, 8096);
      BufferedOutputStream out = null;
      try {
        file.getParentFile().mkdirs();
        out = new BufferedOutputStream(new FileOutputStream(file));
        int current = 0;
        while ((current = bis.read()) != -1) {
          out.write((byte) current);
        }
        out.flush();
      } finally {
        // These are closed in finally, so a failed read or write still releases both streams
        // before the IOException reaches the catch below.
        Closeables.safelyClose(out);
        Closeables.safelyClose(bis);
      }

      UnZipper unzipper = new UnZipper(context);
      unzipper.addListener(new UnZipper.Listener() {
        @Override
        public void unzippedFile(File file) {
          Log.i(TAG, String.format("Unzipped %s", file.toString()));
        }
      });
      // Every entry is checked before anything is unzipped, so an archive with one bad entry
      // writes nothing into the content directory.
      checkEntries(file, contentDir());
      unzipper.unzipFile(file, contentDir());

      notifyDownloadFinished(bandIndex);

    } catch(IOException e) {
      Log.e(TAG, "Could not download " + urlString, e);
      notifyDownloadFinished(bandIndex);
    }
  }

  private void checkEntries(File archive, File dir) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String base = dirPath + File.separator;
    ZipFile zip = new ZipFile(archive);
    try {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while(entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String path = new File(dir, entry.getName()).getCanonicalPath();
        // Canonical paths resolve "..". The separator keeps a sibling such as "content2/x" from
        // passing as inside "content", and an entry "../x" lands in the cache directory and is
        // rejected.
        if(!path.equals(dirPath) && !path.startsWith(base)) {
          throw new IOException("Zip entry outside of " + dirPath + ": " + entry.getName());
        }
      }
    } finally {
      zip.close();
    }
  }

  public boolean hasAssetsForIndex(int bandIndex) {
    // A band counts as downloaded once its c_port image exists in any place findDrawable probes.
    return findDrawable(bandIndex, "c_port") != null;
  }
  
  File contentDir() {
    return new File(context.getCacheDir(), "content");
  }

  public Drawable portraitImage(int bandIndex) {
    Drawable drawable = createDrawableForBandAsset(bandIndex, "c_port");
    if(drawable == null) {
      // This falls back to a bundled drawable, so callers get an image even before the download.
      drawable = context.getResources().getDrawable(R.drawable.cal_back);
    }
    return drawable;
  }

  public File portraitImageFile(int bandIndex) {
    return findDrawable(bandIndex, "c_port");
  }
  
  public Drawable mapImage(int bandIndex) {
    return createDrawableForBandAsset(bandIndex, "bio_img01");
  }

  public Drawable youtubeThumbnail(int bandIndex, String youtubeId) {
    return createDrawableForBandAsset(bandIndex, youtubeId);
  }

  private File findDrawable(int bandIndex, String asset) {
    // For band 12 and "c_port", this tries 12/images/c_port.png, then 12/images/c_port.jpg, then
    // 12/youtube/c_port.jpg, and returns null if none exists.
    File file = new File(contentDir(), String.format("%d/images/%s.png", bandIndex, asset));
    if(!file.exists()) {
      file = new File(contentDir(), String.format("%d/images/%s.jpg", bandIndex, asset));
      if(!file.exists()) {
        file = new File(contentDir(), String.format("%d/youtube/%s.jpg", bandIndex, asset));
        if(!file.exists()) {
          file = null;
        }
      }
    }
    return file;
  }

  private Drawable createDrawableForBandAsset(int bandIndex, String asset) {
    // Keys look like "ASSET:12:c_port". A miss is not cached, so an image that appears after a
    // download is found on the next call.
    String key = "ASSET:" + bandIndex + ":" + asset;
    Drawable drawable = cache.get(key);
    if(drawable == null) {
      File file = findDrawable(bandIndex, asset);
      if(file != null) {
        drawable = Drawable.createFromPath(file.getAbsolutePath());
        if(drawable != null) {
          cache.put(key, drawable);
        } else {
          Log.w(TAG, "No asset found for key=" + key);
        }
      }
    }
    return drawable;
  }

  public void waitForAssetsToDownload() throws InterruptedException {
    // This blocks the caller in 100 ms steps. Both checks are needed because the queue is empty as
    // soon as the worker takes its last band, before that download ends.
    while(!bandsToDownload.isEmpty() || downloading) {
      Thread.sleep(100);
    }
  }
  
  public void addDownloadListener(DownloadListener downloadListener) {
    downloadListeners.add(downloadListener);
  }
  
  private void notifyDownloadFinished(int issueIndex) {
    for(DownloadListener downloadListener : downloadListeners) {
      downloadListener.onFinishDownloaded(issueIndex);
    }
  }

  private void notifyDownloadStarted(int issueIndex) {
    for(DownloadListener downloadListener : downloadListeners) {
      downloadListener.onStartDownload(issueIndex);
    }
  }
}
