/*
 * An adapter over a list of songs. getView reuses or inflates a playlist_item row and rebinds
 * everything on it: the names in two typefaces, the lock and a click listener on the buy button.
 * Each tap on that button builds a new popup menu anchored to the button and has EMusicBuyAdapter
 * fill it for the row's song before showing it.
 */
package com.torredex.bod.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Song;
import com.torredex.bod.assets.Typefaces;

import java.util.List;

/**
 * Playlist rows: the song and its band, a lock on locked songs, and a buy button whose menu
 * EMusicBuyAdapter fills.
 */
public class PlaylistViewAdapter extends ArrayAdapter<Song> {

    public PlaylistViewAdapter(Context context, List<Song> songs) {
        super(context, R.layout.playlist_item, songs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows keep the state of their last song, so every view below is set for both
        // cases.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.playlist_item, parent, false);
        }
        // Final so the click listener below captures this position's song.
        final Song song = getItem(position);

        TextView songName = (TextView) row.findViewById(R.id.songName);
        songName.setTypeface(Typefaces.medium(getContext()));
        songName.setText(song.getSongName());

        TextView bandName = (TextView) row.findViewById(R.id.bandName);
        bandName.setTypeface(Typefaces.light(getContext()));
        bandName.setText(song.getBandName());

        // GONE rather than INVISIBLE gives the lock's space back to the row on unlocked songs.
        row.findViewById(R.id.lock).setVisibility(song.isLocked() ? View.VISIBLE : View.GONE);

        // Replacing the listener on each bind keeps a recycled row's button from buying the song
        // it showed before.
        row.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh menu and a fresh EMusicBuyAdapter per tap, so nothing from an earlier
                // song carries over.
                PopupMenu menu = new PopupMenu(getContext(), view);
                new EMusicBuyAdapter(getContext()).addTo(menu, song);
                menu.show();
            }
        });
        return row;
    }
}
