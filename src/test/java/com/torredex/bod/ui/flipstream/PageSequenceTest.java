/*
 * Builds a band's flipstream page by page through ChainingPageSequenceBuilder and checks where ad,
 * quote, video and one-off pages fall. The helper build asks the builder for one specification at
 * a time and creates the fragment at the newest position. It records each fragment's simple class
 * name. Pages that carry text consume editorial text before the next specification is chosen, so
 * the text that is left steers what comes next. positions turns the list of kinds into the indices
 * of one kind, the tests compare those indices, and AppHost is reset after each test.
 */
package com.torredex.bod.ui.flipstream;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.torredex.bod.AppHost;
import com.torredex.bod.ads.AdClient;
import com.torredex.bod.assets.BandRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Builds the flipstream of The Paper Lanterns (two quotes, two videos, a location and a long text)
 * as its pager does: one page at a time, each page taking its share of the text before the next
 * one is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSequenceTest {

    /**
     * Every fragment that build creates, in creation order. A second build call in the same test
     * appends to it, so its indices line up with a returned page list only for the first call of a
     * test.
     */
    private final List<Fragment> built = new ArrayList<Fragment>();
    /**
     * Created and migrated on the first build call, then reused by later calls in the same test.
     */
    private BandRepository repository;

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void adsAreMoreThanTwoPagesApartAndNeedTextOrVideosLeft() {
        List<String> pages = build(200, 40);

        List<Integer> ads = positions(pages, "FlipstreamAdPage");
        assertEquals(2, ads.size());
        // The gap is counted in positions: with ads at 4 and 9 the gap of 5 passes only if 5 is
        // greater than AD_FREQUENCY.
        assertTrue(ads.get(1) - ads.get(0) > AdPageSpecification.AD_FREQUENCY);
        // The second ad has to come before the last full video page.
        assertTrue(ads.get(1) < pages.lastIndexOf("FlipstreamFullVideoPage"));
    }

    @Test
    public void quotesAreMoreThanTwoPagesApartWhileTextIsLeft() {
        List<Integer> quotes = positions(build(200, 40), "FlipstreamQuotePage");
        assertEquals(2, quotes.size());
        assertTrue(quotes.get(1) - quotes.get(0) > 2);

        // With 100000 characters per page, the first page that carries text already consumes all
        // of it, so no quote page may follow.
        assertEquals(Collections.<Integer>emptyList(), positions(build(100000, 40), "FlipstreamQuotePage"));
    }

    @Test
    public void theCoverMapAndSimilarBandsAreShownOnceAndTheFinalPageEndsTheStream() {
        List<String> pages = build(200, 40);

        for (String once : new String[]{"FlipstreamInvisiblePage", "FlipstreamFirstPage", "FlipstreamMapPage",
                "FlipstreamSimilarBands", "FlipstreamFinalPage"}) {
            // The kind is the assertion message, so a failure names the page that appeared zero
            // times or several times.
            assertEquals(once, 1, positions(pages, once).size());
        }
        assertEquals("FlipstreamFinalPage", pages.get(pages.size() - 1));
        // The final page is the last fragment built, and it must hide its page number.
        assertTrue(((FlipstreamPage) built.get(built.size() - 1)).hidePageNumber);
    }

    @Test
    public void eachVideoPageShowsTheNextVideo() {
        List<String> pages = build(200, 40);

        List<Integer> videos = positions(pages, "FlipstreamFullVideoPage");
        assertEquals(0, built.get(videos.get(0)).getArguments().getInt(FlipstreamFullVideoPage.ARG_VIDEO_INDEX));
        assertEquals(1, built.get(videos.get(1)).getArguments().getInt(FlipstreamFullVideoPage.ARG_VIDEO_INDEX));
    }

    /**
     * Each page with text takes the given number of characters of it; the pages are built until
     * none can follow, or up to the limit.
     */
    private List<String> build(int charactersPerPage, int limit) {
        if (repository == null) {
            repository = AppHost.newRepository();
            repository.migrate(Integer.MAX_VALUE, null);
        }
        BandContentModel model = new BandContentModel(repository, new AdClient(AppHost.app()), null);
        model.setBandIndex(100);
        ChainingPageSequenceBuilder builder = ChainingPageSequenceBuilder.create(model);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> pages = new ArrayList<String>();
        // The size check runs first, so once the limit is reached nextSpecification is not called
        // again. The page for the newest specification sits at position getCount() - 1.
        while (pages.size() < limit && builder.nextSpecification() != null) {
            Fragment page = builder.createPage(builder.getCount() - 1, activity, null);
            built.add(page);
            String kind = page.getClass().getSimpleName();
            pages.add(kind);
            // Only these four kinds consume text. They do so after their page is created and
            // before the next specification is requested.
            if (kind.equals("FlipstreamFirstPage") || kind.equals("FlipstreamQuotePage")
                    || kind.equals("FlipstreamMapPage") || kind.equals("FlipstreamTextPage")) {
                model.getEditorialText().chompEditorialText(charactersPerPage);
            }
        }
        // Stopping short of the limit means the builder returned null, and asking again must still
        // give null. At the limit the stream may be unfinished, so nothing is checked.
        if (pages.size() < limit) {
            assertNull(builder.nextSpecification());
        }
        return pages;
    }

    /**
     * Indices come out in ascending order, and a kind that never occurs gives an empty list.
     */
    private static List<Integer> positions(List<String> pages, String kind) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).equals(kind)) {
                positions.add(i);
            }
        }
        return positions;
    }
}
