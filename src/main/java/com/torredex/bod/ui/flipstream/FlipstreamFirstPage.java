/*
 * Builds the opening page of the flipstream inside the shared template. It shows the band name,
 * the title of the first video if the model has any, the heart control, the one-liner and the
 * first run of editorial text. onContentInflated fills the views and keeps the video and its
 * thumbnail view. onResume then asks the model to load that thumbnail, at most once per instance.
 * Tapping play sends the first video's watch address to whatever activity handles ACTION_VIEW.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.assets.Video;

import java.util.List;

/**
 * A Fragment that represents the Cover Page of the Flipstream.
 */
public class FlipstreamFirstPage extends FlipstreamTemplatePage {
	
	/**
	 * Created in onContentInflated and used by updateHeart, so updateHeart must not run before the
	 * content has been inflated.
	 */
	private HeartAdapter adapter;
	private ImageButton heart;
	/**
	 * Stays null when the model has no videos; onResume and fullscreenVideo both test for that.
	 */
	private Video video;
	private ImageView thumbnail;
	
    public FlipstreamFirstPage() {
    	super();
    	thumbnailLoaded = false;
    }
    
    @Override
    protected void onContentInflated(View mainView, Bundle savedInstanceState) {
    	TextView heading = (TextView) mainView.findViewById(R.id.heading);
		heading.setTypeface(Typefaces.medium(getActivity()));
		heading.setText(getModel().getBandName());

		
		List<Video> videos = getModel().getVideos();
		// With an empty list the video title view keeps whatever text the layout gives it.
		if (videos.size() > 0) {
			video = videos.get(0);
			
			TextView video_title = (TextView) mainView.findViewById(R.id.video_title);
			video_title.setText("Video Clip: " + video.title());
			video_title.setTypeface(Typefaces.smallTitle(getActivity()));
		}
		
		adapter = new HeartAdapter(getActivity(), mainView, getModel());
		adapter.supportHeart();

		TextView one_liner = (TextView) mainView.findViewById(R.id.calendar_one_liner);
		one_liner.setTypeface(Typefaces.medium(getActivity()));
		one_liner.setText(getModel().getOneLiner());
		
		// Fills this layout's chunk_1, chunk_2, ... views from the model's editorial text.
		flowPartialText(mainView, getModel().getEditorialText());
		
		thumbnail = (ImageView) mainView.findViewById(R.id.video_layout).findViewById(R.id.thumbnail);
		
		ImageView playButton =  (ImageView) mainView.findViewById(R.id.video_layout).findViewById(R.id.play_video);
		playButton.setOnClickListener(fullscreenVideoHandler);
		
		// Tile the header pattern horizontally.
		ImageView headerView = (ImageView) mainView.findViewById(R.id.headerView);
		// The header view is optional in this layout, and only a bitmap drawable can repeat
		// horizontally; any other drawable is set as it is.
		if (headerView != null) {
			Drawable drawable = getResources().getDrawable(R.drawable.flipstream_start_tiles);
			if (drawable instanceof BitmapDrawable) {
		        ((BitmapDrawable) drawable).setTileModeX(Shader.TileMode.REPEAT);
		    }
			headerView.setBackgroundDrawable(drawable);
		}
    }

	private boolean thumbnailLoaded;
    
    @Override
    protected int getContentResource() {
    	return R.layout.flipstream_first_page;
    }
    
    @Override
	public void onResume() {
		Log.i("FlipstreamFirstPage", "On resume " + Integer.toString(getPageNumber()));
		// Guards the load so later resumes of the same fragment do not fetch the thumbnail again;
		// the flag is set even when there is no video.
		if (!thumbnailLoaded) {
			Log.i("FlipstreamFirstPage", "onGlobalLayout");
			
			if (video != null) {
				getModel().loadVideoThumbnail(thumbnail, video);
			}
			thumbnailLoaded = true;
		}
		super.onResume();
	}
    
    @Override
	public void updateHeart() {
    	adapter.update();
	}
    
    View.OnClickListener fullscreenVideoHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			fullscreenVideo();
		}
	};
	
	private void fullscreenVideo(){
		if (video != null) {
			String youtubeLaunchUrl = String.format("http://www.youtube.com/watch?v=%s", video.getYoutubeID());
			startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(youtubeLaunchUrl)));
		}
	}
	
}
