/*
 * Ordered list of the page specifications chosen so far. A spec's position in the list is its page
 * index, and counts over the list let specifications limit how often they appear.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class Pages {
    private ArrayList<PageSpecification> specs = new ArrayList<PageSpecification>();

    public void addPage(PageSpecification spec) {
        specs.add(spec);
    }

    public int lastIndexOf(PageSpecification specification) {
        return specs.lastIndexOf(specification);
    }

    public int nextPageNumber() {
        return specs.size();
    }

    /**
     * Uses equals, so it counts entries with the same specification class and class name, not only
     * the same instance.
     */
    public int count(PageSpecification pageSpecification) {
        int count = 0;
        for (PageSpecification spec : specs) {
            if (spec.equals(pageSpecification)) {
                count++;
            }
        }
        return count;
    }

    public int getCount() {
        return specs.size();
    }

    public Fragment createPage(int position, Activity context, Bundle args, FlipstreamContentModel model, Pages pages,
                               FlipstreamPagerAdapter fragmentAdapter) {
        return specs.get(position).createPage(context, args, model, pages, fragmentAdapter);
    }

    /**
     * Returns the distance from the last occurrence to the end of the list, or -1 if the spec is
     * absent. Example: for [A, B, C, A, D], lastIndexOf(A) is 3, so pagesSince(A) = 5 - 3 = 2.
     */
    public int pagesSince(PageSpecification pageSpecification) {
        int lastIndex = lastIndexOf(pageSpecification);
        if (lastIndex < 0) {
            return -1;
        }

        return nextPageNumber() - lastIndex;
    }
}
