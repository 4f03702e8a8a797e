/*
 * Shows one of the model's quotes, chosen by index, with a hanging indent after the opening
 * quotation mark. Below it come the attribution and source, then further editorial text. The
 * static specification decides when a quote page may appear in the sequence and gives each new
 * page its quote index. The index is kept across recreation through saved state.
 */
package com.torredex.bod.ui.flipstream;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.EditorialText;
import com.torredex.bod.assets.Quote;
import com.torredex.bod.assets.Typefaces;

/**
 * A Fragment that represents a Page of the Flipstream that is a quote.
 *
 * In the Now Playing flipstream, can optionally have interspersed pages containing
 * quotes by, or about, the band.
 */
public class FlipstreamQuotePage extends FlipstreamTemplatePage {
	
	private static final String ARG_QUOTE_INDEX = "quoteIndex";
	
	private int quoteIndex;
	
	private TextView quoteView;
	
	
    @Override
	protected void onContentInflated(View mainView, Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		quoteIndex = savedInstanceState.getInt(ARG_QUOTE_INDEX);
    	} else {
    		// A missing argument falls back to the first quote.
    		quoteIndex = getArguments().getInt(ARG_QUOTE_INDEX, 0);
    	}
		Quote quote = getModel().getQuote(quoteIndex);
		
		EditorialText editorialText = getModel().getEditorialText();
		
		quoteView = (TextView) mainView.findViewById(R.id.quote);
		quoteView.setTypeface(Typefaces.medium(getActivity()));
		SpannableStringBuilder quoteString = new SpannableStringBuilder();
		quoteString.append(Html.fromHtml("&ldquo;" + quote.body() + "&rdquo;"));
		float width = quoteView.getPaint().measureText(Html.fromHtml("&ldquo;").toString());
		// The first line starts at the margin and later lines are indented by the width of the
		// opening mark; if that mark measures 11.6 pixels, wrapped lines start 12 pixels in, under
		// the first letter.
		LeadingMarginSpan.Standard indented = new LeadingMarginSpan.Standard(0, Math.round(width));
		quoteString.setSpan(indented, 0, quoteString.length(), Spanned.SPAN_POINT_MARK_MASK);
		quoteView.setText(quoteString);

		Spanned source = Html.fromHtml(quote.attribution() + " <b>" + quote.source() + "</b>");
		TextView quoteSourceView = (TextView) mainView.findViewById(R.id.source);
		quoteSourceView.setTypeface(Typefaces.light(getActivity()));
		quoteSourceView.setText(source);

		flowPartialText(mainView, editorialText);
    }

	@Override
	protected int getContentResource() {
		return R.layout.flipstream_quote_page;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(ARG_QUOTE_INDEX, quoteIndex);
		super.onSaveInstanceState(outState);
	}

	public static PageSpecification specification() {
		return new PageSpecification(FlipstreamQuotePage.class.getName()) {
			
			@Override
			protected void addRequiredArgs(Bundle args,
					FlipstreamContentModel model, Pages pages) {
				// With one quote page counted this gives index 0, with two it gives index 1.
				args.putInt(ARG_QUOTE_INDEX, pages.count(this) - 1);
			}
			
			@Override
			public boolean canDisplay(FlipstreamContentModel dataModel, Pages pages) {
				int quoteCount = pages.count(this);
				int pagesSince = pages.pagesSince(this);
				// Needs an unused quote, remaining editorial text, and either no earlier quote
				// page or more than two pages since the last one; pagesSince 2 is refused, 3 is
				// allowed.
				return dataModel.getQuoteCount() > quoteCount && (pagesSince == -1 || pagesSince > 2) && dataModel.getEditorialText().hasMoreText();
			}

		};
	}

}
