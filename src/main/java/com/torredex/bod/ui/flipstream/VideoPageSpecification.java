/*
 * Specification for full video pages: one may be added per video in the model, and each is told
 * which video to play by its index.
 */
package com.torredex.bod.ui.flipstream;

import android.os.Bundle;

public class VideoPageSpecification extends PageSpecification {
    VideoPageSpecification() {
        super(FlipstreamFullVideoPage.class.getName());
    }

    protected void addRequiredArgs(Bundle args, FlipstreamContentModel model, Pages pages) {
        // Assumes this page is already in the list: the first video page sees a count of 1 and
        // gets index 0.
        args.putInt(FlipstreamFullVideoPage.ARG_VIDEO_INDEX, pages.count(this) - 1);
    }

    @Override
    public boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        int videosDisplayed = pages.count(this);
        
        return model.getVideos().size() > videosDisplayed;
    }
}
