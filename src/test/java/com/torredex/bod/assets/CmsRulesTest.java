/*
 * Checks what is stored, and what the download listener hears, when a CMS fetch fails, a plist is
 * broken or missing, or a refresh migration reloads a band. Each test writes band dictionaries
 * into CmsFolder, builds a repository or fetcher through AppHost, and then checks memory, the
 * content folder and the event list. Events stores each callback as a string, so one list
 * comparison checks both the start/finish pair and its order.
 */
package com.torredex.bod.assets;

import com.dd.plist.NSDictionary;
import com.torredex.bod.AppHost;
import com.torredex.bod.CmsFolder;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.service.playback.CmsSongLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CmsRulesTest {

    /**
     * Issue index used by the CMS tests; the plist test also uses the next index, which is never
     * written to the CMS folder.
     */
    private static final int ISSUE = 300;

    /**
     * Clears the CMS folder and AppHost state so that bands written by one test are not served in
     * the next.
     */
    @After
    public void tearDown() throws Exception {
        CmsFolder.clear();
        AppHost.reset();
    }

    @Test
    public void aCmsThatDoesNotAnswerStoresNothingButTheListenerHearsStartAndFinish() throws Exception {
        CmsFolder.put(CmsFolder.band(ISSUE, "Unheard"));
        CmsClient silent = AppHost.cmsClient();
        // Port 1 on the loopback address normally refuses connections, so the request fails at
        // once.
        silent.setBaseUri("http://127.0.0.1:1");
        BandRepository repository = AppHost.newRepository(silent);
        Events events = new Events();
        repository.addDownloadListener(events);

        repository.loadBandFromNetwork(ISSUE);

        assertEquals(Arrays.asList("start " + ISSUE, "finish " + ISSUE), events);
        assertNull(repository.bandMementoAtIndex(ISSUE));
        // The fetch must leave nothing on disk either, so the band's plist path under the content
        // folder stays absent.
        assertFalse(new File(repository.contentDir(), "issues/" + ISSUE + "/band.plist").exists());
    }

    @Test
    public void anAssetDownloadThatFailsIsStillHeardToFinish() throws Exception {
        AssetFetcher fetcher = new AssetFetcher(AppHost.app());
        Events events = new Events();
        fetcher.addDownloadListener(events);

        // No band for this index was put in the CMS folder, so the asset download has nothing to
        // fetch; the test waits for it before checking the events.
        fetcher.fetchAssets(ISSUE);
        fetcher.waitForAssetsToDownload();

        assertEquals(Arrays.asList("start " + ISSUE, "finish " + ISSUE), events);
        assertFalse(fetcher.hasAssetsForIndex(ISSUE));
    }

    @Test
    public void aPlistThatDoesNotParseOrIsNotHeldStoresNothing() throws Exception {
        File broken = CmsFolder.put(CmsFolder.band(ISSUE, "Broken"));
        // Appending an unclosed tag after the written plist leaves a file the parser rejects.
        FileWriter writer = new FileWriter(broken, true);
        writer.write("<dict>");
        writer.close();
        BandRepository repository = AppHost.newRepository();

        repository.syncLoadBandFromNetwork(ISSUE);
        repository.syncLoadBandFromNetwork(ISSUE + 1);

        assertNull(repository.bandMementoAtIndex(ISSUE));
        assertNull(repository.bandMementoAtIndex(ISSUE + 1));
        assertFalse(new File(repository.contentDir(), "issues/" + ISSUE + "/band.plist").exists());
    }

    @Test
    public void theSongLookupTakesTheFirstMp3EntryAndNoneWithoutOne() throws Exception {
        NSDictionary band = CmsFolder.band(ISSUE, "Many Formats");
        // Song 1 lists an mp4 before two mp3 entries, and song 2 has only an ogg entry.
        band.put("playlist", Collections.singletonMap("featured_songs", Arrays.asList(
                CmsFolder.song("Choice", "1", Arrays.asList(
                        CmsFolder.url("audio/mp4", "http://media.example/1.m4a"),
                        CmsFolder.url("audio/mp3", "http://media.example/1-first.mp3"),
                        CmsFolder.url("audio/mp3", "http://media.example/1-second.mp3"))),
                CmsFolder.song("No mp3", "2", Collections.singletonList(
                        CmsFolder.url("audio/ogg", "http://media.example/2.ogg"))))));
        CmsFolder.put(band);

        // The first audio/mp3 entry wins even though an mp4 entry comes before it; song 2 has no
        // mp3 and song 3 is not in the playlist, so both give null.
        assertEquals("http://media.example/1-first.mp3", new CmsSongLocation("A" + ISSUE, "1").getURL(AppHost.cmsClient()).toString());
        assertNull(new CmsSongLocation("A" + ISSUE, "2").getURL(AppHost.cmsClient()));
        assertNull(new CmsSongLocation("A" + ISSUE, "3").getURL(AppHost.cmsClient()));
    }

    @Test
    public void aRefreshReloadsItsBandFromTheCms() throws Exception {
        BandRepository repository = AppHost.newRepository();
        // Applies the bundled migrations first so that issue 103 exists before the refresh
        // replaces it with the CMS copy.
        repository.migrate(Integer.MAX_VALUE, null);
        NSDictionary saltFlats = CmsFolder.band(103, "Salt Flats", "post-rock", "desert");
        saltFlats.put("location", "Moab, Utah");
        CmsFolder.put(saltFlats);

        new RefreshAction(BandDate.dateForIndex(103)).apply(null, repository, AppHost.app(), null);

        assertEquals("Moab, Utah", repository.bandAtIndex(103).location());
        // Tags come back sorted, not in the order the CMS band listed them.
        assertArrayEquals(new String[]{"desert", "post-rock"}, repository.bandAtIndex(103).tags());
    }

    private static class Events extends ArrayList<String> implements AssetFetcher.DownloadListener {
        @Override
        public void onStartDownload(int issueIndex) {
            add("start " + issueIndex);
        }

        @Override
        public void onFinishDownloaded(int issueIndex) {
            add("finish " + issueIndex);
        }
    }
}
