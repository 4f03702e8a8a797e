package com.torredex.bod.ui.flipstream;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Slides the playbar and top bar off screen together, and back again.
 */
public class Clamshell {
    private boolean onscreen;
    private final View playbar;
    private final View topBar;
    public Clamshell(View playbar, View topBar) {
        this.playbar = playbar;
        this.topBar = topBar;
        onscreen = true;

    }
    public void toggle() {
        scrollDown(playbar);
        scrollUp(topBar);
        // The state flips only after both animations start, because the scroll methods read the
        // old value.
        this.onscreen = !onscreen;

    }

    private void scrollDown(View view) {
        if (onscreen) {
            // The playbar moves from its place in the layout. With y 1000 and height 100, it goes
            // to 1100, then back to 1000, even when the last slide has not ended yet.
            PropertyValuesHolder h = PropertyValuesHolder.ofFloat("translationY", view.getHeight());
            ObjectAnimator.ofPropertyValuesHolder(view, h).start();
        } else {
            PropertyValuesHolder h = PropertyValuesHolder.ofFloat("translationY", 0);
            ObjectAnimator.ofPropertyValuesHolder(view, h).start();
        }
    }

    private void scrollUp(View view) {
        if (onscreen) {
            // The top bar goes to absolute positions: -height when hidden, and 0 when shown.
            PropertyValuesHolder h = PropertyValuesHolder.ofFloat("y", 0 - view.getHeight());
            ObjectAnimator.ofPropertyValuesHolder(view, h).start();
        } else {
            PropertyValuesHolder h = PropertyValuesHolder.ofFloat("y", 0);
            ObjectAnimator.ofPropertyValuesHolder(view, h).start();
        }
    }
}
