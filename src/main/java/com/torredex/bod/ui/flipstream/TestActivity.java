/*
 * Activity that only displays the flipstream first-page layout, with no data bound to it.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.os.Bundle;

import com.torredex.bod.R;

public class TestActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipstream_first_page);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
