/*
 * Callback notified once a page has finished rendering.
 */
package com.torredex.bod.ui.flipstream;

public interface LayoutListener {
    public void onPageRendered();
}
