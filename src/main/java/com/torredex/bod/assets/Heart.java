/*
 * Immutable pair of a band index and whether that band is hearted, as returned in getHearts.
 */
package com.torredex.bod.assets;

public class Heart {
    private final int bandIndex;
    private final boolean value;

    public Heart(int bandIndex, boolean value) {
        this.bandIndex = bandIndex;
        this.value = value;
    }

    public int getBandIndex() {
        return bandIndex;
    }

    public boolean isHearted() {
        return value;
    }
}
