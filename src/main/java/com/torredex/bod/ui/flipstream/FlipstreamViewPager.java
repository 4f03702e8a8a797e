/*
 * A ViewPager that watches every touch for single taps without consuming them, so swiping between
 * pages still works. init must be called with the bottom bar before taps have any effect.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The flipstream's pager. When the activity hides its controls, a tap on a page slides the action
 * bar and the bottom bar away, and the next tap brings them back.
 */
public class FlipstreamViewPager extends ViewPager {

    /**
     * Stays null when controls are not auto-hidden or no action bar view is found, which turns tap
     * handling off.
     */
    private GestureDetector tapDetector;

    public FlipstreamViewPager(Context context) {
        super(context);
    }

    public FlipstreamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View bottomBar) {
        FlipstreamActivity activity = (FlipstreamActivity) getContext();
        View actionBar = actionBarView(activity);
        if (activity.autoHideControls() && actionBar != null) {
            final Clamshell clamshell = new Clamshell(bottomBar, actionBar);
            tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    clamshell.toggle();
                    // The return value does not reach the pager, because dispatchTouchEvent
                    // ignores the detector's result.
                    return false;
                }
            });
        }
    }

    private static View actionBarView(Activity activity) {
        // Looks up the platform's own id for the action bar container by name. getIdentifier
        // returns 0 when no such id exists.
        int id = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        return id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (tapDetector != null) {
            // Every event goes to the detector before normal dispatch, so the pager still receives
            // every touch.
            tapDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
