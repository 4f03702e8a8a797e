package com.torredex.bod;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's part of Up navigation, which Robolectric leaves out: the parent is started with the
 * Up intent and the activity finishes.
 */
@Implements(NavUtils.class)
public class ShadowNavUtils {

    @Implementation
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.startActivity(upIntent);
        activity.finish();
    }
}
