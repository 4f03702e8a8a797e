/*
 * Stores band text in a buffer that callers read and then chomp from the front until none is left.
 */
package com.torredex.bod.assets;

/**
 * Holds editorial text that can be consumed from the front.
 */
public class EditorialText {
    private static final String TAG = "EditorialText";
    protected StringBuilder bandText;

    public EditorialText() {
        bandText = new StringBuilder();
    }

    public EditorialText(String text) {
        bandText = new StringBuilder(text);
    }

    public CharSequence getEditorialText() {
        return bandText.toString();
    }

    /**
     * Deletes the first till characters, then trims both ends; chomping "ab cd" by 2 leaves "cd".
     * A till past the end empties the text.
     */
    public void chompEditorialText(int till) {
        bandText.delete(0, till);
        String trimmed = bandText.toString().trim();
        bandText = new StringBuilder(trimmed);
    }

    public boolean hasMoreText() {
        return bandText.length() > 0;
    }
}
