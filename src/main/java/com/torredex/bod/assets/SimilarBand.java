/*
 * Pairs a band index with a count and a memento. Instances sort by count, highest first.
 */
package com.torredex.bod.assets;

public class SimilarBand implements Comparable<SimilarBand> {
    final int bandIndex;
    private final int count;
    private boolean locked;
    private BandMemento bandMemento;

    public SimilarBand(int bandIndex, int count, boolean locked, BandMemento bandMemento) {
        this.bandIndex = bandIndex;
        this.count = count;
        this.locked = locked;
        this.bandMemento = bandMemento;
    }

    @Override
    public int compareTo(SimilarBand similarBand) {
        // Subtracting this count from the other's gives descending order: with counts 5 and 3, the
        // 5 comes first. Equal counts fall back to the higher band index first.
        int result = similarBand.count - count;
        if (result == 0) {
            result = similarBand.bandIndex - bandIndex;
        }
        return result;
    }

    @Override
    public String toString() {
        return "SimilarBand{" +
                "bandIndex=" + bandIndex +
                ", count=" + count +
                ", locked=" + locked +
                '}';
    }

    public BandMemento memento() {
        return bandMemento;
    }
}
