package com.torredex.bod.assets;

import org.joda.time.DateTime;

/**
 * A band paired with the date it was unlocked.
 */
public class UnlockedBand {
  private final int bandIndex;
  private final DateTime unlockDate;

  public UnlockedBand(int bandIndex, DateTime unlockDate) {
    this.bandIndex = bandIndex;
    this.unlockDate = unlockDate;
  }

  public int getBandIndex() {
    return bandIndex;
  }

  /**
   * True whenever an unlock date is present. A null date means not unlocked.
   */
  public boolean isUnlocked() {
    return unlockDate != null;
  }

  public DateTime getUnlockDate() {
    return unlockDate;
  }
}
