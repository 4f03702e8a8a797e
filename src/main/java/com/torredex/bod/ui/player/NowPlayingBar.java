/*
 * Fragment for a compact player bar showing the current song, band and progress, with buttons for
 * the flipstream, the heart and the playlist. Each tap is forwarded to a NowPlayingBarListener
 * together with the band index last given to setBandIndex; without a listener, taps are ignored.
 * The host pushes state in through setters and visibility toggles. These touch views found in
 * onCreateView, so the view must exist first; only hide and show check for that.
 */
package com.torredex.bod.ui.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;

public class NowPlayingBar extends Fragment {

	/**
	 * Callbacks receive the band index stored on the bar, not one read from the views.
	 */
	public interface NowPlayingBarListener {

		void onGotoFlipstream(int bandIndex);

		void onGotoPlaylist(int bandIndex);

		void clickHeart(int bandIndex);
	}

	private View view;

	private TextView songName;
	private TextView bandName;
	private ProgressBar progressBar;
	private ImageView flipstreamButton;
	private ImageButton heartButton;

	private NowPlayingBarListener listener;
	private ImageView playlistButton;

	/**
	 * Stays 0 until setBandIndex is called, so earlier taps report band 0.
	 */
	private int bandIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached to the container here; the fragment manager adds the view.
		view = inflater.inflate(R.layout.now_playing_bar, container, false);
		// Views are looked up and given their initial text and listeners only if inflation
		// returned a view.
		if (view != null) {
			songName = (TextView) view.findViewById(R.id.nowPlayingSongName);
			songName.setTypeface(Typefaces.light(getActivity()));
			songName.setText("No song is playing");

			bandName = (TextView) view.findViewById(R.id.nowPlayingBandName);
			bandName.setTypeface(Typefaces.light(getActivity()));
			bandName.setText("");

			progressBar = (ProgressBar) view.findViewById(R.id.nowPlayingProgress);
			progressBar.setProgress(0);

			flipstreamButton = (ImageView) view.findViewById(R.id.flipstreamButton);
			flipstreamButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToFlipstream();
				}
			});

			heartButton = (ImageButton) view.findViewById(R.id.heart);
			heartButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickHeart();
				}
			});

			playlistButton = (ImageView) view.findViewById(R.id.playlistButton);
			playlistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToPlaylist();
				}
			});

			// Tapping the bar outside its buttons also opens the playlist.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToPlaylist();
				}
			});
		}
		return view;
	}

	private void clickHeart() {
		if (listener != null) {
			listener.clickHeart(bandIndex);
		}
	}

	private void goToFlipstream() {
		if (listener != null) {
			listener.onGotoFlipstream(bandIndex);
		}
	}

	private void goToPlaylist() {
		if (listener != null) {
			listener.onGotoPlaylist(bandIndex);
		}
	}

	/**
	 * Does nothing before onCreateView; GONE also removes the bar's space from the layout.
	 */
	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void updateSong() {
	}

	/**
	 * Requires onCreateView to have run, since songName is null until then; the other setters
	 * share this requirement.
	 */
	public void setSongName(String trackName) {
		songName.setText(trackName);
	}

	public void setBandName(String bandName) {
		this.bandName.setText(bandName);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setListener(NowPlayingBarListener listener) {
		this.listener = listener;
	}

	public void setBandIndex(int bandIndex) {
		this.bandIndex = bandIndex;
	}

	/**
	 * GONE lets neighboring views take the button's space, unlike the playlist button below.
	 */
	public void showFlipstreamIcon(boolean shouldShow) {
		if (shouldShow) {
			flipstreamButton.setVisibility(View.VISIBLE);
		} else {
			flipstreamButton.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Shows the close image while the playlist is open; onPlaylistClosed restores the open image.
	 */
	public void onPlaylistOpen() {
		playlistButton.setImageDrawable(getResources().getDrawable(R.drawable.music_player_close_playlist));
	}

	public void onPlaylistClosed() {
		playlistButton.setImageDrawable(getResources().getDrawable(R.drawable.music_player_open_playlist));
	}

	public void showOpenPlaylistIcon(boolean shouldShow) {
		//uses invisible instead of gone so it doesn't move the screen's layout
		if (shouldShow) {
			playlistButton.setVisibility(View.VISIBLE);
		} else {
			playlistButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Red when hearted, white otherwise.
	 */
	public void setHeart(boolean heartIsFilled) {
		if (heartIsFilled) {
			heartButton.setImageDrawable(getResources().getDrawable(R.drawable.heart_red_flipstream));
		} else {
			heartButton.setImageDrawable(getResources().getDrawable(R.drawable.heart_white_flipstream));
		}
	}

	/**
	 * Changes for other bands are ignored, so a heart toggled elsewhere updates the bar only when
	 * it concerns the band the bar shows.
	 */
	public void updateHeart(int changedBandIndex, boolean isHearted) {
		if (this.bandIndex == changedBandIndex) {
			setHeart(isHearted);
		}
	}
	
	
}
