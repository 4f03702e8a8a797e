/*
 * A layered frame for one calendar day. In a FrameLayout, views added later draw on top, so the
 * order thumbnail, veil, lock, day number, spinner sets the stacking. bind sets all of the day's
 * state from the model, select and deselect swap the foreground drawable, and the adapter turns
 * the spinner on and off. onMeasure forces the cell to be square, whatever size the grid offers.
 */
package com.torredex.bod.ui.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.calendar.CalendarModel;
import com.torredex.bod.ui.util.ViewAspectRatioMeasurer;

/**
 * One square day of the calendar: the band's thumbnail under its day number, a veil for days
 * without a band yet, a lock for locked bands and a spinner while the band downloads.
 */
public class CalendarCellView extends FrameLayout {

    /**
     * A ratio of 1.0 means width equals height; onMeasure turns the measurer's result into exact
     * sizes.
     */
    private final ViewAspectRatioMeasurer measurer = new ViewAspectRatioMeasurer(1.0);
    private final ImageView thumbnail;
    private final View veil;
    private final ImageView lock;
    private final TextView day;
    private final ProgressBar spinner;

    public CalendarCellView(Context context) {
        super(context);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setBackgroundResource(R.drawable.cal_back_thumbnail);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        veil = new View(context);
        veil.setBackgroundResource(R.color.calendar_future_veil);
        addView(veil, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lock = new ImageView(context);
        lock.setImageResource(R.drawable.lock);
        // Pinned to the top right corner at its own size.
        addView(lock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        day = new TextView(context);
        day.setTypeface(Typefaces.medium(context));
        day.setTextColor(getResources().getColor(R.color.white));
        // The padding is in raw pixels, not density-independent units, so it appears narrower on
        // denser screens.
        day.setPadding(4, 0, 4, 0);
        addView(day, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        // Hidden until the adapter reports a download for this cell.
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the day at this position of the model; a thumbnail is asked for only for days with a
     * band.
     */
    void bind(CalendarModel model, int position, int orientation) {
        day.setText(model.getDay(position));
        boolean future = model.isFutureBand(position);
        veil.setVisibility(future ? VISIBLE : INVISIBLE);
        // Future days show only the veil; the lock is checked only for days that already have a
        // band.
        lock.setVisibility(!future && model.isLocked(position) ? VISIBLE : GONE);
        // Cleared first because a recycled cell still holds the previous day's image. Future days
        // then stay blank.
        thumbnail.setImageDrawable(null);
        if (!future) {
            model.loadLowResolutionHeroShot(thumbnail, position, false, orientation);
        }
    }

    public void select() {
        // A FrameLayout draws its foreground over all its children, so the highlight covers the
        // thumbnail and the overlays.
        setForeground(getResources().getDrawable(R.drawable.calendar_cell_selected));
    }

    public void deselect() {
        setForeground(null);
    }

    public void startSpinner() {
        spinner.setVisibility(VISIBLE);
    }

    public void stopSpinner() {
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs make every child lay out against the square size the measurer chose.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measurer.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measurer.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
