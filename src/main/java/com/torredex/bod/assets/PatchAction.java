/*
 * Loads bands into a BandRepository from a zip archive, taken either from an app asset or
 * downloaded from a URL. As UnZipper extracts each file, a listener picks out issue band plists
 * and parses those whose index the repository lacks. It collects the parsed bands and reports each
 * one to the MigrationListener. Only after the whole archive has been read are the collected bands
 * added to the repository, in one call.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.torredex.bod.calendar.MigrationListener;
import com.torredex.bod.util.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class PatchAction extends Action {

  private String zipFileAssetPath;
  private URL url;

  private static final String TAG = "PatchAction";
  /**
   * The pattern must match the whole absolute path. So ".../issues/42/band.plist" yields index 42,
   * while ".../issues/42/other.plist" or a non-numeric folder is ignored.
   */
  Pattern issuePlistPattern = Pattern.compile(".*/issues/(\\d+)/band\\.plist");

  /**
   * Each constructor sets one source. apply tries the asset path first, then the URL; with
   * neither, it unzips nothing and adds an empty list.
   */
  public PatchAction(String zipFileAssetPath) {
    this.zipFileAssetPath = zipFileAssetPath;
  }

  public PatchAction(URL url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PatchAction that = (PatchAction) o;

    // Equality and hash cover both sources, although toString shows only the asset path.
    if (url != null ? !url.equals(that.url) : that.url != null) return false;
    if (zipFileAssetPath != null ? !zipFileAssetPath.equals(that.zipFileAssetPath) : that.zipFileAssetPath != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = zipFileAssetPath != null ? zipFileAssetPath.hashCode() : 0;
    result = 31 * result + (url != null ? url.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PatchAction{" +
        "zipFileAssetPath='" + zipFileAssetPath + '\'' +
        '}';
  }

  @Override
  public void apply(AssetManager assetManager, final BandRepository bandRepository, Context context, final MigrationListener listener) throws Exception {
    final List<Band> bands = new ArrayList<Band>();
    UnZipper unzipper = new UnZipper(context);
    unzipper.addListener(new UnZipper.Listener() {
      @Override
      public void unzippedFile(File file) {
        String absolutePath = file.getAbsolutePath();
        Matcher m = issuePlistPattern.matcher(absolutePath);
        if (m.matches()) {
          int bandIndex = Integer.parseInt(m.group(1));
          // A band already known at this index is left as it is, so a patch only adds missing
          // issues.
          if (bandRepository.bandMementoAtIndex(bandIndex) != null) {
            Log.i(TAG, String.format("Skipping file %s", absolutePath));
          } else {
            Log.i(TAG, String.format("Processing file %s", absolutePath));
            InputStream in = null;
            try {
              final BandParser parser = new BandParser();
              in = new FileInputStream(file);
              Band band = parser.parsePlist(in);
              bands.add(band);
              if (listener != null) {
                listener.bandMigrated(band.memento());
              }
            } catch (Exception e) {
              // A bad plist is logged and skipped, and the rest of the archive is still processed.
              Log.e(TAG, String.format("Error parsing file %s", absolutePath), e);
            } finally {
              Closeables.safelyClose(in);
            }
          }
        }
      }
    });

    if (zipFileAssetPath != null) {
      unzipper.unzipAsset(zipFileAssetPath, bandRepository.contentDir());
    } else if (url != null) {
      AndroidHttpClient client = AndroidHttpClient.newInstance("BandOfTheDay-Android");
      // Network and unzip errors are not caught here. They propagate out of apply, once the
      // client is closed.
      try {
        HttpResponse response = client.execute(new HttpGet(url.toURI()));
        InputStream songIndexInputStream = response.getEntity().getContent();
        unzipper.unzipAsset(songIndexInputStream, bandRepository.contentDir());
      } finally {
        client.close();
      }
    }
    // Failures while adding are logged rather than thrown, so the listener may already have been
    // told about bands the repository did not store.
    try {
      bandRepository.addBands(bands);
    } catch (Exception e) {
      Log.e(TAG, "Migration Failed!", e);
    }
  }
}
