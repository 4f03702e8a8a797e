/*
 * Shows a compact player bar with play/pause, forward and optional share buttons, and binds to
 * PlaybackService while its view exists. The binding arrives asynchronously, so a playlist given
 * to updateSongList before connection is held in pendingPlaylist and pushed once
 * onServiceConnected runs. Between onResume and onPause it listens for the service's playbar
 * broadcast. Each received broadcast drives updatePlayer, which sets the button icon and progress
 * indicator, and updateNowPlayingBar, which forwards track details to the PlaybarListener; a
 * sticky broadcast found at registration goes through updatePlayer only. The progress indicator is
 * a small state machine over ProgressIndicator, so repeated updates in the same state do not
 * restart its animation.
 */
package com.torredex.bod.ui.player;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.Song;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.util.Tracking;

import java.util.List;

public class PlaybarFragment extends Fragment implements NowPlayingBar.NowPlayingBarListener {
	private static final String TAG = "PlaybarFragment";
	
	/**
	 * Taken from the inflated view in onCreateView and used for binding, unbinding and receiver
	 * registration, so those calls depend on onCreateView having run first.
	 */
	private Context context;
	private Button playButton, forwardButton;
	private ImageView progressIndicator;
	/**
	 * Holds the pulsing alpha animation of the indeterminate state; every other indicator state
	 * ends it before changing the image.
	 */
	private ObjectAnimator progressIndicatorAnimator;
	/**
	 * Null until the service connection is established and again after a disconnect; each click
	 * handler checks it, so taps made before binding do nothing.
	 */
	private PlaybackService mSongPlayer;
	private Intent playbackServiceIntent;
	private Button shareButton;
	/**
	 * Playlist received before the service was bound; it is applied and cleared in
	 * onServiceConnected.
	 */
	private List<Song> pendingPlaylist;
	private PlaybarListener listener;
	
	/**
	 * registered tracks whether broadcastReceiverPlaybar is currently registered, so resume, pause
	 * and destroy never register it twice or unregister it when absent.
	 */
	private boolean registered, hideOnPlaybackStopped = true;

