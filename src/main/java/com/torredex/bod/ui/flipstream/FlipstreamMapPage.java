/*
 * Fills the map page with the model's location, a map image that the model loads into the
 * placeholder, and the next run of editorial text.
 */
package com.torredex.bod.ui.flipstream;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;

public class FlipstreamMapPage extends FlipstreamTemplatePage {

	@Override
	protected void onContentInflated(View mainView, Bundle savedInstanceState) {
		TextView location = (TextView) mainView.findViewById(R.id.location);
		location.setTypeface(Typefaces.smallTitle(mainView.getContext()));
		location.setText(getModel().getLocation());
		TextView origin = (TextView) mainView.findViewById(R.id.origin);
		// Only the typeface of the origin view is set here; its text comes from the layout.
		origin.setTypeface(Typefaces.smallTitle(mainView.getContext()));
		

		ImageView map = (ImageView) mainView.findViewById(R.id.map_placeholder);
		getModel().loadMap(map);
		flowPartialText(mainView,getModel().getEditorialText());
	}
	
	@Override
	protected int getContentResource() {
		return R.layout.flipstream_map_page;
	}

}
