package com.torredex.bod.ui.settings;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.assets.BandDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void forwardingTheDateMakesTheCmsNewestBandToday() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final int realToday = BandDate.today().issueNumber();
        CmsFolder.put(CmsFolder.band(realToday + 3, "Later"));
        CmsFolder.put(CmsFolder.band(realToday + 9, "Latest"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final CheckBoxPreference forwardDate = preference(settings, "pref_key_forward_date");

        forwardDate.setChecked(true);
        AppHost.waitUntil("today is forwarded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BandDate.today().issueNumber() == realToday + 9;
            }
        });
        forwardDate.setChecked(false);

        assertEquals(realToday, BandDate.today().issueNumber());
    }

    private static CheckBoxPreference preference(SettingsActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return (CheckBoxPreference) fragment.findPreference(key);
    }
}
