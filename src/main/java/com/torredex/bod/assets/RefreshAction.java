/*
 * Action that reloads one band, identified by its date, from the network through the
 * BandRepository.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.torredex.bod.calendar.MigrationListener;

public class RefreshAction extends Action {

  private BandDate bandDate;
  private static final String TAG = "RefreshAction";

  public RefreshAction(BandDate bandDate) {
    this.bandDate = bandDate;
  }

  /**
   * Two refresh actions are equal when their dates are equal, and two null dates also match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RefreshAction that = (RefreshAction) o;

    if (bandDate != null ? !bandDate.equals(that.bandDate) : that.bandDate != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return bandDate != null ? bandDate.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "RefreshAction{" +
        "bandDate=" + bandDate +
        '}';
  }

  @Override
  public void apply(AssetManager assetManager, BandRepository bandRepository, Context context, MigrationListener listener) {
    Log.i(TAG, "Refreshing band " + bandDate);
    bandRepository.loadBandFromNetwork(bandDate.issueNumber());
  }
}
