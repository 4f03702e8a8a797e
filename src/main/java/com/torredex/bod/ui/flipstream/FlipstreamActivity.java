/*
 * Shows one band as a horizontally paged stream whose pages come from FlipstreamPagerAdapter over
 * the injected model, with a now-playing bar and a playlist panel that slides up from the bottom.
 * onCreate takes the band index from saved state or the launching intent and gives it to the model
 * before the pager is built. onResume binds PlaybackService and registers two broadcast receivers.
 * When the binding connects, updateSongs copies the service's list into the songs field and the
 * list adapter, and findSongIndex searches that field by name. onPause unregisters the receivers
 * and onDestroy unbinds.
 */
package com.torredex.bod.ui.flipstream;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.Band;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Song;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.service.playback.PlaybackService;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.credits.LockedBandsDialog;
import com.torredex.bod.ui.player.NowPlayingBar;
import com.torredex.bod.ui.player.PlaybarFragment;
import com.torredex.bod.ui.player.PlaylistViewAdapter;

import java.util.List;

import javax.inject.Inject;

public class FlipstreamActivity extends BodBaseFragmentActivity implements NowPlayingBar.NowPlayingBarListener, HeartAdapter.SupportsHeart {

    private static final String TAG = "FlipstreamActivity";
    private List<Song> songs;
    private ListView listView;
    private View mBottomBar;


