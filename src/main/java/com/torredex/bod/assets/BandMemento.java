/*
 * Holds one band entry's text fields and lock flag, keyed by an issue index that converts to a
 * BandDate when needed and is used to build the share text from the name and one-liner.
 */
package com.torredex.bod.assets;

import android.net.Uri;

import static java.lang.String.format;

public class BandMemento {
    private final String name;
    private final String oneLiner;
    private int index;
    private String genre;
    private boolean locked;

    public BandMemento(int index, String name, String oneLiner, String genre) {
        this.index = index;
        this.name = name;
        this.oneLiner = oneLiner;
        this.genre = genre;
    }

    public String name() {
        return name;
    }

    public String oneLiner() {
        // Whitespace is trimmed on each read while the stored value keeps it.
        return oneLiner.trim();
    }

    public BandDate date() {
        return BandDate.dateForIndex(index);
    }

    public String genre() {
        return genre;
    }

    public String getShareUri() {
        // The name is percent-encoded so spaces and slashes stay inside one path segment.
        return format("http://www.music-share.example/landing/bands/%s", Uri.encode(name()));
    }

    public boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BandMemento that = (BandMemento) o;

        // Two mementos are equal when their indexes match, whatever their text or lock state.
        return index == that.index;
    }

    @Override public int hashCode() {
        return index;
    }

    @Override public String toString() {
        return "BandMemento{" +
                "index=" + index +
                ", locked=" + locked +
                ", name='" + name + '\'' +
                '}';
    }

    public int issueNumber() {
        return date().issueNumber();
    }

    public String getSharedText() {
        return name() + " - " + oneLiner() + "\n\n" + getShareUri();
    }

}
