/*
 * A shared base that gives fragments their injected fields and a quick way to read the current
 * screen orientation.
 */
package com.torredex.bod;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: injected when created.
 */
public class BodBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the fragment is attached, so getActivity() is set when injectFragment
        // uses it.
        BodApplication.injectFragment(this);
    }

    protected int getOrientation() {
        return getResources().getConfiguration().orientation;
    }
}
