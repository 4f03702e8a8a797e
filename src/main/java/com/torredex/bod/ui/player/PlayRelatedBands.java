/*
 * When playback ends, replaces the playlist with a hidden announcement clip followed by the
 * featured songs of one similar band, then starts playback. The choice uses a set of played issue
 * numbers kept for the life of this instance. That set gains the finished band and every chosen
 * band, so no band is chosen twice by one instance. When every similar band is already in the set,
 * nothing is queued and playback stays stopped.
 */
package com.torredex.bod.ui.player;

import com.torredex.bod.assets.Band;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Song;
import com.torredex.bod.service.playback.PlaybackEndTask;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.service.playback.SimpleSong;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Upon the playlist ending, PlayRelatedBands looks up the last band's similar
 * bands and plays the featured songs of the first one not yet played.
 */
public class PlayRelatedBands implements PlaybackEndTask {

	/**
	 * Announcement played ahead of the new band's songs. Its title names the band just finished,
	 * it is dated today, and it is hidden from the playlist view.
	 */
	public static class SimilarBandsTritone extends SimpleSong {
		public SimilarBandsTritone(String bandName) {
			super("Loading similar songs for " + bandName, "", BandDate.today());
		}

		@Override
		public SongLocation getSongLocation() {
			return new URLSongLocation(
					"http://media.example/sounds/similar-bands-mode-start_tritone_harmonic_synth.mp3");
		}

		@Override
		public boolean isVisibleInPlaylist() {
			return false;
		}
	}

	/**
	 * Issue numbers of bands that have finished or been chosen, shared by all calls on this
	 * instance.
	 */
	private HashSet<Integer> playedBands;
	private BandRepository bandRepository;

	@Inject
	public PlayRelatedBands(BandRepository bandRepository) {
		this.playedBands = new HashSet<Integer>();
		this.bandRepository = bandRepository;
	}

	@Override
	public void onPlaybackEnded(PlaybackService playbackService, Song lastSongPlayed) {
		Band band = bandRepository.bandForDate(lastSongPlayed.getBandDate());
		// Recording the finished band keeps it from being chosen when it appears among the similar
		// bands of a later band.
		playedBands.add(band.issueNumber());
		Band chosenBand = chooseBand(bandRepository.similarBands(band));
		// With no candidate, the playlist is left as it was and nothing starts.
		if (chosenBand != null) {
			List<Song> chosen = new ArrayList<Song>();
			// The announcement goes first, so it plays before the new band's songs.
			chosen.add(new SimilarBandsTritone(lastSongPlayed.getBandName()));
			chosen.addAll(chosenBand.featuredSongs());
			playbackService.setPlaylist(chosen);
			playbackService.play();
		}
	}

	/**
	 * Takes the first band, in list order, whose issue number has not been played, and records it
	 * immediately. Example: with similar bands numbered 5, 9 and 12 and the played set {5}, band 9
	 * is returned and the set becomes {5, 9}. An empty list, or one where every band is played,
	 * gives null.
	 */
	private Band chooseBand(List<Band> similarBands) {
		Band chosenBand = null;
		for (Band b : similarBands) {
			if (!playedBands.contains(b.issueNumber())) {
				chosenBand = b;
				playedBands.add(b.issueNumber());
				break;
			}
		}
		return chosenBand;
	}
}
