/*
 * Keeps the user's band catalogue. Band rows, tags, unlocks, points, hearts and migration counters
 * live in a UserDataOpenHelper database, while each band's full content is a plist file at
 * issues/<index>/band.plist under the private content directory. The constructor connects the
 * ParseClient, creates the user row when no signup date is stored, and starts a background sync.
 * migrate unzips the bundled plists once, runs the asset and tag migrations, then fills in empty
 * genres; applyBundledMigrationsUntil runs it on a thread, and waitUntilAllMigrationsApplied polls
 * the volatile migrating flag. Single-entry caches hold the last band and memento, and unlock
 * clears them for the unlocked index.
 */
package com.torredex.bod.assets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.torredex.bod.calendar.MigrationListener;
import com.torredex.bod.cms.CmsClient;
import com.torredex.bod.cms.ParseClient;
import com.torredex.bod.ui.settings.SettingsActivity;
import com.torredex.bod.user.UserDataCallback;
import com.torredex.bod.user.UserDataError;
import com.torredex.bod.user.UserDataOpenHelper;
import com.torredex.bod.util.Clock;
import com.torredex.bod.util.Closeables;
import com.torredex.bod.util.DefaultClock;
import com.torredex.bod.util.Tracking;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class BandRepository {

    /**
     * Background migration thread. While it is alive, further calls to applyBundledMigrationsUntil
     * return at once.
     */
    private Thread thread;

    private CmsClient cmsClient;
    /**
     * Single-entry memento cache, refilled by every parseBandMemento call. An index of -1 marks it
     * empty.
     */
    private BandMemento lastBandMemento;
    private int lastBandMementoIndex = -1;
    /**
     * Single-entry cache for the last fully parsed Band. A hit needs both a matching index and a
     * non-null band.
     */
    private int lastBandIndex = -1;
    private Band lastBand;
    /**
     * Replaced by the injected clock or by setClock. Only the user initialisation reads it.
     */
    private Clock clock = new DefaultClock();
    private Context context;
    /**
     * Volatile so a thread polling in waitUntilAllMigrationsApplied sees the worker clear it.
     */
    private volatile boolean migrating;

    private static final String TAG = "BandRepository";
    /**
     * Issue number of the band whose similar mementos cachedSimilarBandsValue holds.
     */
    private int cachedSimilarBandsKey;
    private List<BandMemento> cachedSimilarBandsValue;
    /**
     * Loaded lazily from the database by getSignupDate.
     */
    private BandDate mSignupDate;
    /**
     * Holds only one listener; addDownloadListener replaces it.
     */
    private AssetFetcher.DownloadListener listener;

    private ParseClient parseClient;

    private UserDataOpenHelper userDataDb;

    /**
     * Sets no dependencies; only the default clock is present.
     */
    BandRepository() {
    }

    @Inject
    public BandRepository(Context context, Clock clock, CmsClient cmsClient, ParseClient parseClient) {
        this.clock = clock;
        this.context = context;
        this.cmsClient = cmsClient;
        this.parseClient = parseClient;

        this.parseClient.connect(null);

        userDataDb = new UserDataOpenHelper(context);

        // A missing signup date means there is no user row yet. It is created with the injected
        // clock's current date and 10.
        if (getSignupDate() == null) {
            userDataDb.initializeUser(clock.today(), 10);
        }
        // The sync starts last, after the database and the user row exist.
        parseClient.synchronizeInBackground(this);
    }

    /**
     * If a migration thread is still alive, the call returns and this migrationIndex is not
     * applied. The finally block clears migrating even when migrate throws.
     */
    public void applyBundledMigrationsUntil(final int migrationIndex) {
        if (thread != null && thread.isAlive()) {
            // Migration already in progress.
            return;
        } else {
            // Set before the thread starts, so a waiter called right after this method returns
            // already sees true.
            migrating = true;
            thread = new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        migrate(migrationIndex, null);
                    } finally {
                        migrating = false;
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Returns the last migration counter reached by asset_migrations; the tag migration result is
     * discarded. The listener may be null.
     */
    public int migrate(int migrationIndex, MigrationListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("BandRepository", Context.MODE_PRIVATE);
        // The flag is written after unzipBundledPlists returns. That method only logs an
        // IOException, so the flag is set either way and later runs skip this step.
        if (!prefs.getBoolean("PREF_HAS_UNZIPPED_BUNDLED_PLISTS", false)) {
            Tracking.TrackingTimer timer = Tracking.getInstance(context).startTimer("task", "migration", "unzip_plists");
            unzipBundledPlists(listener);
            timer.complete();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("PREF_HAS_UNZIPPED_BUNDLED_PLISTS", true);
            edit.commit();
        }

        Tracking.TrackingTimer timer = Tracking.getInstance(context).startTimer("task", "migration",
                "assets");
        // Both migration sets run through the same migrater up to the same index, assets first and
        // then tags.
        BandMigrater migrater = new BandMigrater(this, context, listener);
        int lastMigration = migrater.migrate("asset_migrations", migrationIndex);
        migrater.migrate("tag_migrations", migrationIndex);
        timer.complete();

        Cursor toFix = null;
        try {
            // Fill in missing genres from the band plists.
            toFix = userDataDb.findBandsWithEmptyGenre();
            // Each band row with an empty genre has its plist parsed. The genre is copied only
            // when the parsed band has tags, so an EmptyBand, which has none, leaves the row
            // unchanged.
            while (toFix.moveToNext()) {
                int issueNumber = toFix.getInt(toFix.getColumnIndex("band_index"));
                Band band = bandAtIndex(issueNumber);
                if (band.tags().length > 0) {
                    userDataDb.updateGenre(issueNumber, band.genre());
                }
            }
        } finally {
            Closeables.safelyClose(toFix);
        }

        // Cleared here as well, so a caller that runs migrate directly also leaves the flag false.
        migrating = false;
        return lastMigration;
    }

    /**
     * Skips unzipping when the newest band in the database already has its plist on disk. With no
     * band in the database yet, it unzips.
     */
    private void unzipBundledPlists(final MigrationListener listener) {
        BandMemento lastBand = getLastBandMemento();
        if (lastBand != null && hasPlistForBand(lastBand.issueNumber())) {
            return;
        }

        UnZipper unzipper = new UnZipper(context);
        unzipper.addListener(new UnZipper.Listener() {
            @Override
            public void unzippedFile(File file) {
                Log.i(TAG, "Unzipped file " + file);
                // Files are matched to bands by the name of their parent directory. Files whose
                // directory name is not a number are ignored by the catch below, and so are bands
                // the database does not hold.
                String parent = file.getParentFile().getName();
                try {
                    int bandIndex = Integer.parseInt(parent);
                    BandMemento band = bandMementoAtIndex(bandIndex);
                    if (listener != null && band != null) {
                        listener.bandMigrated(band);
                    }
                } catch (NumberFormatException e) {
                    // do nothing.
                }
            }
        });
        try {
            // Unzips into contentDir, the directory against which downloadedPlistForBand resolves
            // issues/<index>/band.plist.
            unzipper.unzipAsset("databases/plists.zip", contentDir());
        } catch (IOException e) {
            Log.e(TAG, "Error unzipping plists", e);
        }
    }

    /**
     * A matching index is served from the cache. Otherwise the database is queried, and
     * parseBandMemento refills the cache. Returns null when no row exists, and that null is not
     * cached.
     */
    public BandMemento bandMementoAtIndex(int bandIndex) {
        if (lastBandMementoIndex == bandIndex) {
            return lastBandMemento;
        } else {
            Cursor cursor = userDataDb.bandAtIndex(bandIndex);
            BandMemento bandMemento = nextBandMemento(cursor);
            cursor.close();
            return bandMemento;
        }
    }

    /**
     * Advances the cursor one row and returns null at the end. The caller owns the cursor and
     * closes it.
     */
    private BandMemento nextBandMemento(Cursor cursor) {
        BandMemento bandMemento = null;
        if (cursor.moveToNext()) {
            bandMemento = parseBandMemento(cursor);
        }
        return bandMemento;
    }

    private UnlockedBand nextBandLock(Cursor cursor) {
        UnlockedBand bandLock = null;
        if (cursor.moveToNext()) {
            bandLock = parseBandLock(cursor);
        }
        return bandLock;
    }

    private UnlockedBand parseBandLock(Cursor cursor) {
        int bandIndex = cursor.getInt(cursor.getColumnIndex("band_index"));
        String unlockDateString = cursor.getString(cursor.getColumnIndex("unlock_date"));
        // unlock_date is parsed with the database's ISO formatter, the same format in which unlock
        // rows are stored.
        DateTime unlockDate = userDataDb.isoDateTimeFormatter().parseDateTime(unlockDateString);
        return new UnlockedBand(bandIndex, unlockDate);
    }

    private BandMemento parseBandMemento(Cursor cursor) {
        int bandIndex = cursor.getInt(cursor.getColumnIndex("band_index"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String oneLiner = cursor.getString(cursor.getColumnIndex("one_liner"));
        String genre = cursor.getString(cursor.getColumnIndex("genre"));
        // A null unlock_date means no unlock has been recorded for this band.
        boolean isLocked = cursor.isNull(cursor.getColumnIndex("unlock_date"));

        BandMemento bandMemento = new BandMemento(bandIndex, name, oneLiner, genre);
        // Locked only if the band lies before the unlock date's issue number and has no unlock
        // record. For example, with an unlock issue of 100, band 99 without an unlock_date is
        // locked and band 100 is not. Unlike isLocked, this does not consult
        // SettingsActivity.unlockAllBands.
        bandMemento.setLocked(bandIndex < getUnlockDate().issueNumber() && isLocked);
        // Every parsed memento replaces the cache, including those parsed during findSimilarBands
        // and month listings.
        lastBandMementoIndex = bandIndex;
        lastBandMemento = bandMemento;
        return bandMemento;
    }

    /**
     * Returns the cached band when possible. Otherwise it parses the plist file, sets the lock
     * state and database tags, and caches the result. A missing file, or any exception while
     * parsing or reading tags, yields an uncached EmptyBand.
     */
    public Band bandAtIndex(int bandIndex) {
        Band band;
        if (lastBandIndex == bandIndex && lastBand != null) {
            return lastBand;
        }

        if (!hasPlistForBand(bandIndex)) {
            Log.w(TAG, "Could not load band " + bandIndex + ". Plist file does not exist");
            return new EmptyBand(bandIndex);
        }

        try {
            BandParser parser = new BandParser();
            InputStream in = plistForBand(bandIndex);
            try {
                band = parser.parsePlist(in);
            } finally {
                Closeables.safelyClose(in);
            }
            // isLocked also honours the unlock-all setting.
            band.setLocked(isLocked(BandDate.dateForIndex(bandIndex)));

            // Tags come from the database rows written by updateTags, so tag migrations take
            // effect on the loaded band.
            List<String> tags = userDataDb.tagsForBand(bandIndex);
            band.setTags(tags.toArray(new String[tags.size()]));

            lastBandIndex = bandIndex;
            lastBand = band;
            return band;
        } catch (Exception e) {
            Log.e(TAG, "Exception happened during migration.", e);
            return new EmptyBand(bandIndex);
        }
    }

    private boolean hasPlistForBand(int bandIndex) {
        return downloadedPlistForBand(bandIndex).exists();
    }

    private File downloadedPlistForBand(int bandIndex) {
        // Resolves the same path that plistForBand opens; for example, index 42 gives
        // issues/42/band.plist.
        String issuePath = String.format("issues/%d/band.plist", bandIndex);
        return new File(contentDir(), issuePath);
    }

    private InputStream plistForBand(int bandIndex) throws IOException {
        String issuePath = String.format("issues/%d/band.plist", bandIndex);
        return new FileInputStream(new File(contentDir(), issuePath));
    }

    public File contentDir() {
        return context.getDir("content", Context.MODE_PRIVATE);
    }

    /**
     * Uses the first matching row and returns null when no band has that name.
     */
    public Band bandForName(String name) {
        Cursor cursor = userDataDb.bandForName(name);
        Band band = null;
        if (cursor.moveToFirst()) {
            int bandIndex = cursor.getInt(cursor.getColumnIndex("band_index"));
            band = bandAtIndex(bandIndex);
        }
        cursor.close();
        return band;
    }

    public Band bandForDate(BandDate bandDate) {
        return bandAtIndex(bandDate.issueNumber());
    }

    /**
     * Returns at most 4 fully loaded bands, in findSimilarBands order; a band whose plist is
     * missing comes back as an EmptyBand.
     */
    public List<Band> similarBands(Band band) {
        List<SimilarBand> similar = findSimilarBands(band);
        List<Band> bands = new ArrayList<Band>();
        for (SimilarBand s : similar) {
            bands.add(bandAtIndex(s.bandIndex));
            if (bands.size() >= 4) break;
        }
        return bands;
    }

    /**
     * Cached by issue number, so repeated calls for the same band skip the query. Returns at most
     * 4 mementos.
     */
    public List<BandMemento> similarBandMementos(Band band) {
        List<BandMemento> list;
        if (cachedSimilarBandsKey != band.issueNumber()) {
            List<SimilarBand> similar = findSimilarBands(band);
            list = new ArrayList<BandMemento>();
            for (SimilarBand s : similar) {
                list.add(s.memento());
                if (list.size() >= 4) break;
            }
            cachedSimilarBandsKey = band.issueNumber();
            cachedSimilarBandsValue = list;
        } else {
            list = cachedSimilarBandsValue;
        }
        return list;
    }

    /**
     * Reads the bands that share tags with this one, each row carrying a count column. It skips
     * the band itself, drops entries equal under SimilarBand.equals, and sorts the rest by
     * SimilarBand's natural order.
     */
    private List<SimilarBand> findSimilarBands(Band band) {
        List<SimilarBand> similar = new ArrayList<SimilarBand>();
        Cursor cursor = userDataDb.bandsWithTags(band.tags());
        while (cursor.moveToNext()) {
            int bandIndex = cursor.getInt(cursor.getColumnIndex("band_index"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            if (bandIndex == band.issueNumber()) continue;
            // The cursor must also carry the name, one_liner, genre and unlock_date columns. This
            // call overwrites the memento cache.
            BandMemento bandMemento = parseBandMemento(cursor);
            SimilarBand similarBand = new SimilarBand(bandIndex, count, bandMemento.isLocked(), bandMemento);
            if (!similar.contains(similarBand)) {
                similar.add(similarBand);
            }
        }

        cursor.close();
        Collections.sort(similar);
        return similar;
    }

    /**
     * Polls every 100 ms until migrating is false. On interrupt it stops waiting, prints the trace
     * and returns while the migration may still be running.
     */
    public void waitUntilAllMigrationsApplied() {
        try {
            while (migrating) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addBand(int issueNumber, String name, String oneLiner, String genre) {
        userDataDb.addBand(issueNumber, name, oneLiner, genre);
    }

    public void addBands(List<Band> bands) {
        userDataDb.addBands(bands);
    }

    /**
     * Reads the first row of userDataDb.lastBand(). Returns null when the database holds no bands.
     */
    public BandMemento getLastBandMemento() {
        Cursor cursor = userDataDb.lastBand();
        BandMemento bandMemento = nextBandMemento(cursor);
        cursor.close();
        return bandMemento;
    }

    public BandDate getLockDate() {
        return getUnlockDate();
    }

    /**
     * Collects the mementos whose indexes fall in the month's startIndex..endIndex range, using
     * the database's range semantics.
     */
    public List<BandMemento> getBandMementosInMonth(BandDate.Month month) {
        ArrayList<BandMemento> bands = new ArrayList<BandMemento>();
        Cursor cursor = userDataDb.bandsInRange(month.startIndex(), month.endIndex());
        BandMemento bandMemento = nextBandMemento(cursor);
        while (bandMemento != null) {
            bands.add(bandMemento);
            bandMemento = nextBandMemento(cursor);
        }

        cursor.close();
        return bands;
    }

    /**
     * unlock spends a point and clears the repository caches; this line also flips the caller's
     * own object.
     */
    public void unlockBand(Band band) {
        unlock(band.date());
        band.setLocked(false);
    }

    public void unlockBand(BandMemento band) {
        unlock(band.date());
        band.setLocked(false);
    }


    /**
     * False when there is no current Parse user; otherwise whether that user is linked through
     * ParseFacebookUtils.
     */
    public boolean isLoggedInToFacebook() {
        return (ParseUser.getCurrentUser()
                == null)
                ? false
                : ParseFacebookUtils.
                isLinked(ParseUser.getCurrentUser());
    }

    /**
     * Logs in with an existing id and token whose expiry is set one day from now. Success means a
     * non-null user is returned; the error is built from the exception, which may be null.
     */
    public void login(String userId, String token, final UserDataCallback callback) {
        ParseFacebookUtils.logIn(
                userId,
                token,
                DateTime.now().plusDays(1).toDate(),
                new LogInCallback() {
                    @Override
                    public void done(ParseUser parseUser, ParseException e) {
                        callback.done(parseUser != null, UserDataError.createFromException(e));
                    }
                }
        );
    }

    /**
     * Initialises Parse and ParseFacebookUtils, then replaces the database helper with one built
     * on the given context and repeats the user initialisation. An already loaded mSignupDate is
     * kept.
     */
    public void initialize(Context context) {
        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseFacebookUtils.initialize("YOUR_FACEBOOK_APP_ID");

        userDataDb = new UserDataOpenHelper(context);

        if (getSignupDate() == null) {
            userDataDb.initializeUser(clock.today(), 10);
        }

    }

    /**
     * The first day of the signup month; a signup on the 17th gives the 1st of that month. Needs a
     * stored signup date.
     */
    public BandDate getUnlockDate() {
        BandDate signupDate = getSignupDate();
        return signupDate.startOfMonth();
    }

    /**
     * A null result is not cached, so the database is queried again on the next call.
     */
    private BandDate getSignupDate() {
        if (mSignupDate == null) {
            mSignupDate = userDataDb.getSignupDate();
        }
        return mSignupDate;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public int getPoints() {
        return userDataDb.getPoints();
    }

    /**
     * All three conditions must hold: the unlock-all setting is off, the band precedes the unlock
     * date's issue, and the database marks it locked. With the setting on, every band reads as
     * unlocked.
     */
    public boolean isLocked(BandDate bandDate) {
        return !SettingsActivity.unlockAllBands(context) &&
                bandDate.issueNumber() < getUnlockDate().issueNumber()
                && userDataDb.isLocked(bandDate);
    }

    /**
     * Stores the unlock with the current time, deducts one point, drops cache entries for this
     * index so the next read reloads its lock state, then sends the same timestamp to parseClient.
     */
    public void unlock(BandDate bandDate) {
        DateTime now = DateTime.now();
        userDataDb.unlock(bandDate.issueNumber(), now);
        userDataDb.addPoints(-1);

        if (lastBandMementoIndex == bandDate.issueNumber()) {
            lastBandMementoIndex = -1;
            lastBandMemento = null;
        }

        if (lastBandIndex == bandDate.issueNumber()) {
            lastBandIndex = -1;
            lastBand = null;
        }

        parseClient.unlock(bandDate.issueNumber(), now);
    }

    public void addPoints(int addedPoints) {
        userDataDb.addPoints(addedPoints);
    }

    /**
     * Success is decided only by the absence of an exception, whatever parseUser is.
     */
    public void login(Activity context, final UserDataCallback result) {
        ParseFacebookUtils.logIn(context, new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if (e != null) {
                    result.done(false, UserDataError.createFromException(e));
                } else {
                    result.done(true, null);
                }
            }
        });

    }

    /**
     * Looks the band up by name and closes the cursor on both paths before any write. Unknown
     * names are logged and ignored.
     */
    public void updateTagsForBand(String bandName, String[] tags) {
        Cursor cursor = userDataDb.bandForName(bandName);
        if (cursor.moveToFirst()) {
            int bandIndex = cursor.getInt(cursor.getColumnIndex("band_index"));
            cursor.close();

            userDataDb.updateTags(bandIndex, tags);
        } else {
            cursor.close();
            Log.i("UpdateTagAction", "Band not found. Ignoring tag migration for name='" + bandName + "'");
        }
    }

    public BandMemento bandMemento(BandDate today) {
        return bandMementoAtIndex(today.issueNumber());
    }

    /**
     * Runs on AsyncTask's default serial executor, so downloads queued this way run one after
     * another.
     */
    public void asyncLoadBandFromNetwork(final int bandIndex) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                loadBandFromNetwork(bandIndex);
            }
        });
    }

    /**
     * The listener gets both start and finish callbacks even when the download fails, because
     * exceptions are logged rather than rethrown.
     */
    void loadBandFromNetwork(int bandIndex) {
        if (listener != null) {
            listener.onStartDownload(bandIndex);
        }
        try {
            syncLoadBandFromNetwork(bandIndex);
        } catch (Exception e) {
            Log.w(TAG, "Could not parse downloaded band", e);
        }

        if (listener != null) {
            listener.onFinishDownloaded(bandIndex);
        }
    }

    /**
     * Fetches the plist text for the band's date. A null response does nothing. A parse failure is
     * logged and nothing is written. Only a parsed band is saved to disk and recorded in the
     * database. An error opening the file propagates to the caller.
     */
    public void syncLoadBandFromNetwork(int bandIndex) throws Exception {
        String plist = cmsClient.getBandPlist(BandDate.dateForIndex(bandIndex));
        if (plist != null) {
            BandParser bandParser = new BandParser();
            Band band = null;
            try {
                band = bandParser.parsePlist(new ByteArrayInputStream(plist.getBytes()));
            } catch (Exception e) {
                Log.e(TAG, "Error parsing plist\n" + plist, e);
            }

            if (band != null) {
                File file = downloadedPlistForBand(bandIndex);
                // Creates the issues/<index> directory before writing.
                file.getParentFile().mkdirs();

                PrintWriter printWriter = new PrintWriter(file);
                printWriter.print(plist);
                printWriter.close();

                // The row and tags use the issue number and name parsed from the plist, not
                // bandIndex.
                this.addBand(band.issueNumber(), band.name(), band.oneLiner(), band.genre());
                this.updateTagsForBand(band.name(), band.tags());
            }
        }
    }


    public void recordMigration(String name, int counter) {
        userDataDb.setMigration(name, counter);
    }

    public int getLastMigration(String migrationName) {
        return userDataDb.getMigrationCount(migrationName);
    }

    public void addDownloadListener(AssetFetcher.DownloadListener listener) {
        this.listener = listener;
    }

    public void updateTags(int bandIndex, String[] tags) {
        userDataDb.updateTags(bandIndex, tags);
    }

    public void updateGenre(int bandIndex, String genre) {
        userDataDb.updateGenre(bandIndex, genre);
    }

    /**
     * Applies the same test unzipBundledPlists uses to skip: true when there is no content
     * directory, no band row, or no plist for the newest band.
     */
    public boolean needsMigration() {
        if (!contentDir().exists()) {
            return true;
        }

        BandMemento bandMemento = getLastBandMemento();
        if (bandMemento == null) {
            return true;
        }

        return !hasPlistForBand(bandMemento.issueNumber());
    }

    public void delete() {
        userDataDb.delete();
    }

    public boolean isHearted(int bandIndex) {
        return userDataDb.getHeart(bandIndex);
    }

    /**
     * Toggles the value for the heart field of the given band.
     *
     * @return the new value for the heart field of the given band.
     */
    public boolean toggleHeart(int bandIndex) {
        boolean value = !isHearted(bandIndex);
        setHeart(bandIndex, value);
        return value;
    }

    public List<Heart> getHearts() {
        return userDataDb.getHearts();
    }

    public boolean getHeart(int bandIndex) {
        return userDataDb.getHeart(bandIndex);
    }

    /**
     * Written locally first, then sent to parseClient.
     */
    public void setHeart(int bandIndex, boolean value) {
        userDataDb.setHeart(bandIndex, value);
        parseClient.setHeart(bandIndex, value);
    }

    /**
     * Walks the getLocks rows; each row needs band_index and an ISO unlock_date.
     */
    public List<UnlockedBand> getUnlocks() {
        ArrayList<UnlockedBand> locks = new ArrayList<UnlockedBand>();
        Cursor cursor = userDataDb.getLocks();
        UnlockedBand bandLock = nextBandLock(cursor);
        while (bandLock != null) {
            locks.add(bandLock);
            bandLock = nextBandLock(cursor);
        }

        cursor.close();
        return locks;
    }

    /**
     * Writes only the local unlock record. Unlike unlock, it spends no point, leaves the caches as
     * they are and does not call parseClient.
     */
    public void unlockBand(int bandIndex, DateTime unlockDate) {
        userDataDb.unlock(bandIndex, unlockDate);
    }
}
