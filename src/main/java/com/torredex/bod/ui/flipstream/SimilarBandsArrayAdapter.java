/*
 * List adapter that fills each similar-band row from a BandMemento. Each row gets the band's name
 * and one-liner in set typefaces, a hero-shot thumbnail loaded through the content model, and a
 * lock overlay for locked bands. Rows are inflated from the similar_band_cell layout or reused
 * from convertView.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.Typefaces;

import java.util.List;

public class SimilarBandsArrayAdapter extends ArrayAdapter<BandMemento> {
    private final Context context;
    /**
     * getView reads rows from this list, and setValues replaces it.
     */
    private List<BandMemento> values;
    private FlipstreamContentModel model;

    public SimilarBandsArrayAdapter(Context context, List<BandMemento> values, FlipstreamContentModel model) {
        super(context, R.layout.similar_band_cell, values);
        this.context = context;
        this.values = values;
        this.model = model;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every field below is reset on each call to avoid
        // showing another band's data.
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.similar_band_cell, parent, false);
        }

        assert rowView != null;

        BandMemento band = values.get(position);
        TextView bandName = (TextView) rowView.findViewById(R.id.bandName);
        bandName.setTypeface(Typefaces.medium(getContext()));
        bandName.setText(band.name());
        TextView bandOneLiner = (TextView)rowView.findViewById(R.id.bandOneLiner);
        bandOneLiner.setTypeface(Typefaces.light(getContext()));
        bandOneLiner.setText(band.oneLiner());
        // Portrait and landscape layouts may carry only one of the two image views, so each is
        // loaded only when present.
        ImageView similarBandImage = (ImageView)rowView.findViewById(R.id.bandImage);
        if (similarBandImage != null) {
            model.loadHeroShotThumbnail(similarBandImage, band.issueNumber());
        }
        ImageView similarBandImageLandscape = (ImageView)rowView.findViewById(R.id.bandImageLandscape);
        if (similarBandImageLandscape != null) {
            model.loadHeroShotThumbnailLandscape(similarBandImageLandscape, band.issueNumber());
        }

        View lockOverlay = rowView.findViewById(R.id.lockOverlay);
        if (band.isLocked())
        {
            lockOverlay.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the overlay's space in the row.
            lockOverlay.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    public void setValues(List<BandMemento> values) {
        this.values = values;
    }
}
