/*
 * Base for flipstream pages that share one frame: a background colour, a vertical band name, a
 * page number with a next-page button, an optional side bar and a slot each subclass fills.
 * onCreateView inflates the frame, swaps the subclass layout into the ViewStub and sets up the
 * frame controls. It then calls onContentInflated with the whole frame, and finally pads the
 * content when the activity hides its controls.
 */
package com.torredex.bod.ui.flipstream;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.EditorialText;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.ui.main.PartialTextViewContainer;
import com.torredex.bod.ui.main.VerticalTextView;

/**
 * A Fragment that represents a Flipstream Page.
 *
 * If this is the last page, then this also includes 'next' control.
 */
public abstract class FlipstreamTemplatePage extends FlipstreamPage {

	private static final String TAG = "FlipstreamTemplatePage";

    /**
     * Root of the inflated frame; the page-number and indicator helpers look up their views in it,
     * so they need onCreateView to have run.
     */
    private View template;
    
    private boolean insetForClamshell = true;
    
    private int nextPageIndicatorResourceId;

	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    	View rootView = null;
        if (container == null) {
        	
        } else {
        	template =  inflater.inflate(
                R.layout.flipstream_template, container, false);
        	
        	assert template != null;
        	// getPageColor returns a colour resource, which is loaded here as the background
        	// drawable.
        	template.setBackgroundDrawable(getResources().getDrawable(getPageColor()));
        	
        	ViewStub stub = (ViewStub) template.findViewById(R.id.viewStub);
        	stub.setLayoutResource(getContentResource());

        	View inflatedContent = stub.inflate();

        	VerticalTextView bandName = (VerticalTextView) template.findViewById(R.id.calendarBandName);
        	bandName.setTypeface(Typefaces.light(getActivity()));
        	// The left padding is the base page's topPadding plus 24 pixels.
        	bandName.setPadding(topPadding() + 24, 0, 0, 0);
        	bandName.setText(getModel().getBandName());
        	bandName.setTypeface(Typefaces.light(getActivity()));
        	
        	// The number shown is one less than getPageNumber, so page 5 is shown as 4.
        	fillPageNumber();
        	
        	if (hidePageNumber) {
        		hidePageNumber();
        	} else {
        		showPageNumber();
        	}

        	// We may have an indicator set accidentally before the
        	// activity has been created. We can try that again now.
        	showNextPageIndicator();
        	
        	if (hideSideBar()) {
        		View sideBar = template.findViewById(R.id.side_bar);
        		if (sideBar != null) {
        			sideBar.setVisibility(View.GONE);
        		}
        	}
        	
        	// Subclasses receive the whole frame, not just the stub content, so their lookups can
        	// also reach frame views.
        	onContentInflated(template, savedInstanceState);
        	
        	
        	FlipstreamActivity activity = (FlipstreamActivity) getActivity();
        	// Clamshell padding applies to the stub content only; a subclass can turn it off with
        	// setInsetForClamshell before the view is created.
        	if (insetForClamshell && activity.autoHideControls()) {
        		adjustPadding(inflatedContent);
        	}

        	rootView = template;
        }
        return rootView;
    }

	protected int getPageColor() {
		return R.color.white;
	}
	
	protected boolean hideSideBar() {
		return false;
	}

    private void replacePageIndicator(Drawable indicator) {
 	   ImageView imageview = (ImageView) template.findViewById(R.id.overrideNextPage);
 	   imageview.setImageDrawable(indicator);
 	   imageview.setVisibility(View.VISIBLE);
 	   imageview.setOnClickListener(new View.OnClickListener() {
 		   @Override
 		   public void onClick(View v) {
 			   FlipstreamActivity activity = (FlipstreamActivity) getActivity();
 			   activity.nextPage();
 		   }
 	   });
    }

    /**
     * Only wires the next-page button to move the activity on; the number was filled earlier.
     */
    private void showPageNumber() {
    	Button nextPageButton = (Button) template.findViewById(R.id.nextPageButton);
    	nextPageButton.setOnClickListener(new View.OnClickListener() {
     	   @Override
     	   public void onClick(View v) {
     		   FlipstreamActivity activity = (FlipstreamActivity) getActivity();
     		   activity.nextPage();
     	   }
        });
    }
    
    private void fillPageNumber() {
    	TextView pageNumber = (TextView) template.findViewById(R.id.page_number);
    	pageNumber.setText(Integer.toString(getPageNumber() - 1));
    	pageNumber.setContentDescription("Page " + (getPageNumber() - 1));	
    }
    
    /**
     * Hides the number, button and arrow but keeps their space, while the side bar is removed from
     * the layout.
     */
    private void hidePageNumber() {
    	TextView pageNumber = (TextView) template.findViewById(R.id.page_number);
    	pageNumber.setVisibility(View.INVISIBLE);
    	Button nextPageButton = (Button) template.findViewById(R.id.nextPageButton);
    	nextPageButton.setVisibility(View.INVISIBLE);
    	View arrow = template.findViewById(R.id.arrow);
    	arrow.setVisibility(View.INVISIBLE);
    	View side_bar = template.findViewById(R.id.side_bar);
    	side_bar.setVisibility(View.GONE);
    }

    protected abstract int getContentResource();

	protected abstract void onContentInflated(View mainView, Bundle savedInstanceState);
	
	public void setInsetForClamshell(boolean inset) {
		this.insetForClamshell  = inset;
	}
	
	protected void flowPartialText(View mainView, EditorialText editorialText) {
		int chunkNum = 1;
		PartialTextViewContainer chunk;
		do {
			// Views are found by name, chunk_1, chunk_2 and so on, stopping at the first number
			// with no view, so a layout with chunk_1 and chunk_2 is searched for 1, 2 and 3. All
			// chunks get the same text source.
			int id = getResources().getIdentifier("id/chunk_" + chunkNum, null, getActivity().getPackageName());
			chunk = (PartialTextViewContainer) mainView.findViewById(id);
			if (chunk != null) {
				chunk.setTypeface(Typefaces.light(getActivity()));
				chunk.setTextSource(editorialText);
			}
			chunkNum++;
		} while (chunk != null);
	}

	public void setNextPageIndicator(int indicatorResourceId) {
		nextPageIndicatorResourceId = indicatorResourceId;
		
		showNextPageIndicator();
	}
	
	private void showNextPageIndicator() {
		// Needs an attached activity for resources; without one the id stays stored and
		// onCreateView tries again.
		if (getActivity() != null && nextPageIndicatorResourceId > 0) {
			Drawable indicator = getResources().getDrawable(nextPageIndicatorResourceId);
			replacePageIndicator(indicator);
			// The indicator takes the place of the page-number controls, so those are hidden
			// afterwards.
			hidePageNumber();
		}
	}
}
