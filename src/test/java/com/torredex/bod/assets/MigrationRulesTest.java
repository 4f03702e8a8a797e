/*
 * Exercises the migration machinery: numbered asset and tag migrations run by BandMigrater and
 * BandRepository, parsing of migration JSON, patch zips and the UnZipper, plus band equality and
 * the similar-bands ranking that the migrated data feeds. Several tests build a repository through
 * AppHost and then damage its SQLite database with the execute helper, dropping or emptying a
 * table. They check that such failures leave migrations unrecorded and do not block waiters. The
 * bundled asset migrations end at number 2.
 */
package com.torredex.bod.assets;

import android.database.sqlite.SQLiteDatabase;

import com.torredex.bod.AppHost;
import com.torredex.bod.calendar.MigrationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MigrationRulesTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void numberingResumesAfterTheLastRecordedMigrationAndStopsAtTheFirstMissingFile() {
        BandRepository repository = AppHost.newRepository();
        // Recording migration 1 as done makes the migrater resume at 2, so issue 105 stays absent
        // while 107 appears; the run ends at 2 because no third file exists.
        repository.recordMigration("asset_migrations", 1);

        int last = new BandMigrater(repository, AppHost.app(), null).migrate("asset_migrations", Integer.MAX_VALUE);

        assertEquals(2, last);
        assertNull(repository.bandMementoAtIndex(105));
        assertNotNull(repository.bandMementoAtIndex(107));
    }

    @Test
    public void aFailingActionLeavesItsMigrationUnrecorded() {
        BandRepository repository = AppHost.newRepository();
        // Without the tags table the tag migration fails, so its counter stays at 0.
        execute("DROP TABLE tags");

        new BandMigrater(repository, AppHost.app(), null).migrate("tag_migrations", Integer.MAX_VALUE);

        assertEquals(0, repository.getLastMigration("tag_migrations"));
    }

    @Test
    public void theFirstMigrationRunsOnAnEmptyBandTable() {
        BandRepository repository = AppHost.newRepository();
        // Emptying the band table keeps the schema, and migrating must still reach 2 without
        // reporting a null band.
        execute("DELETE FROM band");
        final List<BandMemento> migrated = new ArrayList<BandMemento>();

        int last = repository.migrate(Integer.MAX_VALUE, new MigrationListener() {
            @Override
            public void bandMigrated(BandMemento band) {
                migrated.add(band);
            }
        });

        assertEquals(2, last);
        assertEquals("Harbor Lights", repository.bandMementoAtIndex(105).name());
        assertFalse(migrated.contains(null));
    }

    @Test
    public void aMigrationThatFailsInTheBackgroundStillEndsTheWait() throws Exception {
        final BandRepository repository = AppHost.newRepository();
        // Dropping the migrations table makes the background run fail; the waiting thread is
        // joined for up to 10 seconds and must have returned by then.
        execute("DROP TABLE migrations");

        repository.applyBundledMigrationsUntil(Integer.MAX_VALUE);
        Thread waiting = new Thread(new Runnable() {
            @Override
            public void run() {
                repository.waitUntilAllMigrationsApplied();
            }
        });
        waiting.start();
        waiting.join(10000);

        assertFalse(waiting.isAlive());
    }

    @Test
    public void fieldsAnActionDoesNotReadAreSkipped() throws Exception {
        // Only the refresh action survives parsing: the video entry yields no action, and the
        // unread note key is ignored.
        AssetMigration migration = new AssetMigrationParser("asset_migrations").parse("{\"name\": \"Mixed\", \"actions\": ["
                + "{\"type\": \"video\", \"uri\": \"./clip.mp4\", \"size\": [3, 4]},"
                + "{\"type\": \"refresh\", \"date\": \"2011-12-25\", \"note\": \"x\"}]}");

        assertEquals(1, migration.actions().size());
        assertEquals(new RefreshAction(BandDate.dateForIndex(106)), migration.actions().get(0));
    }

    @Test
    public void aPatchSkipsIssuesAlreadyPresent() throws Exception {
        BandRepository repository = AppHost.newRepository();
        // The patch also carries issues 105 and 106; it keeps the row added here and reports only
        // 106 to the listener.
        repository.addBand(105, "Already Here", "A band added before the patch", "Jazz");
        final List<BandMemento> migrated = new ArrayList<BandMemento>();

        new PatchAction("asset_migrations/patch_1.zip").apply(AppHost.app().getAssets(), repository, AppHost.app(),
                new MigrationListener() {
                    @Override
                    public void bandMigrated(BandMemento band) {
                        migrated.add(band);
                    }
                });

        assertEquals("Already Here", repository.bandMementoAtIndex(105).name());
        assertEquals("Glass Orchard", repository.bandMementoAtIndex(106).name());
        assertEquals(1, migrated.size());
        assertEquals(106, migrated.get(0).issueNumber());
    }

    @Test
    public void zipEntriesThatWouldLandOutsideTheContentFolderAreSkipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // One entry climbs out of the target folder through a parent reference, and the other
        // stays inside it.
        for (String name : new String[]{"../escaped.txt", "issues/1/kept.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        File content = new File(AppHost.app().getFilesDir(), "content");
        final List<File> unzipped = new ArrayList<File>();
        UnZipper unZipper = new UnZipper(AppHost.app());
        unZipper.addListener(new UnZipper.Listener() {
            @Override
            public void unzippedFile(File file) {
                unzipped.add(file);
            }
        });

        unZipper.unzipAsset(new ByteArrayInputStream(bytes.toByteArray()), content);

        assertFalse(new File(AppHost.app().getFilesDir(), "escaped.txt").exists());
        assertTrue(new File(content, "issues/1/kept.txt").exists());
        // Only the entry inside the folder is written and reported to the listener.
        assertEquals(1, unzipped.size());
    }

    @Test
    public void aBandIsTheSameKeyBeforeAndAfterItsTagsLoad() throws Exception {
        BandRepository repository = AppHost.newRepository();
        repository.migrate(Integer.MAX_VALUE, null);
        Set<Band> bands = new HashSet<Band>();
        bands.add(repository.bandAtIndex(105));

        // Parsing the plist directly gives a band whose tags are not loaded yet; calling tags()
        // must not change its hash or equality, or the set lookup would miss.
        Band unloaded = new BandParser().parsePlist(new FileInputStream(
                new File(repository.contentDir(), "issues/105/band.plist")));

        assertTrue(bands.contains(unloaded));
        unloaded.tags();
        assertTrue(bands.contains(unloaded));
    }

    @Test
    public void similarBandsRankBySharedTagsAndLeaveOutTheBandItself() {
        BandRepository repository = AppHost.newRepository();
        repository.migrate(Integer.MAX_VALUE, null);

        // Bands sharing more tags with issue 100 come first; issue 100 itself and the bands not
        // listed are not returned.
        List<BandMemento> similar = repository.similarBandMementos(repository.bandAtIndex(100));

        int[] issues = new int[similar.size()];
        for (int i = 0; i < issues.length; i++) {
            issues[i] = similar.get(i).issueNumber();
        }
        assertEquals("[104, 107, 106, 103]", java.util.Arrays.toString(issues));
    }

    /**
     * Opens the repository's SQLite file directly, runs one statement and closes it, so a test can
     * alter the schema or data under a live repository.
     */
    private static void execute(String sql) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                AppHost.app().getDatabasePath("bod").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(sql);
        database.close();
    }
}
