/*
 * Builds a page outside the shared template, showing a cropped band image and the band name, both
 * taken from the model. With no container, nothing is inflated and null is returned.
 */
package com.torredex.bod.ui.flipstream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;

public class FlipstreamInvisiblePage extends FlipstreamPage {
	
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	View rootView = null;
        if (container == null) {
        	
        } else {
        	rootView =  inflater.inflate(
                R.layout.flipstream_invisible_page, container, false);

        	// Load the band image
        	ImageView bandImage = (ImageView) rootView.findViewById(R.id.bandImage);
        	if (bandImage != null) {
        		bandImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        		// The current screen orientation is passed so the model can choose which hero shot
        		// to load.
        		getModel().loadSelectedHeroShot(bandImage, getResources().getConfiguration().orientation);
        	}

        	// And the band name
	        TextView bandName = (TextView) rootView.findViewById(R.id.bandName);
	        if (bandName != null) {
	        	bandName.setTypeface(Typefaces.medium(getActivity()));
	        	bandName.setText(getModel().getBandName());
	        	// The band name is padded by the base page helper, as template pages do for their
	        	// content.
	        	adjustPadding(bandName);
	        }
	        
        }
        return rootView;
    }
    

}
