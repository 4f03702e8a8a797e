/*
 * Runs the band repository's migration on the background thread and relays each migrated band to a
 * listener. Bands reported through bandMigrated are published as progress, and the listener gets
 * each one on the main thread along with the highest issue number seen so far. Completion is
 * signalled once migrate returns.
 */
package com.torredex.bod.assets;

import android.os.AsyncTask;
import android.util.Log;

import com.torredex.bod.calendar.MigrationListener;

public class ApplyMigrations extends AsyncTask<Void, BandMemento, Integer> implements MigrationListener {

  public interface ApplyMigrationsListener {
    public void onBandMigrated(long lastPublishedIndex, BandMemento update);

    public void onMigrationComplete();
  }

  private static final String TAG = "ApplyMigrations";

  private final BandRepository bandRepository;
  private final ApplyMigrationsListener listener;
  private int maxBandIndex;

  public ApplyMigrations(BandRepository bandRepository, ApplyMigrationsListener listener) {
    this.bandRepository = bandRepository;
    this.listener = listener;
  }

  @Override
  protected Integer doInBackground(Void... voids) {
    return bandRepository.migrate(Integer.MAX_VALUE, this);
  }

  @Override
  protected void onProgressUpdate(BandMemento... bands) {
    BandMemento band = bands[0];
    // This is a running maximum that starts at zero, so bands arriving as 12, 40, 25 report 12,
    // 40, 40.
    maxBandIndex = Math.max(band.issueNumber(), this.maxBandIndex);
    listener.onBandMigrated(this.maxBandIndex, band);
  }

  @Override
  protected void onPostExecute(Integer lastMigration) {
    Log.i(TAG, "All migrations have been applied.");
    listener.onMigrationComplete();
  }

  @Override
  public void bandMigrated(BandMemento band) {
    publishProgress(band);
  }
}
