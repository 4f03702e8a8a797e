/*
 * Offers sharing as a way to unlock when points run short. The dialog shows the point total and
 * puts band's name into the share button label. A tap on share calls unlockBand for bandToUnlock
 * and then hands band to the hosting activity's onShareClicked. Both bands are saved as issue
 * numbers under their own keys and looked up again in onCreate. It reuses LockedBandsDialog's
 * listener interface: close reports onCancel and share reports onUnlockClicked.
 */
package com.torredex.bod.ui.credits;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torredex.bod.BodApplication;
import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.util.Tracking;

import javax.inject.Inject;

/**
 * Dialog shown when there are too few points. Sharing `band` unlocks `bandToUnlock`. The two are
 * set separately and need not be the same band. setBand, setBandToUnlock and setListener must all
 * be called before the view is created. When the dialog is created again, both bands are read back
 * from the repository and no listener is told.
 */
public class NoPointsDialog extends DialogFragment {

    /**
     * Injected in onCreate before the restore reads it.
     */
    @Inject BandRepository bandRepository;
    private BandMemento band;
    /**
     * May stay null; both click handlers check for null.
     */
    private LockedBandsDialog.LockedBandsDialogListener mListener;
    private BandMemento bandToUnlock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BodDialog);
        // Must come before the restore, which reads bandRepository.
        BodApplication.injectFragment(this);
        if (savedInstanceState != null) {
            band = bandRepository.bandMementoAtIndex(savedInstanceState.getInt("band"));
            bandToUnlock = bandRepository.bandMementoAtIndex(savedInstanceState.getInt("bandToUnlock"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both bands must be non-null here, or saving throws; their issue numbers have to be the
        // indexes bandMementoAtIndex expects.
        outState.putInt("band", band.issueNumber());
        outState.putInt("bandToUnlock", bandToUnlock.issueNumber());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credits_no_points_dialog, container, false);
        assert view != null;
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setTypeface(Typefaces.smallTitle(getActivity()));
        TextView summaryText = (TextView) view.findViewById(R.id.summaryText);
        summaryText.setTypeface(Typefaces.light(getActivity()));

        TextView shareButton = (TextView) view.findViewById(R.id.shareButton);
        shareButton.setTypeface(Typefaces.light(getActivity()));
        // The BAND_NAME placeholder in the layout text becomes the name of band, not of
        // bandToUnlock.
        CharSequence text = TextUtils.replace(shareButton.getText(), new String[]{"BAND_NAME"}, new String[]{band.name()});
        shareButton.setText(text);

        TextView pointCountText = (TextView) view.findViewById(R.id.pointCountText);
        pointCountText.setTypeface(Typefaces.medium(getActivity()));
        // Read once when the view is built and not refreshed after a share.
        pointCountText.setText(String.valueOf(bandRepository.getPoints()));

        // This text only gets a typeface; it has no click handler here.
        TextView findInTheArchiveText = (TextView) view.findViewById(R.id.findInArchiveText);
        findInTheArchiveText.setTypeface(Typefaces.light(getActivity()));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance(getActivity()).buttonPressed("cancel_dialog");
                // Unlike LockedBandsDialog, dismiss runs before the listener is told.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(NoPointsDialog.this);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance(getActivity()).buttonPressed("share_band");
                dismiss();
                // The unlock happens before sharing starts and does not depend on how the share
                // turns out.
                bandRepository.unlockBand(bandToUnlock);
                // The cast throws ClassCastException if the host is any other kind of activity.
                BodBaseFragmentActivity activity = (BodBaseFragmentActivity)getActivity();
                activity.onShareClicked(band);
                if (mListener != null) {
                    // A share counts as an unlock for the listener.
                    mListener.onUnlockClicked(NoPointsDialog.this);
                }
            }
        });

        return view;
    }

    public void setBand(BandMemento band) {
        this.band = band;
    }

    public void setListener(LockedBandsDialog.LockedBandsDialogListener listener) {
        this.mListener = listener;
    }

    public void setBandToUnlock(BandMemento bandToUnlock) {
        this.bandToUnlock = bandToUnlock;
    }
}
