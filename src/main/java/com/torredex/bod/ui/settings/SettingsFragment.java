package com.torredex.bod.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.torredex.bod.R;

/**
 * The check boxes of the settings screen, stored in the default shared preferences.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
