/*
 * Binds a heart toggle button in a content view to the content model. supportHeart finds the
 * button and disables it until its image reflects the model. Clicks then go to the model's toggle
 * and the icon, and also to the host activity when it implements SupportsHeart.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.torredex.bod.R;

public class HeartAdapter {
    /**
     * Callback an activity implements to hear about heart changes for an issue number.
     */
    public interface SupportsHeart {
        void updateHeart(int issueNumber, boolean isHearted);
    }

    private ImageButton heart;
    private Context activity;
    private View contentView;
    private FlipstreamContentModel model;

    public HeartAdapter(Activity activity, View contentView, FlipstreamContentModel model) {
        this.activity = activity;
        this.contentView = contentView;
        this.model = model;
    }

    public void supportHeart() {
        heart = (ImageButton)contentView.findViewById(R.id.heart);
        if (heart != null)  {
            // Stays disabled until updateHeart sets the icon, which re-enables it.
            heart.setEnabled(false);
            heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHeartClicked();
                }
            });

            updateHeart();
        }
    }

    private void onHeartClicked() {
        // The toggle's return value is taken as the new state and drives both the icon and the
        // activity callback.
        boolean hearted = model.toggleHeart(model.getBand().issueNumber());
        updateHeart(hearted);
        if (activity instanceof SupportsHeart) {
            ((SupportsHeart)activity).updateHeart(model.getBand().issueNumber(), hearted);
        }
    }

    private void updateHeart(boolean hearted) {
        if (heart != null) {
            heart.setEnabled(true);
            if (hearted) {
                heart.setImageDrawable(activity.getResources().getDrawable(R.drawable.heart_red_flipstream));
            } else {
                heart.setImageDrawable(activity.getResources().getDrawable(R.drawable.heart_white_flipstream));
            }
        }
    }

    private void updateHeart() {
        updateHeart(model.isHearted());
    }

    /**
     * Refreshes the icon from the model, and does nothing if supportHeart found no button.
     */
    public void update() {
        updateHeart(model.isHearted());
    }
}
