/*
 * Builds the page with the band's name, one-liner, landscape hero shot, heart control and a list
 * of similar bands. Tapping a band hands it, with this page as dialog listener, to the activity's
 * onBandClicked. When an unlock is confirmed, the list is reloaded from the model.
 */
package com.torredex.bod.ui.flipstream;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.ui.credits.LockedBandsDialog;

public class FlipstreamFinalPage extends FlipstreamTemplatePage implements LockedBandsDialog.LockedBandsDialogListener {

    private TextView mTitle;
    private SimilarBandsArrayAdapter mAdapter;
    private AbsListView mListView;
    private HeartAdapter adapter;

    @Override
    protected boolean hideSideBar() {
        return true;
    }

    @Override
    protected void onContentInflated(View contentView, Bundle savedInstanceState) {

        // The title and other text views and the landscape image may be absent from the inflated
        // layout, so each is null-checked. The similar bands list is not checked and has to be
        // present.
        mTitle = (TextView)contentView.findViewById(R.id.title);
        
        if (mTitle != null) {
        	mTitle.setTypeface(Typefaces.light(getActivity()));
        }


        adapter = new HeartAdapter(getActivity(), contentView, getModel());
        adapter.supportHeart();
        
        TextView bandName = (TextView)contentView.findViewById(R.id.bandName);
        if (bandName != null) {
        	bandName.setTypeface(Typefaces.medium(getActivity()));
        	bandName.setText(getModel().getBandName());
        }
        
        TextView oneLiner = (TextView)contentView.findViewById(R.id.calendar_one_liner);
        if (oneLiner != null) {
        	oneLiner.setTypeface(Typefaces.medium(getActivity()));
        	oneLiner.setText(getModel().getOneLiner());
        }

        TextView readingAbout = (TextView) contentView.findViewById(R.id.readingAbout);
        if (readingAbout != null) {
        	readingAbout.setTypeface(Typefaces.smallTitle(getActivity()));
        }

        ImageView bandImageLandscape = (ImageView)contentView.findViewById(R.id.bandImageLandscape);

        if (bandImageLandscape != null) {
        	// Asks the model for the landscape variant of the selected hero shot.
        	getModel().loadSelectedHeroShot(bandImageLandscape, Configuration.ORIENTATION_LANDSCAPE);
        }
        
        mListView = (AbsListView)contentView.findViewById(R.id.similarBandsList);
        
        mAdapter = new SimilarBandsArrayAdapter(getActivity(), getModel().getSimilarBands(), getModel());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                BandMemento band = (BandMemento)mListView.getItemAtPosition(position);
                FlipstreamActivity activity = ((FlipstreamActivity) getActivity());
                // Passes this page as the LockedBandsDialogListener, so onUnlockClicked below can
                // refresh the list.
                activity.onBandClicked(getModel().getBand(), band, FlipstreamFinalPage.this);

            }
        });
    }
    
    @Override
    protected boolean shouldInsetBottom() {
        return false;
    }

    @Override
    public void onUnlockClicked(DialogFragment dialog) {
        // Reloads the similar bands so an unlocked band shows its new state, then redraws the
        // visible rows.
        mAdapter.setValues(getModel().getSimilarBands());
        mListView.invalidateViews();
    }

    @Override
    public void onCancel(DialogFragment dialog) {

    }

    @Override
    public void updateHeart() {
        adapter.update();
    }

    @Override
	protected int getContentResource() {
		return R.layout.flipstream_final_page;
	}
}
