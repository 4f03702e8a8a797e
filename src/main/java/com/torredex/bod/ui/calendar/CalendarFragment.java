/*
 * Shows a calendar grid of bands, one cell per day, with the selected band's title, one-liner,
 * lock state and hero image above it, and wires that screen to a playbar and an optional
 * now-playing bar. CalendarModel holds the selected position and all band data. Touches and clicks
 * on the grid change that position through onSwipeCell, and updateUI then redraws the header views
 * from the model. Opening a cell either loads it from the network or passes it to the hosting
 * CalendarActivity to unlock. Work such as the flutter animation or the unlock dialog is queued in
 * resumeTasks and run on onResume or doFlutter.
 */
package com.torredex.bod.ui.calendar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.BodBaseFragment;
import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.calendar.CalendarModel;
import com.torredex.bod.ui.credits.LockedBandsDialog;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;
import com.torredex.bod.ui.flipstream.FlipstreamContentModel;
import com.torredex.bod.ui.main.EditorialTextView;
import com.torredex.bod.ui.player.NowPlayingBar;
import com.torredex.bod.ui.player.PlaybarFragment;

import java.util.ArrayList;

import javax.inject.Inject;

public class CalendarFragment extends BodBaseFragment
		implements NowPlayingBar.NowPlayingBarListener {

	private static final String TAG = "Calendar";
	
	private CalendarCellImageAdapter calCellAdapter;

	// Key under which the position of the selected cell is saved.
	private static final String SELECTED_CELL = "selectedCell";

	private PlaybarFragment playbarFragment;

	private ImageView backgroundImage;
	private View backgroundImageOverlay;

	private TextView oneLinerView;

	private View artistTitleBar;

	/**
	 * Time in milliseconds of the last selection change. A click on the already-selected cell
	 * opens it only when more than 500 ms have passed since then; -1 means nothing has been
	 * selected yet.
	 */
	private long lastSelectedTime = -1;

	@Inject CalendarModel calendarModel;

	private NowPlayingBar nowPlayingBar;

	private TextView titleView;

	private View view;

	private ImageView lock;
	
	private GridView calendarGridView;
	
	/**
	 * Runnables queued by scheduleFlutter and scheduleUnlockDialog, drained in the order they were
	 * added by performResumeTasks.
	 */
	private ArrayList<Runnable> resumeTasks = new ArrayList<Runnable>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_calendar, container,
				false);

		titleView = (TextView) view
				.findViewById(R.id.calendarBandName);
		Typeface nameFace = Typefaces.medium(getActivity());
		titleView.setTypeface(nameFace);

		lock = (ImageView) view.findViewById(R.id.lock);
		// The lock icon and the title bar both open the currently selected cell.
		lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenCell();
			}
		});
		
		artistTitleBar = view.findViewById(R.id.artist_title_bar);
		artistTitleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenCell();
			}
		});

		initializeCalendarGrid(view);

		initializeOneLiner(view);

		return view;
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshes the model's assets, then drops any running grid animation and redraws every
    	// cell before the header is refreshed from the model.
    	calendarModel.loadRequiredAssets();
    	calendarGridView.clearAnimation();
    	calendarGridView.invalidateViews();
    	updateUI(false);
   	
    	// Queued tasks run last, once the views above are up to date.
    	performResumeTasks();
    	Log.i(TAG, String.format("Calendar: onResume %d %d", getView().getWidth(), getView().getHeight()));
    }

    /**
     * Removes and runs each queued task in turn. While the fragment has no activity nothing runs,
     * and the tasks stay queued for a later call.
     */
    void performResumeTasks() {
        if (getActivity() != null) {
            while (resumeTasks.size() > 0) {
                Runnable task = resumeTasks.remove(0);
                task.run();
            }
        }
    }

	@Override
    public void onStart() {
    	super.onStart();
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the selected position is saved; the header is rebuilt from the model by updateUI.
		outState.putInt(SELECTED_CELL, calendarModel.getSelectedPosition());
		super.onSaveInstanceState(outState);
	}
	
	private void initializeCalendarGrid(View view) {
		calendarGridView = (GridView) view
				.findViewById(R.id.calendarGrid);

		backgroundImage = (ImageView) view
				.findViewById(R.id.calendarBackgroundImage);
		backgroundImageOverlay = view
				.findViewById(R.id.calendarBackgroundImageOverlay);

		calCellAdapter = new CalendarCellImageAdapter(getActivity(),
				calendarModel);
		calendarGridView.setAdapter(calCellAdapter);
		// Turns sliding a finger over the grid into live selection: each cell under the finger is
		// selected through onSwipeCell, and lifting the finger loads that cell's songs into the
		// playbar.
		calendarGridView.setOnTouchListener(new View.OnTouchListener() {
			
			// Action of the previously handled event, used to skip repeats of the same action on
			// the already-selected cell.
			public int lastAction;

			// Touch listeners run before onItemClickListeners
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pointToPosition gives -1 outside any cell, and onSwipeCell ignores negative
				// positions.
				int position = calendarGridView.pointToPosition(
						(int) event.getX(), (int) event.getY());
				
				// Repeated moves over the selected cell are dropped, but ACTION_UP always gets
				// through so that songs load on release.
				if (position == calendarModel.getSelectedPosition() && lastAction == event.getAction()) {
					if (event.getAction() != MotionEvent.ACTION_UP) {
						return false;
					}
				}
				lastAction = event.getAction();
				
				CalendarCellView view = (CalendarCellView) calendarGridView
						.getChildAt(position);
				if (lastAction == MotionEvent.ACTION_UP) {
					onSelectCell(position);
				} else {
					onSwipeCell(calendarGridView, view, position, false);
				}
				// Returning false lets the grid keep handling the event, so onItemClick still
				// fires after a tap.
				return false;
			}

		});
		// A tap arrives here with wasClicked true. The preceding ACTION_DOWN has already selected
		// the cell and set lastSelectedTime, so a first tap only selects it, and a later tap more
		// than 500 ms on opens it.
		calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSwipeCell(parent, (CalendarCellView) view, position, true);
			}
		});
	}

	private void onSelectCell(int position) {
		updateSongsForPlaybarFragment(position);
	}

	/**
	 * Moves the selection to position, deselecting the old cell and selecting the new one. A click
	 * on the cell that is already selected opens it instead, with a spinner shown for 500 ms.
	 * getChildAt may return null, and in that case only the model changes.
	 */
	private void onSwipeCell(AdapterView<?> parent, CalendarCellView view,
			int position, boolean wasClicked) {
		if (position < 0)
			return;
		if (calendarModel.getSelectedPosition() != position) {
			if (calendarModel.getSelectedPosition() >= 0
					&& calendarModel.getSelectedPosition() != position) {
				CalendarCellView oldCell = (CalendarCellView) parent
						.getChildAt(calendarModel.getSelectedPosition());
				if (oldCell != null) {
					oldCell.deselect();
				}
			}
			calendarModel.setSelectedPosition(position);
			// updateUI reads the new selection from the model, so setSelectedPosition must come
			// first.
			updateUI(wasClicked);

			CalendarCellView cell = (CalendarCellView) parent
					.getChildAt(calendarModel.getSelectedPosition());
			if (cell != null) {
				cell.select();
			}
			lastSelectedTime = System.currentTimeMillis();
		} else if (wasClicked
				&& (System.currentTimeMillis() - lastSelectedTime) > 500
				&& calendarModel.isOpenable(position)) {
			startCellSpinner(position);
			onOpenCell();
			stopCellSpinner(position, 500);
		}
	}
	
	/**
	 * Acts on the model's selected position, not on the cell that was touched.
	 */
	private void onOpenCell() {
		int position = calendarModel.getSelectedPosition();
		if (!calendarModel.isLoaded(position)) {
			calendarModel.loadFromNetwork(position);
		} else {
			unlockBand(position);
		}
	}
	
	/**
	 * Hands the band to the hosting CalendarActivity, with today's band as the one to share. After
	 * an unlock the header is redrawn, so the lock icon and the sharing state update.
	 */
	private void unlockBand(int position) {
		CalendarActivity activity = (CalendarActivity) getActivity();
		BandMemento bandToUnlock = calendarModel.getBandAtPosition(position);
		BandMemento bandToShare = calendarModel.getTodaysBand();
		activity.onBandClicked(bandToShare, bandToUnlock, new LockedBandsDialog.LockedBandsDialogListener() {
			
			@Override
			public void onUnlockClicked(DialogFragment dialog) {
				updateUI(false);
			}

			@Override
			public void onCancel(DialogFragment dialog) {
			}
		});
	}

	protected boolean autoHideControls() {
		return getResources().getBoolean(R.bool.auto_hide_on_flipstream);
	}

	private void initializeOneLiner(View view) {
		oneLinerView = (TextView) view
				.findViewById(R.id.calendar_one_liner);
		Typeface lineFace = Typefaces.light(getActivity());
		oneLinerView.setTypeface(lineFace);

		// Both bars are looked up as fragments in the activity's layout. The now-playing bar may
		// be absent, so its uses in this listener check for null.
		nowPlayingBar = (NowPlayingBar) 
				getFragmentManager().findFragmentById(R.id.nowPlayingBar);

		if (nowPlayingBar != null) {
			nowPlayingBar.setListener(this);
			if (autoHideControls()) {
				nowPlayingBar.hide();
			}
		}

		playbarFragment = (PlaybarFragment) getFragmentManager()
				.findFragmentById(R.id.playbar_fragment);

		playbarFragment
				.setListener(new PlaybarFragment.PlaybarListener() {
					@Override
					public void onStartPlaying() {
						onOpenCell();
					}

					@Override
					public void onShareClicked() {
						CalendarActivity activity = (CalendarActivity) getActivity();
						// Sharing is offered only for a selected position above zero.
						if (calendarModel.getSelectedPosition() > 0) {
							activity.onShareClicked(calendarModel
									.getBandAtPosition(calendarModel
											.getSelectedPosition()));
						}
					}

					@Override
					public void onPlaybarClicked() {
					}

					@Override
					public void onUpdateNowPlaying(String bandName,
							String trackName, int bandIndex, int progress) {
						if (nowPlayingBar != null) {
							nowPlayingBar.setSongName(trackName);
							nowPlayingBar.setBandName(bandName);
							nowPlayingBar.setBandIndex(bandIndex);
							nowPlayingBar.setProgress(progress);
							nowPlayingBar.showFlipstreamIcon(false);
							// The flipstream icon shows only while the playing band is the one
							// selected in the calendar. For example, a selected band index of 12
							// shows it for playing bandIndex 12 and hides it for 11.
							if (calendarModel.getBandIndex(calendarModel.getSelectedPosition())
									== bandIndex) {
								nowPlayingBar.showFlipstreamIcon(true);
							}
							nowPlayingBar.showOpenPlaylistIcon(false);
							nowPlayingBar.setHeart(calendarModel.isHearted(bandIndex));
						}
					}

					@Override
					public void showNowPlayingBar() {
						if (nowPlayingBar != null)
							nowPlayingBar.show();
					}

					@Override
					public void hideNowPlayingBar() {
						if (nowPlayingBar != null) {
							if (autoHideControls()) {
								nowPlayingBar.hide();
							}
						}
					}
				});

	}

	/**
	 * The future-band check runs after the lock check: a future band is never shared, and a past
	 * one only when it is not locked.
	 */
	void updateUI(boolean wasClicked) {
		int position = calendarModel.getSelectedPosition();
		titleView.setText(calendarModel.getName(position));
		
		if (calendarModel.isLocked(position)) {
			lock.setVisibility(View.VISIBLE);
			playbarFragment.setSharingEnabled(false);
		} else {
			lock.setVisibility(View.GONE);
			playbarFragment.setSharingEnabled(true);
		}
		
		// Force a fixed text size on the editorial one-liner.
		if (oneLinerView instanceof EditorialTextView) {
			oneLinerView.setTextSize(48.0f);
		}
		oneLinerView.setText(calendarModel.getOneLiner(position));

		if (calendarModel.isFutureBand(position)) {
			backgroundImageOverlay.setVisibility(View.VISIBLE);
			playbarFragment.setSharingEnabled(false);
		} else {
			backgroundImageOverlay.setVisibility(View.INVISIBLE);
			playbarFragment.setSharingEnabled(!calendarModel.isLocked(position));
		}
		
		calendarModel.loadHeroShot(backgroundImage, position, wasClicked, getOrientation());
	}
	
	private void updateSongsForPlaybarFragment(int position) {
		playbarFragment.updateSongList(calendarModel
				.getSongsForPosition(position));
	}

	/**
	 * Posting with zero delay runs the spinner start on the cell's UI thread after the current
	 * event finishes.
	 */
	public void startCellSpinner(int position) {
		CalendarCellView 
		cell = (CalendarCellView) calendarGridView
				.getChildAt(position);
		if (cell != null) {
			Runnable startCellSpinner = new Runnable() {
				@Override
				public void run() {
					cell.startSpinner();
				}
			};
			cell.postDelayed(startCellSpinner, 0);
		}
	}

	/**
	 * After delay ms the spinner stops. If the same cell is still selected, the header is then
	 * redrawn with wasClicked true; a selection that moved in the meantime is left alone.
	 */
	public void stopCellSpinner(final int position, int delay) {
		final CalendarCellView cell = (CalendarCellView) calendarGridView
				.getChildAt(position);
		if (cell != null) {
			Runnable stopSpinner = new Runnable() {
				@Override
				public void run() {
					cell.stopSpinner();
					if (calendarModel.getSelectedPosition() == position) {
						updateUI(true);
					}
				}
			};
			cell.postDelayed(stopSpinner, delay);
		}
	}

	public void showToday() {
		calendarModel.showDate(BandDate.today());
		updateUI(false);
	}
	
	/**
	 * Queues an animation that steps the selection from seven cells before the current one up to
	 * it, one cell every 100 ms, and then loads the target's songs. For example, target 10 swipes
	 * positions 3 through 10 (eight steps, about 800 ms) and then calls onSelectCell(10). With a
	 * target below 7, the early negative positions are ignored by onSwipeCell.
	 */
	public void scheduleFlutter() {
		resumeTasks.add(new Runnable() {
			public void run() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					// These fields keep the target and the current step across posts, so the same
					// instance can repost itself with this.
					int targetPosition = calendarModel.getSelectedPosition();
					
					int position = targetPosition - 7;
					public void run() {
						onSwipeCell(calendarGridView, null, position, false);
						// The post-increment compares the position just swiped, so the target
						// itself is swiped before the loop ends.
						if (position++ < targetPosition) {
							handler.postDelayed(this, 100);
						} else {
							onSelectCell(targetPosition);
							Log.i(TAG, "Flutter complete.");
						}
					}
				}, 100);
			}
		});
	}

	/**
	 * Queues a check that opens the unlock flow only if the selected band is still locked when the
	 * task runs.
	 */
	public void scheduleUnlockDialog() {
		resumeTasks.add(new Runnable() {
			public void run() {
				if (calendarModel.isLocked(calendarModel.getSelectedPosition())) {
					unlockBand(calendarModel.getSelectedPosition());
				}
			}
		});
	}

	@Override
	public void onGotoFlipstream(int bandIndex) {
		BodBaseFragmentActivity activity = (BodBaseFragmentActivity) getActivity();
		final BandMemento bandToView = calendarModel.getBandMemento(bandIndex);
		BandMemento bandToShare = calendarModel.getSelectedBand();
		activity.onBandClicked(bandToShare, bandToView, new LockedBandsDialog.LockedBandsDialogListener() {
			
			@Override
			public void onUnlockClicked(DialogFragment dialog) {
				// The band index extra carries the band's issue number.
				Intent openFlipstream = new Intent(getActivity(), FlipstreamActivity.class);
				openFlipstream.putExtra(FlipstreamContentModel.INTENT_BAND_INDEX, bandToView.issueNumber());
				startActivity(openFlipstream);
			}
			
			@Override
			public void onCancel(DialogFragment dialog) {
			}
		});
	}

	@Override
	public void onGotoPlaylist(int bandIndex) {
	}

	@Override
	public void clickHeart(int bandIndex) {
		// The bar shows the heart state returned by toggleHeart.
		nowPlayingBar.setHeart(calendarModel.toggleHeart(bandIndex));
	}

	/**
	 * Runs the flutter at once instead of waiting for onResume, provided the fragment is attached;
	 * otherwise it stays queued.
	 */
	public void doFlutter() {
		scheduleFlutter();
		performResumeTasks();
	}		
}
