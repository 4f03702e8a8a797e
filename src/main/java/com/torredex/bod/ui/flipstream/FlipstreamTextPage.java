package com.torredex.bod.ui.flipstream;

import android.os.Bundle;
import android.view.View;

import com.torredex.bod.R;

/**
 * A Fragment that represents a Page of the Flipstream that just includes a text wrapped
 * around a heart icon 
 *
 * In the Now Playing flipstream, the quotes by, or about, the band and the editorial text
 * can be spread across multiple pages, with the text wrapped through, and around, the heart
 * button.
 */
public class FlipstreamTextPage extends FlipstreamTemplatePage {
	
    /**
     * All of this page's content comes from chunk_N views filled from the editorial text.
     */
    @Override
    protected void onContentInflated(View mainView, Bundle savedInstanceState) {

    	flowPartialText(mainView, getModel().getEditorialText());
    }

	@Override
	protected int getContentResource() {
		return R.layout.flipstream_text_page;
	}
}
