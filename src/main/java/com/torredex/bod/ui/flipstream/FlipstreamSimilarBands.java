/*
 * Shows the model's similar bands in a list on a dark page that opts out of the bottom inset.
 * Tapping a band passes the current band, the chosen entry and this page to the activity. This
 * page is also a locked-bands dialog listener: when unlock is chosen it reloads the list values
 * from the model and redraws the rows. Cancel leaves the list as it is.
 */
package com.torredex.bod.ui.flipstream;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * A Fragment that represents a Page of the Flipstream that is a list of band
 * titles.
 */
public class FlipstreamSimilarBands extends FlipstreamTemplatePage implements LockedBandsDialog.LockedBandsDialogListener {

	@Override
	public void onUnlockClicked(DialogFragment dialog) {
		mAdapter.setValues(getModel().getSimilarBands());
		// invalidateViews makes the list redraw the rows already on screen with the new values.
		mListView.invalidateViews();
	}

	@Override
	public void onCancel(DialogFragment dialog) {
	}

	private SimilarBandsArrayAdapter mAdapter;
	private AbsListView mListView;
	private TextView mTitle;

	@Override
	protected void onContentInflated(View mainView, Bundle savedInstanceState) {
		mTitle = (TextView) mainView.findViewById(R.id.title);
		mTitle.setTypeface(Typefaces.light(getActivity()));

		mListView = (AbsListView) mainView.findViewById(R.id.similarBandsList);

		mAdapter = new SimilarBandsArrayAdapter(getActivity(),
				getModel().getSimilarBands(),getModel());

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BandMemento bandMemento = (BandMemento) mListView.getItemAtPosition(position);

				FlipstreamActivity activity = (FlipstreamActivity) getActivity();
				// Passes this page, which implements the locked-bands dialog listener, along with
				// both bands.
				activity.onBandClicked(getModel().getBand(), bandMemento, FlipstreamSimilarBands.this);

			}
		});
		
		// Tile the header pattern horizontally.
		ImageView headerView = (ImageView) mainView.findViewById(R.id.headerView);
		// As on the first page, the header view is optional and only a bitmap drawable is tiled
		// across.
		if (headerView != null) {
			Drawable drawable = getResources().getDrawable(R.drawable.top_pattern_dark);
			if (drawable instanceof BitmapDrawable) {
		        ((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
		    }
			headerView.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected int getContentResource() {
		return R.layout.flipstream_similar_bands;
	}
	
	@Override
	protected boolean shouldInsetBottom() {
		// Returning false opts this page out of the bottom inset.
		return false;
	}
	
	@Override
	protected int getPageColor() {
		return R.color.bod_nearly_black;
	}

}
