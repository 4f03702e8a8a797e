/*
 * Describes a kind of flipstream page by the fragment class name to instantiate, and decides
 * whether that page may be added given the model and the pages already chosen. Subclasses override
 * canDisplay to limit how often a page appears. They override addRequiredArgs to put per-page
 * arguments into the bundle before the fragment is built. Static factories pick the subclass for
 * each page type.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PageSpecification {
    private String className;

    public PageSpecification(String className) {
        this.className = className;
    }

    public static PageSpecification createInvisiblePage() {
        return new OnceOnlyPageSpecification(FlipstreamInvisiblePage.class.getName());
    }

    public static PageSpecification createMapPage() {
        return new OnceOnlyEditorialPageSpecification(FlipstreamMapPage.class.getName());
    }

    public static PageSpecification createQuotePage() {
        return FlipstreamQuotePage.specification();
    }

    public static PageSpecification createSimilarBandsPage() {
        return new OnceOnlyPageSpecification(FlipstreamSimilarBands.class.getName());
    }

    public static PageSpecification createFirstPage() {
        return new OnceOnlyEditorialPageSpecification(FlipstreamFirstPage.class.getName());
    }

    public static VideoPageSpecification createVideoPage() {
        return new VideoPageSpecification();
    }

    public static TextPageSpecification createTextPage() {
        return new TextPageSpecification();
    }

    public FlipstreamPage createPage(Activity context, Bundle args, FlipstreamContentModel model, Pages pages,
                                     FlipstreamPagerAdapter fragmentAdapter) {
        // The hook runs before instantiation so that the fragment finds the arguments in its
        // bundle.
        addRequiredArgs(args, model, pages);
        return (FlipstreamPage) Fragment.instantiate(context, className, args);
    }

    protected void addRequiredArgs(Bundle args, FlipstreamContentModel model, Pages pages) {
        return;
    }

    boolean canDisplay(FlipstreamContentModel model, Pages pages) {
        return true;
    }

    /**
     * Returns this spec when it may be displayed, otherwise null.
     */
    public PageSpecification create(FlipstreamContentModel model, Pages pages) {
        if (canDisplay(model, pages)) {
            return this;
        }
        return null;
    }

    @Override
    public String toString() {
        return "PageSpecification{className='" + className + "'}";
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass never equals its base even with the same
        // class name. Pages.count relies on this to group specs by kind.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PageSpecification that = (PageSpecification) o;

        if (className != null ? !className.equals(that.className) : that.className != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return className != null ? className.hashCode() : 0;
    }

    public static PageSpecification finalPage() {
        return new AlwaysSpecification(FlipstreamFinalPage.class.getName());
    }
}
