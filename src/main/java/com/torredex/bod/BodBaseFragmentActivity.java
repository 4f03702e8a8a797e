package com.torredex.bod;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.ui.credits.LockedBandsDialog;
import com.torredex.bod.ui.credits.NoPointsDialog;
import com.torredex.bod.ui.credits.ThankyouDialog;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;
import com.torredex.bod.ui.flipstream.FlipstreamContentModel;
import com.torredex.bod.util.Tracking;

import javax.inject.Inject;

/**
 * Base of every activity: injected when created, it opens bands, asks to unlock locked ones and
 * shares them.
 */
public class BodBaseFragmentActivity extends FragmentActivity {

    @Inject protected BandRepository bandRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BodApplication) getApplication()).inject(this);
    }

    public Tracking getTracker() {
        return Tracking.getInstance(this);
    }

    protected void updateActionBarWithTitle(String title, boolean homeAsUp) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }

    public boolean autoHideControls() {
        return getResources().getBoolean(R.bool.auto_hide_on_flipstream);
    }

    public void gotoFlipstream(int issue) {
        Intent intent = new Intent(this, FlipstreamActivity.class);
        intent.putExtra(FlipstreamContentModel.INTENT_BAND_INDEX, issue);
        startActivity(intent);
    }

    /**
     * A locked band asks to be unlocked first; an unlocked one opens its flipstream.
     */
    public void onBandClicked(BandMemento toShare, BandMemento band, LockedBandsDialog.LockedBandsDialogListener listener) {
        if (bandRepository.isLocked(band.date())) {
            showLockedBandsDialog(listener, band, toShare);
        } else {
            gotoFlipstream(band.issueNumber());
        }
    }

    /**
     * With points left the band can be unlocked with one of them; without, sharing a band unlocks
     * it. When there is no band to share, the locked band itself is shared.
     */
    public void showLockedBandsDialog(LockedBandsDialog.LockedBandsDialogListener listener, BandMemento locked, BandMemento toShare) {
        if (bandRepository.getPoints() > 0) {
            LockedBandsDialog dialog = new LockedBandsDialog();
            dialog.setBand(locked);
            dialog.setListener(listener);
            dialog.show(getSupportFragmentManager(), "locked_bands_dialog");
            getTracker().dialogOpened("locked_bands_dialog");
        } else {
            NoPointsDialog dialog = new NoPointsDialog();
            dialog.setBand(toShare != null ? toShare : locked);
            dialog.setBandToUnlock(locked);
            dialog.setListener(listener);
            dialog.show(getSupportFragmentManager(), "no_points_dialog");
            getTracker().dialogOpened("no_points_dialog");
        }
    }

    /**
     * Opens the share chooser; the share earns the point an unlock costs.
     */
    public void onShareClicked(BandMemento band) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, band.getSharedText());
        startActivity(Intent.createChooser(share, "Share " + band.name()));

        bandRepository.addPoints(1);
        ThankyouDialog dialog = new ThankyouDialog();
        dialog.setPoints(bandRepository.getPoints());
        dialog.show(getSupportFragmentManager(), "thankyou_dialog");
        getTracker().dialogOpened("thankyou_dialog");
    }
}
