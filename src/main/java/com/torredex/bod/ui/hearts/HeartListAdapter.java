/*
 * Supplies one list row per hearted band. Each Heart carries only a band index, so getView looks
 * the band up in the repository and fills a recycled or newly inflated row with the band's name,
 * one-liner, date, thumbnails and lock state. The list starts empty and is replaced as a whole by
 * setHearts; HeartsActivity sets it before attaching the adapter.
 */
package com.torredex.bod.ui.hearts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Heart;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.Typefaces;

import java.util.Collections;
import java.util.List;

public class HeartListAdapter extends BaseAdapter {

	private Context context;
	private BandRepository repo;
	private List<Heart> hearts;
	private ImageLoader imageLoader;

	public HeartListAdapter(Context context, BandRepository repo,
			ImageLoader imageLoader) {
		this.context = context;
		this.repo = repo;
		this.imageLoader = imageLoader;
		// Starts as an empty list rather than null, so getCount returns 0 before setHearts is
		// called.
		this.hearts = Collections.emptyList();
	}

	/**
	 * Keeps the caller's list as given and sends no change notification, so a list set after
	 * attachment is not redrawn by this call.
	 */
	public void setHearts(List<Heart> hearts) {
		this.hearts = hearts;
	}

	public int getCount() {
		return hearts.size();
	}

	public Object getItem(int position) {
		return hearts.get(position);
	}

	/**
	 * Row ids are positions, so they do not follow a band when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Heart heart = hearts.get(position);
		// Only the band index comes from the Heart; the repository supplies the band's display
		// data.
		BandMemento band = repo.bandMementoAtIndex(heart.getBandIndex());

		// A recycled row is reused and a new one is inflated only when none is offered. Every
		// field below is rewritten, so nothing from the row's previous band remains visible.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list view adds the row itself.
			rowView = inflater.inflate(R.layout.heart_band_item, parent, false);
		}

		assert rowView != null;

		// Each view lookup is null-checked, so a row layout without one of these ids just skips
		// that field.
		final TextView bandName = (TextView) rowView.findViewById(R.id.bandName);
		if (bandName != null) {
			bandName.setTypeface(Typefaces.medium(context));
			bandName.setText(band.name());
		}

		final TextView oneLiner = (TextView) rowView.findViewById(R.id.bandOneLiner);
		if (oneLiner != null) {
			oneLiner.setTypeface(Typefaces.light(context));
			oneLiner.setText(band.oneLiner());
		}

		final TextView date = (TextView) rowView.findViewById(R.id.date);
		if (date != null) {
			date.setTypeface(Typefaces.light(context));
			date.setText(band.date().getHumanReadableDate());
		}

		// The two thumbnail views are filled by separate loader calls, both keyed by the band's
		// issue number.
		final ImageView bandImage = (ImageView) rowView.findViewById(R.id.bandImage);
		if (bandImage != null) {
			imageLoader.loadHeroShotThumbnail(bandImage, band.issueNumber());
		}

		final ImageView bandImageLandscape = (ImageView) rowView
				.findViewById(R.id.bandImageLandscape);
		if (bandImageLandscape != null) {
			imageLoader.loadHeroShotThumbnailLandscape(bandImageLandscape, band.issueNumber());
		}

		final View lockOverlay = rowView.findViewById(R.id.lockOverlay);
		if (lockOverlay != null) {
			// Both branches set the visibility, which resets a recycled row. INVISIBLE keeps the
			// overlay's space in the layout.
			if (band.isLocked()) {
				lockOverlay.setVisibility(View.VISIBLE);
			} else {
				lockOverlay.setVisibility(View.INVISIBLE);
			}
		}

		return rowView;
	}
}
