/*
 * A VideoView that sizes itself to fill the height left between two sibling lines in its parent
 * RelativeLayout, and toggles playback on touch. It shows a thumbnail and a play-button overlay
 * whenever it is not playing. On attach it installs the touch and error listeners, caches the
 * parent and the two lines, and registers a one-shot layout listener that sets its size and wires
 * up the overlay views. The parent's child order is fixed by index: 0 is the top line, 2 the
 * thumbnail, 3 the play button and 4 the bottom line.
 */
package com.torredex.bod.ui.flipstream;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class FlipstreamVideoView extends VideoView {
    /**
     * Height-to-width ratio: the width is the height divided by this, so 0.75 gives a 4:3 frame.
     */
    private float aspectRatio = 0.75f;
    /**
     * Applied to the thumbnail only during the one-shot layout pass, so it must be set before that
     * pass to take effect.
     */
    private Drawable backgroundThumbnail;
    private int videoHeight;
    private int videoWidth;
    private RelativeLayout wrappingLayout;
    private View topLine;
    private View bottomLine;

    /* Tools to interact with the displays elements */
    private ImageView thumbnail;
    private ImageView playButton;

    /**
     * Stops playback and brings back the overlays; returning true tells MediaPlayer that the error
     * was handled.
     */
    MediaPlayer.OnErrorListener errorVideoHandler = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            stopPlayback();
            thumbnail.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            return true;
        }
    };

    View.OnTouchListener playVideoHandler=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the initial press toggles playback, and other actions fall through to return
            // false. If start throws IllegalStateException, it is printed, the overlays stay
            // hidden and the touch is reported as unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isPlaying()) {
                    pause();
                    thumbnail.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    try {
                        thumbnail.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        requestFocus();
                        start();
                        return true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

            }
            return false;
        }
    };

    public FlipstreamVideoView(Context context) {
        this(context, null);
    }

    public FlipstreamVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipstreamVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnTouchListener(playVideoHandler);
        setOnErrorListener(errorVideoHandler);

        wrappingLayout = (RelativeLayout)getParent();
        topLine = wrappingLayout.getChildAt(0);
        bottomLine = wrappingLayout.getChildAt(4);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoHeight = wrappingLayout.getHeight() - (topLine.getHeight() + bottomLine.getHeight());
                videoWidth = (int)((1/aspectRatio)*videoHeight);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;
                setLayoutParams(layoutParams);

                thumbnail = (ImageView)wrappingLayout.getChildAt(2);
                playButton = (ImageView)wrappingLayout.getChildAt(3);
                thumbnail.setBackgroundDrawable(backgroundThumbnail);
                // Reuses the video's layout params so the thumbnail covers exactly the same area.
                thumbnail.setLayoutParams(layoutParams);
                thumbnail.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                // Removed after one run so the size is computed once, not on every later layout.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setBackgroundThumbnail(Drawable backgroundThumbnail) {
        this.backgroundThumbnail = backgroundThumbnail;
    }
}
