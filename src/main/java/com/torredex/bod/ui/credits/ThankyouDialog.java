/*
 * Shows a point total given by the caller, with a close button and a done button that both just
 * dismiss. The total is stored as an int under the "points" key and read back in onCreate. Nothing
 * here asks a repository, so the number shown is the value passed to setPoints, not a live total.
 */
package com.torredex.bod.ui.credits;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torredex.bod.BodApplication;
import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;

/**
 * Confirmation dialog showing a point total. Call setPoints before the view is created, otherwise
 * it shows 0; the total is kept when the dialog is created again.
 */
public class ThankyouDialog extends DialogFragment {

    /**
     * Defaults to 0 until setPoints is called or a saved state restores it.
     */
    private int points;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.BodDialog);
        BodApplication.injectFragment(this);
        if (savedInstanceState != null) {
            // Only a recreated dialog restores the total; a fresh one keeps whatever setPoints
            // set.
            points = savedInstanceState.getInt("points");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("points", points);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.credits_thankyou_dialog, container, false);

        assert view != null;
        final ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setTypeface(Typefaces.smallTitle(getActivity()));
        final TextView doneButton = (TextView) view.findViewById(R.id.doneButton);
        doneButton.setTypeface(Typefaces.light(getActivity()));

        TextView pointCountText = (TextView) view.findViewById(R.id.pointCountText);
        pointCountText.setTypeface(Typefaces.medium(getActivity()));
        // Set once when the view is built; calling setPoints after that does not change the text.
        pointCountText.setText(String.valueOf(points));


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Disabled so more taps on this button do nothing while the dialog closes.
                closeButton.setEnabled(false);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Same as the close button: later taps are ignored.
                doneButton.setEnabled(false);
            }
        });

        return view;
    }

    /**
     * Must be called before onCreateView for the value to appear.
     */
    public void setPoints(int points) {
        this.points = points;
    }
}
