/*
 * Stands in for a band without a usable plist. It returns fixed texts, "NA" fields and empty
 * collections, while its date and issue number come from the stored index.
 */
package com.torredex.bod.assets;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder returned when a band's plist is missing or cannot be parsed, so that
 * callers always get an object instead of an exception.
 */
class EmptyBand extends Band {

    private final int bandIndex;

    public EmptyBand(int bandIndex) {
        // Band receives null instead of parsed data; the overrides below return fixed values in
        // its place.
        super(null);
        this.bandIndex = bandIndex;
    }

    @Override
    public String name() {
        return "Band not downloaded";
    }

    @Override
    public String oneLiner() {
        return "Band not downloaded";
    }

    @Override
    public BandDate date() {
        // The date is derived from the stored index through BandDate.dateForIndex.
        return BandDate.dateForIndex(bandIndex);
    }

    @Override
    public String iTunesID() {
        return "";
    }

    @Override
    public String location() {
        return "NA";
    }

    @Override
    public String genre() {
        return "NA";
    }

    @Override
    public String twitter() {
        return null;
    }

    @Override
    public int issueNumber() {
        return bandIndex;
    }

    @Override
    public List<Song> featuredSongs() {
        return new ArrayList<Song>();
    }

    @Override
    public Video[] videos() {
        return new Video[0];
    }

    @Override
    public String[] tags() {
        // Always empty, so BandRepository.migrate leaves the genre row of this band unchanged.
        return new String[0];
    }

    @Override
    public Quote[] quotes() {
        return new Quote[0];
    }

    /**
     * setTags still stores the tags in Band, but tags() here ignores them.
     */
    @Override
    void setTags(String[] tags) {
        super.setTags(tags);
    }

    @Override
    public String content() {
        return "NA";
    }

    @Override
    public Artist[] artists() {
        return new Artist[0];
    }
}
