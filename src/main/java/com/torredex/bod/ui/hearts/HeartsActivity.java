/*
 * Lists the hearted bands and opens the flipstream for a band when its row is tapped. Hearts are
 * read from the injected repository only in onCreate. An empty list gets a placeholder adapter and
 * no click listener. Otherwise a HeartListAdapter is built, and the click handler reads each heart
 * back from it by position. The Up button returns to the calendar screen, and onStart reports the
 * activity to the tracker.
 */
package com.torredex.bod.ui.hearts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.Heart;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.flipstream.FlipstreamActivity;
import com.torredex.bod.ui.flipstream.FlipstreamContentModel;

import java.util.List;

import javax.inject.Inject;

/**
 * List of all hearted bands.
 */
public class HeartsActivity extends BodBaseFragmentActivity {
	/**
	 * onCreate reads repo and showHearts reads imageLoader, so both must be injected by then.
	 */
	@Inject
	BandRepository repo;
	@Inject
	ImageLoader imageLoader;

	private HeartListAdapter adapter;
	private AbsListView heartsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hearts);
		heartsList = (AbsListView) findViewById(R.id.heartsList);
		showHearts(repo.getHearts());
		updateActionBarWithTitle("Favorites", true);
	}

	private void showHearts(List<Heart> hearts) {

		// With no hearts there is no click listener, so tapping the placeholder rows opens
		// nothing.
		if (hearts.isEmpty()) {
			heartsList.setAdapter(new EmptyHeartListAdapter(this));
		} else {
			adapter = new HeartListAdapter(this, repo, imageLoader);
			adapter.setHearts(hearts);
			heartsList.setAdapter(adapter);
			heartsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter field is assigned just above, before this listener can ever
					// fire.
					Heart heart = (Heart) adapter.getItem(position);
					if (heart != null) {
						Intent openFlipstream = new Intent(HeartsActivity.this,
								FlipstreamActivity.class);
						// Only the band index is passed to the flipstream, under the key that
						// FlipstreamContentModel defines.
						openFlipstream.putExtra(FlipstreamContentModel.INTENT_BAND_INDEX, heart.getBandIndex());
						startActivity(openFlipstream);
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getTracker().activityStarted(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true keeps the options menu enabled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up always leads to the calendar screen. CLEAR_TOP removes any activities above an
			// existing calendar instance instead of stacking a new one on top.
			Intent upIntent = new Intent(this, CalendarActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, upIntent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
