/*
 * Shows the model's second video with its title, a chunk of editorial text and a play button that
 * opens the video's watch address through ACTION_VIEW. The thumbnail is requested from the model
 * on every resume.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.assets.Video;
import com.torredex.bod.ui.main.PartialTextViewContainer;

/**
 * A Fragment that represents a Flipstream Page with a video.
 */
public class FlipstreamVideoPage extends FlipstreamTemplatePage {
    
    private Video video;

    private ImageView thumbnail;
    
    private PartialTextViewContainer chunk;
    
    @Override
    protected void onContentInflated(View templateView, Bundle savedInstanceState) {
    	Context context = templateView.getContext();
    	// Index 1 takes the second video, so the model must hold at least two.
    	video = getModel().getVideos().get(1);
    	
    	TextView video_title = (TextView) templateView.findViewById(R.id.video_title);
    	video_title.setTypeface(Typefaces.smallTitle(context));
    	
    	video_title.setText("Video Clip: " + video.title());
    	// 18 scaled pixels, which follow the user's font size setting.
    	video_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    	
    	// Only the view with id chunk_3 is filled here, directly rather than through
    	// flowPartialText.
    	chunk = (PartialTextViewContainer) templateView.findViewById(R.id.chunk_3);
    	chunk.setTypeface(Typefaces.light(getActivity()));
    	chunk.setTextSource(getModel().getEditorialText());
    	
    	this.thumbnail = (ImageView) templateView.findViewById(R.id.video_layout).findViewById(R.id.thumbnail);

		ImageView playButton =  (ImageView) templateView.findViewById(R.id.video_layout).findViewById(R.id.play_video);
		playButton.setOnClickListener(fullscreenVideoHandler);
    }

	@Override
	protected int getContentResource() {
		return R.layout.flipstream_video_page;
	}
	
	@Override
	public void onResume() {
		// Relies on onContentInflated having set the thumbnail and video before the first resume.
		getModel().loadVideoThumbnail(thumbnail, video);
		super.onResume();
	}
	
	View.OnClickListener fullscreenVideoHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			fullscreenVideo();
		}
	};
	
	private void fullscreenVideo(){
		// The video's id is placed into the watch address, and the system picks the app that opens
		// it.
		String youtubeLaunchUrl = String.format("http://www.youtube.com/watch?v=%s", video.getYoutubeID());
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(youtubeLaunchUrl)));
	}
}
