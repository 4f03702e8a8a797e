/*
 * Shows one video of the model, chosen by the index in its arguments, with the band name, the
 * video title and a play button. The index is read from saved state when present, otherwise from
 * the arguments. It is written back in onSaveInstanceState, so a recreated fragment shows the same
 * video. The thumbnail is requested from the model on every resume, and a tap on play opens the
 * video's watch address through ACTION_VIEW.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;
import com.torredex.bod.assets.Video;

public class FlipstreamFullVideoPage extends FlipstreamTemplatePage {

	/**
	 * Key used both in the creation arguments and in the saved state.
	 */
	public static final String ARG_VIDEO_INDEX = "videoIndex";
	
	private ImageView videoThumbnail;
	
	private int videoIndex;
	
	private Video video;
	
	@Override
	protected void onContentInflated(View mainView, Bundle savedInstanceState) {
		TextView bandTitle = (TextView) mainView.findViewById(R.id.bandTitle);
		bandTitle.setTypeface(Typefaces.medium(getActivity()));
		TextView videoTitle = (TextView) mainView.findViewById(R.id.videoTitle);
		videoTitle.setTypeface(Typefaces.smallTitle(getActivity()));
		
		if (savedInstanceState != null) {
			videoIndex = savedInstanceState.getInt(ARG_VIDEO_INDEX);
		} else {
			videoIndex = getArguments().getInt(ARG_VIDEO_INDEX);
		}
		// When no video comes back for this index, the title keeps its layout text and play does
		// nothing.
		video = getModel().getVideo(videoIndex);
		
		bandTitle.setText(getModel().getBandName());
		if (video != null) {
			videoTitle.setText("Video clip: " + video.title());
		}
		ImageView playButton =  (ImageView) mainView.findViewById(R.id.playVideo);
		playButton.setOnClickListener(fullscreenVideoHandler);
		videoThumbnail = (ImageView) mainView.findViewById(R.id.thumbnail);
	}
	
	@Override
	public void onResume() {
		if (video != null) {
			getModel().loadVideoThumbnail(videoThumbnail, video);
		}
		super.onResume();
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(ARG_VIDEO_INDEX, videoIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected int getContentResource() {
		return R.layout.full_video_page;
	}
}
