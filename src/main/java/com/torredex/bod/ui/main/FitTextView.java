/*
 * Shrinks the text size until the whole text fits on one line within the view's width, never going
 * above the size the view was created with. A width change, a text change, or a measure pass with
 * text not yet fitted each call refitText. refitText subtracts the padding and binary-searches a
 * size using a scratch copy of the view's paint. lastMeasured holds the text last fitted, so
 * onMeasure skips the work when the text is unchanged.
 */
package com.torredex.bod.ui.main;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class FitTextView extends TextView {

	private static final boolean FIT_TEXT_VIEW_DEBUG = false;

	/**
	 * Scratch paint for trying sizes without changing the view's own paint.
	 */
	private Paint mTestPaint;
	private String lastMeasured;
	/**
	 * Ceiling for every search, captured once; later shrinking does not lower it.
	 */
	private float originalTextSize;

	public FitTextView(Context context) {
		super(context);
		initialize();
	}

	public FitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
		originalTextSize = getTextSize();
	}

	private void refitText(String text, int textWidth) {
		// A zero width (for example, before the first layout) or an empty text leaves the size
		// unchanged.
		if (textWidth <= 0) { return; }
		if ("".equals(text)) { return; }

		int width = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		if (width > 2) {
			setLineSpacing(0, 1.0f);
			// Copies the paint again so that typeface and other changes made since construction
			// are included in the measurement.
			mTestPaint.set(this.getPaint());
			binarySearchSize(text, width);
		}
	}

	private void binarySearchSize(String text, int width) {
		// binary search for the largest text size that fits in the given width
		final float high = originalTextSize;
		final float low = 2f;
		float hiPointer = high;
		float lowPointer = low;
		final float threshold = 3f;
		// Stops once the bracket is within 3 px, so the result may be up to 3 px below the largest
		// size that fits. Example: starting at 40 px with a width that fits 27 px text, 21 fits,
		// 30.5 is too big, 25.75 fits, 28.125 is too big, and the gap of 2.375 ends the search at
		// 25.75.
		while (hiPointer - lowPointer > threshold) {
			final float size = (hiPointer + lowPointer) / 2;
			mTestPaint.setTextSize(size);
			// Measures the whole string as one line; a width reached exactly counts as too big.
			if (mTestPaint.measureText(text) >= width) {
				hiPointer = size; // too big
			} else {
				lowPointer = size; // too small
			}
		}

		// lowPointer is the last size that fit, or 2 px if none did. If the starting size is 5 px
		// or less, the loop never runs and 2 px is used.
		float finalTextSize = lowPointer;
		// Skipping an unchanged size avoids an extra text-size change and relayout.
		if (this.getTextSize() != finalTextSize) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
			setLineSpacing(0, 1.0f);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String text = this.getText().toString();
		// Measures normally first so the measured height is available, then overrides the width
		// only when the text needs refitting.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!lastMeasured.equals(text)) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = this.getMeasuredHeight();
			refitText(text, width);
			// Claims the full width the spec offers and keeps the height that super measured.
			this.setMeasuredDimension(width, height);
			lastMeasured = text;
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before,
			final int after) {
		String finalText = text.toString();
		// getWidth is 0 before the first layout, so refitText returns early and onSizeChanged does
		// the fitting once a width arrives.
		refitText(finalText, this.getWidth());
		lastMeasured = finalText;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		String text = this.getText().toString();
		// Fitting depends only on width, so height-only changes are ignored.
		if (w != oldw) {
			refitText(text, w);
			lastMeasured = text;
		}
	}
}
