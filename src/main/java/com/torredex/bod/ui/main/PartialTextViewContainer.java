/*
 * Shows as much of a longer text as fits in the view's height and returns how many characters were
 * used. Line breaks are computed with the view's own paint. When a text source is set and the view
 * is empty, a size change fills the view from that source and passes the shown count to the
 * source's chompEditorialText. Text is frozen so that it survives a save and restore of instance
 * state.
 */
package com.torredex.bod.ui.main;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torredex.bod.assets.EditorialText;

public class PartialTextViewContainer extends TextView {

	@SuppressWarnings("unused")
	private static final String TAG = "PartialTextViewContainer";

	/**
	 * Source to pull text from; while it is null, size changes do not fill the view.
	 */
	private EditorialText editorialText;

	public PartialTextViewContainer(final Context context) {
		this(context, null);
		setFreezesText(true);
	}

	public PartialTextViewContainer(final Context context, final AttributeSet attributeSet) {
		this(context, attributeSet, 0);
		setFreezesText(true);
	}

	public PartialTextViewContainer(final Context context, final AttributeSet attributeSet,
			final int defStyle) {
		super(context, attributeSet, defStyle);
		setFreezesText(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fills only while the view is empty, so a view that already holds its slice is not
		// refilled on later size changes.
		if ((getText() == null || getText().length() == 0) && editorialText != null) {
			int charactersShown = partialSetText(editorialText.getEditorialText(), w, h);
			editorialText.chompEditorialText(charactersShown);
		}
	}

	/**
	 * Add as much as you can of originalText to the text container. Then return
	 * the number of characters that were added to the text container.
	 */
	public int partialSetText(final CharSequence originalText, int width, int height) {
		final TextPaint textPaint = getPaint();
		// Breaks the whole text into lines at the given width, so getLineEnd gives the end offset
		// of each line.
		StaticLayout textBlock = new StaticLayout(originalText, textPaint, width,
				Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
		int start = 0;
		int end = 0;
		for (int i = 0; end < originalText.length(); i++) {
			final int lineHeight = getLineHeight();
			int linesHeight = (i + 1) * lineHeight;
			if (linesHeight > height) {
				break;
			} else {
				end = textBlock.getLineEnd(i);
			}
			start = end;
		}
		// start is the end of the last whole line that fit, so the cut always falls on a line
		// boundary.
		final CharSequence partialText = originalText.subSequence(0, start);
		setText(partialText);
		return start;
	}

	public void setTextSource(EditorialText editorialText) {
		this.editorialText = editorialText;
		// Clearing the text lets the next onSizeChanged fill the view from the new source.
		setText("");
	}
}
