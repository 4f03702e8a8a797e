/*
 * Wraps another page specification so that the page it builds hides its page number. Only one such
 * last page is allowed in a Pages list.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.os.Bundle;

public class LastPage extends PageSpecification {
    private PageSpecification specification;

    public LastPage(PageSpecification specification) {
        // The null class name makes every LastPage equal to every other under the inherited
        // equals, whatever it wraps.
        super(null);
        this.specification = specification;
    }

    public FlipstreamPage createPage(Activity context, Bundle args, FlipstreamContentModel model, Pages pages,
                                     FlipstreamPagerAdapter fragmentAdapter) {
        FlipstreamPage page = specification.createPage(context, args, model, pages, fragmentAdapter);
        page.setHidePageNumber(true);
        return page;
    }

    protected void addRequiredArgs(Bundle args, FlipstreamContentModel model, Pages pages) {
        specification.addRequiredArgs(args, model, pages);
    }

    boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        // Counts all LastPage entries, so a second last page is refused even if it wraps a
        // different spec.
        return pages.count(this) == 0;
    }

    public String toString() {
        return "Last page [" + specification.toString() + "]";
    }

    public boolean equals(Object o) {
        return super.equals(o);
    }

    public int hashCode() {
        return super.hashCode();
    }
}