	/*
	 * Connection to the PlaybackService
	 */
	protected ServiceConnection playBackServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is the service's local binder, so the service object can be called
			// directly in this process.
			PlaybackService.PlaybackServiceBinder binder = (PlaybackService.PlaybackServiceBinder) service;
			mSongPlayer = binder.getService();
			// The queued playlist is applied and then dropped, so a later reconnect does not apply
			// it again.
			if (pendingPlaylist != null) {
				mSongPlayer.setPlaylist(pendingPlaylist);
				pendingPlaylist = null;
			}

		}
		public void onServiceDisconnected(ComponentName className) {
			// With the reference cleared, the click handlers ignore taps and updateSongList goes
			// back to queueing.
			mSongPlayer = null;
		}
	};
	
	/*
	 * Click listeners
	 */

	/**
	 * Handle clicks on the play button
	 */
	View.OnClickListener playButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSongPlayer != null) {
				Log.i(TAG, "Play/Pause was clicked");
				playButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// The state is read before toggling, so onStartPlaying fires only when going from
				// not playing to playing, never when pausing.
				boolean wasPlaying = mSongPlayer.isPlaying();
				mSongPlayer.togglePlayPause();
				if (listener != null && !wasPlaying) {
					listener.onStartPlaying();
				}
				Tracking.getInstance(getActivity()).buttonPressed("play");
			}
		}
	};
	
	/**
	 * Handle clicks on the forward button
	 */
	View.OnClickListener forwardButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSongPlayer != null) {
				Log.i(TAG, "Forward was clicked");
				playButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				mSongPlayer.forward();
				// The pause icon and pulsing indicator are shown right away, before the service
				// reports back; the next broadcast corrects them if needed.
				showPauseButton();
				showProgressIndeterminate();
				Tracking.getInstance(getActivity()).buttonPressed("forward");
			}
		}
	};
	
	/**
	 * When set to false, the container is not asked to hide the now-playing bar after playback
	 * fully stops.
	 */
	public void setHideOnPlaybackStopped(boolean hideOnPlaybackStopped) {
		this.hideOnPlaybackStopped = hideOnPlaybackStopped;
	}

	/**
	 * Basic lifecycle methods
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_playbar, container, false);
		
		playButton = (Button) v.findViewById(R.id.play_button);
		playButton.setOnClickListener(playButtonHandler);
		playButton.setHapticFeedbackEnabled(true);
        forwardButton = (Button) v.findViewById(R.id.forward_button);
        forwardButton.setOnClickListener(forwardButtonHandler);
        forwardButton.setHapticFeedbackEnabled(true);
        progressIndicator = (ImageView) v.findViewById(R.id.progress_indicator);
        // Runs before any broadcast arrives, so the indicator starts hidden (alpha 0) and the
        // state leaves UNDEFINED.
        showProgressIdle();
		
		context = v.getContext();
		
		// A tap on the bar's root view is routed to onPlayerClicked, which informs the listener.
		v.setOnClickListener(new View.OnClickListener() {
		      @Override
              public void onClick(View view) {
                onPlayerClicked();
		      }
        });
		
		// Setup connection to playback service
        playbackServiceIntent = new Intent(context, PlaybackService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy, not when the view is destroyed.
        context.bindService(playbackServiceIntent, playBackServiceConnection, Context.BIND_AUTO_CREATE);
        
        shareButton = (Button) v.findViewById(R.id.share_button);
    		// The share button may be absent from the layout; then no handler is set and
    		// setSharingEnabled has no effect.
    		if (shareButton != null) {
    			shareButton.setOnClickListener(new View.OnClickListener() {
    			    public void onClick(View v) {
    		            if (listener != null) {
    		                Tracking.getInstance(getActivity()).buttonPressed("share");
    		                listener.onShareClicked();
    		            }
    			    }
    			});
        }
        
	    return v;
	}
	
	private void onPlayerClicked() {
        if (listener != null) {
            Tracking.getInstance(getActivity()).buttonPressed("player");
            listener.onPlaybarClicked();
        }
	}
	
	/**
	 * Reached from onGotoPlaylist; it raises the same onPlaybarClicked callback as a bar tap but
	 * is tracked under its own label.
	 */
	private void showPlaylist() {
        if (listener != null) {
            Tracking.getInstance(getActivity()).buttonPressed("show_playlist");
            listener.onPlaybarClicked();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the bindService call made in onCreateView.
		context.unbindService(playBackServiceConnection);
		// Unregisters only if onPause has not already done so.
		if (registered) {
			context.unregisterReceiver(broadcastReceiverPlaybar);
			registered = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!registered) {
			//register a receiver, to receive messages from the player
	        Intent stickyReceiverResponse = context.registerReceiver(broadcastReceiverPlaybar,
	                new IntentFilter(PlaybackService.BROADCAST_PLAYBAR));
	        //if there's a sticky intent available, use it.
            if (stickyReceiverResponse != null) {
            	// Using the sticky broadcast shows the current playback state right after resume
            	// instead of waiting for the next update; only the button and indicator are
            	// refreshed here, not the listener's track details.
            	updatePlayer(stickyReceiverResponse);
            }
            registered = true;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (registered) {
            context.unregisterReceiver(broadcastReceiverPlaybar);
            registered = false;
		}
	}
	
	/**
	 * Public methods
	 */
	
	public void updateSongList(List<Song> songList) {
		if (mSongPlayer != null) {
			mSongPlayer.setPlaylist(songList);
		} else {
			pendingPlaylist =  songList;
		}
	}
	
	 /*
     * 
     *  INTERNAL METHODS
     */
	
	enum ProgressIndicator {
		UNDEFINED,
		INDETERMINATE,
		IDLE,
		PLAYING,
		INTERRUPTED
	}
	/**
	 * Starts as UNDEFINED so the first call to any show method always applies its image and alpha.
	 */
	private ProgressIndicator state = ProgressIndicator.UNDEFINED;
	
/*
 * Update the playbar
 */
	private void updatePlayer(Intent intent) {
		// Missing extras default to not playing, not paused and progress 0.
		boolean isPlaying = intent.getBooleanExtra(PlaybackService.INTENT_PLAYING_STATE, false);
		boolean isPaused = intent.getBooleanExtra(PlaybackService.INTENT_IS_PAUSED, false);
		int currentSongProgress = intent.getIntExtra(PlaybackService.INTENT_PROGRESS, 0);
		
		// Progress 0 is treated as loading and gives the pulsing indicator; any other value gives
		// the solid playing image. Example: playing true with progress 0 yields a pause icon and a
		// pulsing indicator.
		if (currentSongProgress == 0) {
			showProgressIndeterminate();
		} else {
			showProgressPlaying();
		}
		
		if (isPlaying) {
			showPauseButton();
            if (listener != null) {
                listener.showNowPlayingBar();
            }
		} else {
			// When not playing, this overrides the progress choice above and hides the indicator.
			showProgressIdle();
			showPlayButton();
            // The bar is hidden only on a full stop: a paused state keeps it visible, and so does
            // hideOnPlaybackStopped being false.
            if (!isPaused && hideOnPlaybackStopped && listener != null) {
                listener.hideNowPlayingBar();
            }
		}
	}
	
	private void showPlayButton() {
	    playButton.setBackgroundResource(R.drawable.music_player_play_btn);
	}
	
	private void showPauseButton() {
        playButton.setBackgroundResource(R.drawable.music_player_pause_btn);
	}
	
	private void showProgressIdle() {
		// Each show method acts only on a state change, so a stream of broadcasts in one state
		// does not reload the image or restart the pulse.
		if (state != ProgressIndicator.IDLE) {
			if (progressIndicatorAnimator != null) {
				// The pulse is ended first, since a running animator would keep overwriting the
				// alpha set next.
				progressIndicatorAnimator.end();
			}
			progressIndicator.setImageResource(R.drawable.playing_progress_indicator_indeterminate);
			progressIndicator.setAlpha(0f);
			state = ProgressIndicator.IDLE;
		}
	}

	private void showProgressPlaying() {
		if (state != ProgressIndicator.PLAYING) {
			if (progressIndicatorAnimator != null) {
				progressIndicatorAnimator.end();
			}
			progressIndicator.setImageResource(R.drawable.playing_progress_indicator_playing);
			progressIndicator.setAlpha(1f);
			state = ProgressIndicator.PLAYING;
		}
	}

	private void showProgressIndeterminate() {
		if (state != ProgressIndicator.INDETERMINATE) {
			if (progressIndicatorAnimator != null) {
				progressIndicatorAnimator.end();
			}
			progressIndicator.setImageResource(R.drawable.playing_progress_indicator_indeterminate);
			progressIndicator.setAlpha(0.5f);
	
			// Over each 2000 ms run, CycleInterpolator(1) maps time to one sine cycle, so alpha
			// goes 0.5 to 1, back to 0.5, down to 0 and back to 0.5, repeating without end.
			progressIndicatorAnimator = ObjectAnimator.ofFloat(progressIndicator, "alpha", 0.5f, 1f);
			progressIndicatorAnimator.setDuration(2000);
			progressIndicatorAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			progressIndicatorAnimator.setRepeatMode(ObjectAnimator.RESTART);
			progressIndicatorAnimator.setInterpolator(new CycleInterpolator(1f));
			progressIndicatorAnimator.start();
			
			state = ProgressIndicator.INDETERMINATE;
		}
	}
	
	/*
	 * Broadcast receivers
	 */
	
	/** 
	 * Update bar if playback state changes
	 */
	private BroadcastReceiver broadcastReceiverPlaybar = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changeBandInformationBar(intent);
		}
	};
	
	
	
	/**
	 * Listener to notify container of band and song information
	 */
	private void changeBandInformationBar(Intent intent) {
		// The bar's own controls are updated before the listener receives the track details.
		updatePlayer(intent);
		updateNowPlayingBar(intent);
	}

	/*
	 * Notify the listener of the currently playing band and song
	 */

	private void updateNowPlayingBar(Intent intent) {
        if (listener != null) {
            // Band index defaults to 1 and progress to 0 when the broadcast lacks them.
            String currentTrackName = intent.getStringExtra(PlaybackService.INTENT_TRACK_NAME);
            String currentBandName = intent.getStringExtra(PlaybackService.INTENT_BAND_NAME);
            int currentBandIndex = intent.getIntExtra(PlaybackService.INTENT_BAND_INDEX, 1);
            int currentSongProgress = intent.getIntExtra(PlaybackService.INTENT_PROGRESS, 0);
            listener.onUpdateNowPlaying(currentBandName, currentTrackName, currentBandIndex, currentSongProgress);
        }
	}

	/*
	 * Interface
	 */
	public interface PlaybarListener {
		void onUpdateNowPlaying(String bandName, String trackName, int bandIndex, int progress); //Updated song start playing 
        void onPlaybarClicked();
        void onShareClicked();
        /**
         * Raised by the play handler only when playback starts from a not-playing state.
         */
        void onStartPlaying();
        void showNowPlayingBar();
        void hideNowPlayingBar();
	}

	public void setListener(PlaybarListener listener) {
		this.listener = listener;
	}

    @Override
    public void onGotoFlipstream(int bandIndex) {
        // Navigation works only when hosted by BodBaseFragmentActivity; in any other host the
        // request is ignored.
        if (getActivity() instanceof BodBaseFragmentActivity) {
            BodBaseFragmentActivity activity = ((BodBaseFragmentActivity)getActivity());
            activity.gotoFlipstream(bandIndex);
        }
    }

    @Override
    public void onGotoPlaylist(int bandIndex) {
        // The band index is not passed on; showPlaylist always raises onPlaybarClicked.
        showPlaylist();
    }
    
    @Override
    public void clickHeart(int bandIndex) {
    }
    
    public void setSharingEnabled(boolean enabled) {
    		if (shareButton != null) {
    			if (enabled) {
    				shareButton.setVisibility(View.VISIBLE);
    			} else {
    				// INVISIBLE keeps the button's space in the layout, so the other controls do
    				// not shift.
    				shareButton.setVisibility(View.INVISIBLE);
    			}
    		}
    }
}
