/*
 * Splash dialog that shows band loading progress and then lets the user continue into the app. The
 * caller reports each migrated band through onBandMigrated, which updates the status text and the
 * progress bar at most every 250 ms. It then calls onMigrationComplete, which fills the bar,
 * enables the start control and fades in its label and chevron. Tapping the start control calls
 * the listener's onComplete, so setLoadingListener must be called before the user can tap.
 */
package com.torredex.bod.ui.calendar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torredex.bod.BodApplication;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.user.UserDataCallback;
import com.torredex.bod.user.UserDataError;

import javax.inject.Inject;

public class SplashScreenFragment extends DialogFragment {
	
	private static final String TAG = "SplashScreenFragment";

	/**
	 * Told when the user taps the start control after loading has finished.
	 */
	public interface SplashScreenListener {
		public void onComplete();
	}

	@Inject BandRepository bandRepository = null;
	
	private ProgressBar mProgress;
	private TextView mStatus;
	private View startTheApp;
	private TextView startTheAppText;
	private View startTheAppChevron;

	private SplashScreenListener loadingListener;
	/**
	 * Time of the last status update in milliseconds. It starts at 0, so the first call to
	 * onBandMigrated updates.
	 */
	private long lastUpdateTime;

    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            start();
        }
    };

    private View.OnClickListener notYetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    builder.setMessage("Not yet implemented")
    		.setTitle("Pending feature")
    		.setPositiveButton("OK", null);
            builder.create().show();
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown without a frame, using the SplashScreen style.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.SplashScreen);
		BodApplication.injectFragment(this);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_screen, container, false);
        assert (view != null);
        mProgress = (ProgressBar) view.findViewById(R.id.splash_screen_progress_bar);
        mStatus = (TextView) view.findViewById(R.id.splash_screen_loading_status);
        mStatus.setTypeface(Typefaces.light(getActivity()));
        startTheApp = view.findViewById(R.id.startTheApp);
        startTheApp.setOnClickListener(skipListener);
        // The start control stays disabled, and its text and chevron stay hidden, until
        // onMigrationComplete.
        startTheApp.setEnabled(false);
        startTheAppText = (TextView) view.findViewById(R.id.startTheAppText);
        startTheAppText.setVisibility(View.INVISIBLE);
        startTheAppText.setTypeface(Typefaces.light(getActivity()));
        startTheAppChevron = view.findViewById(R.id.startTheAppChevron);
        startTheAppChevron.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Logs in through bandRepository and reports the outcome in a toast; on failure the toast
     * shows the error's localized message.
     */
    private void onSignInWithFacebook() {
    	bandRepository.login(getActivity(), new UserDataCallback() {
    	    // callback after Facebook authentication 
    		@Override
    		public void done(boolean result, UserDataError error) {
    			if (result) {
    				// The user is now signed in.
    				Toast.makeText(getActivity(), "You are now connected to Facebook!",
    						Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(getActivity(),
    						"There was an error logging in to Facebook: "
    								+ error.getLocalizedMessage(),
    								Toast.LENGTH_LONG).show();
    			}
    		}

    	});
	}

	/**
     * Starts the app
     */
    private void start() {
    	loadingListener.onComplete();
    }

    @Override
    public void onStart() {
    	super.onStart();
    }
    
    /**
     * The first call switches the bar from indeterminate to determinate mode. Calls made before
     * onCreateView are ignored.
     */
    public void setProgress(final int progress) {
    	if (mProgress != null) {
    		mProgress.setIndeterminate(false);	// Switch to a specific progress.
    		mProgress.setProgress(progress);
    	}
    }
    
    public void setLoadingListener(SplashScreenListener listener) {
    	this.loadingListener = listener;
    }

    /*
     * Posts the text change so that it runs on the UI thread.
     */
	public void setStatus(final Spanned progress) {
		// Ignored until the view exists.
		if (mStatus != null) {
			mStatus.post(new Runnable() {
				public void run() {
					mStatus.setText(progress);
				}
			});
		}
	}
	
	public void onBandMigrated(long lastPublishedIndex, BandMemento band) {
		// Update at most once every 250 ms.
		if ((System.currentTimeMillis() - lastUpdateTime) > 250) {
			String source = "Loading bands";

			// When a genre is present, it is shown in bold through HTML markup parsed by
			// Html.fromHtml.
			if (band.genre() != null) {
				source += ": <strong>" + band.genre() + "</strong>";
			}
			
			Spanned progress = Html.fromHtml(source);
			
			setStatus(progress);

			// 90% is spread over today's issue number plus 2. For issue 98 and issue 50 migrated
			// last, 90 * 50 / 100 = 45. The product is a long, so it cannot overflow int. The
			// last 10% is set on completion.
			int migratedProportion = 
				(int)((90 * lastPublishedIndex) / highestVisibleIssue());
			
				setProgress(migratedProportion);
	
			lastUpdateTime = System.currentTimeMillis();
		}
    }

	/**
	 * Counts two issues past today. For example, today's issue 96 gives 98, so index 96 maps to 90
	 * * 96 / 98 = 88%.
	 */
	private int highestVisibleIssue() {
		return BandDate.today().issueNumber() + 2;
	}

	/**
	 * Sets the status to its final text and the bar to 100, then enables the start control.
	 */
	public void onMigrationComplete() {
		Spanned progress = Html.fromHtml("fresh music daily");
		setStatus(progress);
		setProgress(100);
		
		startTheApp.setEnabled(true);
		startTheAppChevron.setVisibility(View.VISIBLE);
		// Each view loads its own Animation instance. A NullPointerException during loading is
		// caught and logged, and the view stays visible without animation.
		try {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			if (animation != null) {
				Log.w(TAG, "Could not load fade in animation");
				startTheAppChevron.startAnimation(animation);
			}
		} catch (NullPointerException e) {
			Log.w(TAG, "Caught NullPointerException when loading animation - will not animate");
		}
		startTheAppText.setVisibility(View.VISIBLE);
		try {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			if (animation != null) {
				Log.w(TAG, "Could not load fade in animation");
				startTheAppText.startAnimation(animation);
			}
		} catch (NullPointerException e) {
			Log.w(TAG, "Caught NullPointerException when loading animation - will not animate");
		}
	}
}