    /**
     * Pins the page leaving to the left and darkens it while the next page slides over it. For a
     * page at pos -0.25 that is 1080 px wide, the translation is 270 px, which cancels the pager's
     * own quarter-page shift left, and the black veil gets alpha 0.25. Pages past pos 1 are left
     * untouched.
     */
    private class FlipstreamTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float pos) {
            int pageWidth = view.getWidth();

            // Resets the translation so a page that was pinned returns to its normal place once it
            // is a full page or more off screen.
            if (pos <= -1) { // [-Infinity,-1]
                view.setTranslationX(0F);
            } else if (pos <= 0) { // (-1,0]
                view.setTranslationX(pageWidth * -pos);

                View veil = view.findViewById(R.id.veil);
                if (veil != null) {
                    veil.setVisibility(View.VISIBLE);
                    veil.setBackgroundColor(getResources().getColor(R.color.black));

                    float alpha = Math.abs(pos);
                    veil.setAlpha(alpha);
                }

            } else if (pos <= 1) { // (0,1]

                View veil = view.findViewById(R.id.veil);
                if (veil != null) {
                    veil.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Stores the bound service in mSongPlayer and fills the playlist as soon as the binding
     * arrives, then clears the field on disconnect. Code that checks mSongPlayer for null treats
     * that case as no service.
     */
    protected ServiceConnection playBackServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackService.PlaybackServiceBinder playbackServiceBinder = (PlaybackService.PlaybackServiceBinder)service;
            mSongPlayer = playbackServiceBinder.getService();
            updateSongs();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mSongPlayer = null;
        }
    };

    /**
     * Does nothing until the service is bound. It then replaces both the songs field, which
     * findSongIndex reads, and the list's adapter, so the two stay in step.
     */
    private void updateSongs() {
        if (mSongPlayer != null) {
            songs = mSongPlayer.getSongs();
            listView.setAdapter(new PlaylistViewAdapter(FlipstreamActivity.this, songs));
        }
    }

    private BroadcastReceiver broadcastReceiverPlaylistChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSongs();
        }
    };

    /**
     * Each playbar broadcast carries the current track name, and the matching row is checked and
     * scrolled into view.
     */
    private BroadcastReceiver broadcastReceiverPlaybar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String trackName = intent.getStringExtra(PlaybackService.INTENT_TRACK_NAME);
            updateSelectedSong(trackName);
        }
    };

    /**
     * An index of -1 (name not found, or no list yet) leaves the selection and scroll position
     * unchanged.
     */
    private void updateSelectedSong(String name) {
        int index = findSongIndex(name);
        if (index >= 0) {
            listView.setItemChecked(index, true);
            listView.smoothScrollToPosition(index);
        }
    }

    /**
     * Linear search by exact name. With duplicate names the first match wins. It returns -1 when
     * the service has not yet supplied a list or when no song matches.
     */
    private int findSongIndex(String name) {
        if (songs != null) {
            for (int i=0; i<songs.size(); i++) {
                Song song = songs.get(i);
                if (song.getSongName().equals(name)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onResume.
        unbindService(playBackServiceConnection);

    }

    /**
     * The receivers registered in onResume are unregistered here. A failure is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch turns that into a logged warning.
        try {
            unregisterReceiver(broadcastReceiverPlaybar);
            unregisterReceiver(broadcastReceiverPlaylistChanged);
        } catch (Exception e) {
            Log.w(TAG, "Error unregistering receiver");
        }
    }

	/**
	 * getModel returns this field as FlipstreamContentModel, so the injected type has to be usable
	 * as that interface.
	 */
	@Inject BandContentModel model;
	@Inject BandRepository bandRepository;

    /**
     * Page that onPageSelected last opened. getCurrentPage returns it. It stays null until the
     * first selection.
     */
    private FlipstreamPage lastSelectedPage;
    private FlipstreamViewPager pager;

    private static final String BAND_INDEX = "bandIndex";

    private int bandIndex;
    private PlaybackService mSongPlayer;
    private NowPlayingBar nowPlayingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window transition animation for entering this activity.
        overridePendingTransition(0, 0);

        // The saved index wins over the intent so a recreated activity keeps its band. Both
        // lookups fall back to 650 when the key is absent.
        if (savedInstanceState != null) {
            bandIndex = savedInstanceState.getInt(BAND_INDEX, 650);
        } else {
            bandIndex = getIntent().getIntExtra(FlipstreamContentModel.INTENT_BAND_INDEX, 650);
        }
        // Must come before attachPagers and the title update, because both read band content from
        // the model.
        model.setBandIndex(bandIndex);
        setContentView(R.layout.activity_flipstream);
        attachPagers();
        View mainLayout = findViewById(R.id.main_layout);
        updateActionBarWithTitle(model.getBandName(), true);

        TextView title = (TextView) findViewById(R.id.playlistTitle);
        title.setTypeface(Typefaces.light(this));
        nowPlayingBar = (NowPlayingBar)getSupportFragmentManager().findFragmentById(R.id.nowPlayingBar);

        // mSongPlayer is still null here because binding starts in onResume. So showNowPlayingBar
        // only shows the bar, and the hide path hides it. That is also why listView can be looked
        // up afterwards.
        if (autoHideControls()) {
            hideNowPlayingBarAndSlidingView();
        } else {
            showNowPlayingBar();
        }

        listView = (ListView) findViewById(R.id.playlistListView);
        // Kept for pager.init in onPostCreate.
        mBottomBar = mainLayout.findViewById(R.id.fullscreen_content_controls);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BAND_INDEX, bandIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * On each selection the previously opened page is closed before the new one is opened and
     * remembered. Swiping from 0 to 1 calls onPageClosed on page 0, then onPageOpened on page 1.
     * If getPage returns null, the old page is still closed but stays recorded.
     */
    private void attachPagers() {
        final FlipstreamPagerAdapter pagerAdapter = new FlipstreamPagerAdapter(getSupportFragmentManager(), this, model);
        pager = (FlipstreamViewPager) findViewById(R.id.flipstream);
        pager.setAdapter(pagerAdapter);
        // With forward drawing order, pages further right are drawn above those to their left, so
        // the incoming page covers the pinned, veiled one.
        pager.setPageTransformer(false, new FlipstreamTransformer());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (lastSelectedPage != null) {
                    lastSelectedPage.onPageClosed();
                }
                FlipstreamPage page = pagerAdapter.getPage(position);
                if (page != null) {
                    page.onPageOpened();
                    lastSelectedPage = page;
                }
            }
        });
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
        PlaybarFragment playbar = (PlaybarFragment) getSupportFragmentManager().findFragmentById(R.id.playbar_fragment);
        playbar.setListener(new PlaybarFragment.PlaybarListener() {

            @Override
            public void onStartPlaying() {
            }

            @Override
            public void onShareClicked() {
                // Delegates sharing to the base activity with this activity's band.
                FlipstreamActivity.this.onShareClicked(model.getBand());
            }

            @Override
            public void onPlaybarClicked() {
                View slidingView = findViewById(R.id.slidingView);
                if (slidingView.getVisibility() == View.VISIBLE) {
                    // Resolves to the listener's own hideNowPlayingBar below, which closes the
                    // panel and may hide the bar.
                    hideNowPlayingBar();
                } else {
                    // The activity's own method, which opens the playlist panel too.
                    FlipstreamActivity.this.showNowPlayingBar();
                }

            }

            @Override
            public void onUpdateNowPlaying(String bandName, String trackName, int bandIndex, int progress) {
                if (nowPlayingBar != null) {
                    nowPlayingBar.setSongName(trackName);
                    nowPlayingBar.setBandName(bandName);
                    nowPlayingBar.setBandIndex(bandIndex);
                    nowPlayingBar.setProgress(progress);
                    nowPlayingBar.setListener(FlipstreamActivity.this);
                    nowPlayingBar.showFlipstreamIcon(true);
                    if (getModel().getBandName().equals(bandName)) {
                        nowPlayingBar.showFlipstreamIcon(false);
                    }
                    nowPlayingBar.showOpenPlaylistIcon(false);
                    nowPlayingBar.showOpenPlaylistIcon(true);
                    nowPlayingBar.setHeart(getModel().isHearted(bandIndex));
                }
            }

            @Override
            public void showNowPlayingBar() {
                // Shows only the bar, without opening the playlist panel.
                FlipstreamActivity.this.nowPlayingBar.show();
            }

            @Override
            public void hideNowPlayingBar() {
                hideNowPlayingBarAndSlidingView();
            }
        });

        // The playbar gets the model's songs for this band, not the service's current playlist.
        playbar.updateSongList(getModel().getSongs());
        // mBottomBar was set in onCreate, which always runs before onPostCreate.
        pager.init(mBottomBar);
        // One second after start-up the pager animates to item 1, whatever page is showing at that
        // moment.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(1, true);
            }

        }, 1000);
    }

    /**
     * The bar is always shown. Refreshing the list from the service and sliding the panel in
     * happen only while the service is bound. This path does not update the songs field.
     */
    private void showNowPlayingBar() {
        View slidingView = findViewById(R.id.slidingView);

        nowPlayingBar.show();

        if (mSongPlayer != null) {
            listView.setAdapter(new PlaylistViewAdapter(FlipstreamActivity.this, mSongPlayer.getSongs()));
            slidingView.setVisibility(View.VISIBLE);

            Animation slideAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_bottom);
            slidingView.startAnimation(slideAnimation);
            nowPlayingBar.onPlaylistOpen();
        }
    }

    private void hideNowPlayingBarAndSlidingView() {
        // The bar is hidden only when nothing is playing or paused and auto-hide is on. A bar
        // showing an active track stays visible.
        if ((mSongPlayer == null) || (!mSongPlayer.isPlaying() && !mSongPlayer.isPaused())) {
            if (autoHideControls()) {
                nowPlayingBar.hide();
            }
        }

        View slidingView = findViewById(R.id.slidingView);
        // Acts only on a visible panel, so calling it with the panel closed replays no animation.
        // The view is made invisible right after startAnimation, and the framework still draws a
        // child while its animation runs, so the slide-out is seen.
        if (slidingView.getVisibility() == View.VISIBLE) {
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            slidingView.startAnimation(slideAnimation);
            slidingView.setVisibility(View.INVISIBLE);
            nowPlayingBar.onPlaylistClosed();
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        
        switch (item.getItemId()) {
        // Up goes to the calendar with CLEAR_TOP and this band's issue number. Any other item is
        // left to the base class.
        case android.R.id.home:
            Intent i = new Intent(this, CalendarActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(CalendarActivity.EXTRA_ISSUE_NUMBER, model.getBand().issueNumber());
            NavUtils.navigateUpTo(this, i);
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    public void nextPage() {
        // Posted to the pager's queue rather than run inline, and animated one item forward from
        // the current one.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	getTracker().activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
        // mSongPlayer can still be null just after resume.
        bindService(new Intent(this, PlaybackService.class), playBackServiceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(broadcastReceiverPlaybar, new IntentFilter(PlaybackService.BROADCAST_PLAYBAR));
        registerReceiver(broadcastReceiverPlaylistChanged, new IntentFilter(PlaybackService.BROADCAST_PLAYLIST_CHANGED));

        // Set on every resume, and each call replaces the previous listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
    }

    /**
     * The position indexes the service's current playlist, which is what updateSongs put into the
     * list. A locked song opens the dialog with the song's band and today's band instead of
     * playing.
     */
    private void play(final int position) {

        final Song song = mSongPlayer.getSongs().get(position);
        if (song.isLocked()) {

            BandMemento lockedBand = bandRepository.bandMemento(song.getBandDate());
            BandMemento todayBand = bandRepository.bandMemento(BandDate.today());

            // On unlock the playlist is replaced by the band's featured songs, and playback starts
            // at the tapped song's place in that new list.
            LockedBandsDialog.LockedBandsDialogListener startPlayback = new LockedBandsDialog.LockedBandsDialogListener() {
                @Override
                public void onUnlockClicked(DialogFragment dialog) {
                    Band unlockedBand = bandRepository.bandForDate(song.getBandDate());
                    mSongPlayer.setPlaylist(unlockedBand.featuredSongs()); // Update the playlist
                    updateSongs(); // Update view
                    // updateSongs must run first so that findSongIndex searches the new featured
                    // list rather than the old one. If that list lacks the name, -1 is passed on.
                    mSongPlayer.startTrackAt(findSongIndex(song.getSongName())); // Start playing the unlocked one
                }

                @Override
                public void onCancel(DialogFragment dialog) {

                }
            };

            showLockedBandsDialog(startPlayback, lockedBand, todayBand);

        } else {
            mSongPlayer.startTrackAt(position);
        }

    }

	/**
	 * Pages reach band content through this accessor.
	 */
	public FlipstreamContentModel getModel() {
		return model;
	}

	public FlipstreamPage getCurrentPage() {
		return lastSelectedPage;
	}

    @Override
    public void onGotoFlipstream(int bandIndex) {
        this.gotoFlipstream(bandIndex);
    }

    @Override
    public void onGotoPlaylist(int bandIndex) {
        View slidingView = findViewById(R.id.slidingView);
        if (slidingView.getVisibility() == View.VISIBLE) {
            if (!mSongPlayer.isPlaying() && !mSongPlayer.isPaused()) {
                if (autoHideControls()) {
                    nowPlayingBar.hide();
                }
            }
            Animation slideAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_out_bottom);
            slidingView.startAnimation(slideAnimation);
            slidingView.setVisibility(View.INVISIBLE);
            nowPlayingBar.onPlaylistClosed();
        } else {
            nowPlayingBar.show();
            listView.setAdapter(new PlaylistViewAdapter(FlipstreamActivity.this, mSongPlayer.getSongs()));
            slidingView.setVisibility(View.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_in_bottom);
            slidingView.startAnimation(slideAnimation);
            nowPlayingBar.onPlaylistOpen();
        }
    }

    @Override
    public void clickHeart(int bandIndex) {
        boolean newValue = getModel().toggleHeart(bandIndex);
        nowPlayingBar.setHeart(newValue);

        FlipstreamPage currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.updateHeart();
        }

    }

    @Override
    public void updateHeart(int bandIndex, boolean isHearted) {
        nowPlayingBar.updateHeart(bandIndex, isHearted);
    }

}
