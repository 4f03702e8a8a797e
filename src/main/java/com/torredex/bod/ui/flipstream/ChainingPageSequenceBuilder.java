/*
 * Builds the flipstream one page at a time. Specifications are tried in the order they were added,
 * and the first whose create returns non-null is recorded in a shared Pages list and becomes the
 * next page. The specifications consult that Pages list to decide whether they may appear, and it
 * also builds fragments for pages already chosen.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class ChainingPageSequenceBuilder {
    private static final String TAG = "ChainingPageSequenceBuilder";
    /**
     * Order matters: an earlier specification wins whenever more than one could display.
     */
    private List<PageSpecification> specs = new ArrayList<PageSpecification>();
    private FlipstreamContentModel model;
    private final Pages pages;

    public ChainingPageSequenceBuilder(FlipstreamContentModel model) {
        this.model = model;
        pages = new Pages();
    }

    public void addPage(PageSpecification spec) {
        specs.add(spec);
    }

    public PageSpecification nextSpecification() {
        for (PageSpecification spec : specs) {
            // Only tested for null; the spec itself, not the candidate, is recorded and returned.
            PageSpecification candidate = spec.create(model, pages);
            if (candidate != null) {
                // Recording here changes what later canDisplay checks see, such as the gap since
                // the last ad.
                pages.addPage(spec);
                return spec;
            }
        }

        return null;
    }

    public FlipstreamPage createNextPage(Activity context, FlipstreamContentModel model, FlipstreamPagerAdapter flipstreamPagerAdapter) {
        PageSpecification nextPage = nextSpecification();
        FlipstreamPage fragment = null;
        if (nextPage != null) {
            Bundle args = new Bundle();
            // Read after nextSpecification has already added the page to pages.
            args.putInt("num", pages.nextPageNumber());
            fragment = nextPage.createPage(context, args, model, pages, flipstreamPagerAdapter);

        }

        return fragment;
    }

    public static ChainingPageSequenceBuilder create(FlipstreamContentModel model) {
        ChainingPageSequenceBuilder pageSequenceBuilder = new ChainingPageSequenceBuilder(model);

        // Tried in this order on every call; LastPage comes last, after all others.
        pageSequenceBuilder.addPage(PageSpecification.createInvisiblePage());
        pageSequenceBuilder.addPage(PageSpecification.createFirstPage());
        pageSequenceBuilder.addPage(PageSpecification.createQuotePage());
        pageSequenceBuilder.addPage(PageSpecification.createMapPage());
        pageSequenceBuilder.addPage(AdPageSpecification.createAdPage());
        pageSequenceBuilder.addPage(PageSpecification.createSimilarBandsPage());
        pageSequenceBuilder.addPage(PageSpecification.createTextPage());
        pageSequenceBuilder.addPage(PageSpecification.createVideoPage());
        pageSequenceBuilder.addPage(new LastPage(PageSpecification.finalPage()));

        return pageSequenceBuilder;
    }

    public Fragment createPage(int index, Activity context, FlipstreamPagerAdapter flipstreamPagerAdapter) {
        Bundle args = new Bundle();
        // Page numbers start at 1: index 0 becomes num 1.
        args.putInt("num", index + 1);
        return pages.createPage(index, context, args, model, pages, flipstreamPagerAdapter);
    }

    public int getCount() {
        return pages.getCount();
    }
}
