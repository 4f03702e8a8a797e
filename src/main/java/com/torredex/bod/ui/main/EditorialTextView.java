/*
 * After each layout the view measures its text with a copy of its paint at the view's inner width
 * and steps the size down until the text fits the inner height or reaches the floor, then applies
 * the result in pixels. Measuring on a copy leaves the drawing paint alone until the final size is
 * set.
 */
package com.torredex.bod.ui.main;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The calendar's one-liner: set large, then made smaller in steps of 2px until every line of it
 * fits the view's height.
 */
public class EditorialTextView extends TextView {

    /**
     * Pixels. The loop stops once the size is no longer above 12, so an odd start can end below
     * it: 13 too tall steps to 11 and stops.
     */
    private static final float MIN_TEXT_SIZE = 12f;
    private static final float STEP = 2f;

    public EditorialTextView(Context context) {
        super(context);
    }

    public EditorialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the view has a size there is nothing to fit against.
        if (width <= 0 || height <= 0) {
            return;
        }
        float size = getTextSize();
        TextPaint paint = new TextPaint(getPaint());
        // Starts from the current size, so the text only ever shrinks; a later layout with more
        // room does not enlarge it.
        while (size > MIN_TEXT_SIZE && heightOfText(paint, size, width) > height) {
            size -= STEP;
        }
        // Setting the size lays the view out again; the next pass starts at the new size, finds it
        // fits, and leaves it, which ends the cycle.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int heightOfText(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        // Same spacing and font padding as the view, so the measured height matches the height the
        // view will draw.
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getHeight();
    }
}
