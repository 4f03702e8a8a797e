/*
 * Shows the current point total and an unlock button whose label carries the band's name.
 * Confirming calls the repository's unlockBand, refreshes the count and dismisses. The band
 * survives recreation only as its issue number under the "band" key, which onCreate turns back
 * into a memento with bandMementoAtIndex, so issue numbers and repository indexes must agree. Both
 * buttons send a tracking event before anything else.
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
import com.torredex.bod.R;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.util.Tracking;

import javax.inject.Inject;

/**
 * Dialog asking whether to spend points to unlock a band. setBand and setListener must both be
 * called before the view is created. When the dialog is created again, the band is read back from
 * the repository and no listener is told.
 */
public class LockedBandsDialog extends DialogFragment {

    /**
     * Filled by BodApplication.injectFragment in onCreate, which runs before the restore below,
     * onCreateView and the click handlers that read it.
     */
    @Inject BandRepository repo;

    /**
     * Stays null unless setListener is called, so both click handlers check it before use.
     */
    LockedBandsDialogListener mListener = null;

    /**
     * Must be non-null when onCreateView and onSaveInstanceState run, since both call methods on
     * it.
     */
    private BandMemento band;

    public void setListener(LockedBandsDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.BodDialog);
        // Injection must come before the restore, which reads repo.
        BodApplication.injectFragment(this);
        if (savedInstanceState != null) {
            band = repo.bandMementoAtIndex(savedInstanceState.getInt("band"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the issue number goes into the bundle, not the memento itself.
        outState.putInt("band", band.issueNumber());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.credits_unlock_band_dialog, container, false);

        assert view != null;
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setTypeface(Typefaces.smallTitle(getActivity()));
        TextView summaryText = (TextView) view.findViewById(R.id.summaryText);
        summaryText.setTypeface(Typefaces.light(getActivity()));
        final TextView unlockButton = (TextView) view.findViewById(R.id.unlockButton);
        unlockButton.setTypeface(Typefaces.light(getActivity()));
        final TextView pointCountText = (TextView) view.findViewById(R.id.pointCountText);
        pointCountText.setTypeface(Typefaces.medium(getActivity()));

        // Read once here; it is shown again only after an unlock.
        pointCountText.setText(String.valueOf(repo.getPoints()));

        // Swaps the BAND_NAME placeholder in the layout's button text for the band's name; text
        // without the placeholder is left as it is.
        CharSequence text = TextUtils.replace(unlockButton.getText(), new String[]{"BAND_NAME"}, new String[]{band.name()});
        unlockButton.setText(text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance(getActivity()).buttonPressed("cancel_dialog");
                if (mListener != null) {
                    // Here the listener hears about it before dismiss; the unlock path dismisses
                    // first.
                    mListener.onCancel(LockedBandsDialog.this);
                }
                dismiss();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracking.getInstance(getActivity()).buttonPressed("unlock_band");

                // Unlock runs before the count is read again, so the new text shows the
                // repository's total after unlocking.
                repo.unlockBand(band);
                pointCountText.setText(String.valueOf(repo.getPoints()));
                dismiss();

                if (mListener != null) {
                    // Runs after dismiss, so the listener sees the repository already updated.
                    mListener.onUnlockClicked(LockedBandsDialog.this);
                }

            }
        });

        return view;
    }

    public void setBand(BandMemento band) {
        this.band = band;
    }

    /**
     * Also used by NoPointsDialog, which reports a share as onUnlockClicked.
     */
    public interface LockedBandsDialogListener {
        void onUnlockClicked(DialogFragment dialog);
        void onCancel(DialogFragment dialog);
    }
}
