/*
 * Backs the calendar grid with the model. The count, items and ids all come from the model, and
 * each cell is bound again on every getView. The set of downloading positions is changed only
 * inside posts to the main thread and read in getView, so it needs no locking.
 */
package com.torredex.bod.ui.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torredex.bod.calendar.CalendarModel;

import java.util.HashSet;
import java.util.Set;

/**
 * One cell per grid position of the model. Download events, which arrive on the download thread,
 * turn the spinner of their cell on and off on the main thread.
 */
public class CalendarCellImageAdapter extends BaseAdapter implements CalendarModel.AssetListener {

    private final Context context;
    private final CalendarModel model;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Holds the grid positions, not bands, whose cell should show a spinner.
     */
    private final Set<Integer> downloading = new HashSet<Integer>();

    public CalendarCellImageAdapter(Context context, CalendarModel model) {
        this.context = context;
        this.model = model;
        model.setAssetListener(this);
    }

    @Override
    public int getCount() {
        return model.getSize();
    }

    @Override
    public Object getItem(int position) {
        return model.getBandAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The band's index serves as the id of each cell.
        return model.getBandIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CalendarCellView; any other view is replaced.
        CalendarCellView cell = convertView instanceof CalendarCellView
                ? (CalendarCellView) convertView : new CalendarCellView(context);
        cell.bind(model, position, context.getResources().getConfiguration().orientation);
        // Selection and spinner are set in both directions every time, because a recycled cell
        // still shows the state of the position it held before.
        if (position == model.getSelectedPosition()) {
            cell.select();
        } else {
            cell.deselect();
        }
        if (downloading.contains(position)) {
            cell.startSpinner();
        } else {
            cell.stopSpinner();
        }
        return cell;
    }

    @Override
    public void onDownloadStarted(final int position) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                downloading.add(position);
                // Redraws the whole grid, which rebinds every visible cell, for a change to one
                // cell.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadFinished(final int position) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                downloading.remove(position);
                notifyDataSetChanged();
            }
        });
    }
}
