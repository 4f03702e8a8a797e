/*
 * Keeps the app's local SQLite state: the band catalogue and its tags, which bands are unlocked
 * and when, per-band hearts, the user's points and signup date, and named migration counters. It
 * opens the database named bod at version 2 through SQLiteAssetHelper, and each method fetches its
 * own readable or writable handle from the helper. Band reads go through the bands_with_locks view
 * and return open Cursors that the caller must close, while single-value reads close their own
 * cursors. Several writes check for or delete existing rows first, so that each key keeps one row.
 */
package com.torredex.bod.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.torredex.bod.assets.Band;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.Heart;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class UserDataOpenHelper extends SQLiteAssetHelper {

    private static final String TAG = "UserDataOpenHelper";

    /**
     * Passed to the helper as the schema version and also returned by versionNumber.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Name of the database file; getUniqueId and delete work on the path the helper resolves from
     * it.
     */
    private static final String DATABASE_NAME = "bod";

    public UserDataOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Table, view and column names that every SQL statement below builds from.
     */
    public static final class UserDataContract {

        private UserDataContract() {
            // On purpose
        }

        /**
         * The band catalogue; band_index holds the issue number that addBand and addBands store.
         */
        public abstract static class Band implements BaseColumns {

            public static final String TABLE_NAME = "band";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_ONE_LINER = "one_liner";

            public static final String COLUMN_NAME_GENRE = "genre";

            public static final String COLUMN_NAME_BAND_INDEX = "band_index";

            public static final String COLUMN_NAME_BAND_NAME = "name";
        }

        /**
         * One flag per band_index, which setHeart writes as 1 or 0.
         */
        public abstract static class Heart implements BaseColumns {

            public static final String TABLE_NAME = "hearts";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_BAND_INDEX = "band_index";

            public static final String COLUMN_NAME_HEART = "heart";
        }

        /**
         * One row per tag per band; internalUpdateTags replaces a band's whole set at once.
         */
        public abstract static class Tag implements BaseColumns {

            public static final String TABLE_NAME = "tags";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_BAND_INDEX = "band_index";

            public static final String COLUMN_NAME_TAG = "tag";

        }

        /**
         * A row here means the band is unlocked; isLocked treats a missing row as locked.
         */
        public abstract static class UnlockedBand implements BaseColumns {

            public static final String TABLE_NAME = "unlocked_bands";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_BAND_INDEX = "band_index";

            public static final String COLUMN_NAME_UNLOCK_DATE = "unlock_date";

        }

        /**
         * Holds the user's points and signup date; reads take the first row only, and updates
         * touch every row.
         */
        public abstract static class UserInformation implements BaseColumns {

            public static final String TABLE_NAME = "user_information";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_POINTS = "points";

            public static final String COLUMN_NAME_SIGNUP_DATE = "signup_date";

        }


        /**
         * Named counters, which setMigration keeps to one row per name.
         */
        public abstract static class Migration implements BaseColumns {

            public static final String TABLE_NAME = "migrations";

            public static final String COLUMN_NAME_ID = BaseColumns._ID;

            public static final String COLUMN_NAME_MIGRATION_COUNTER = "counter";

            public static final String COLUMN_NAME_MIGRATION_NAME = "name";

        }


        /**
         * Columns of the bands_with_locks view, which the band queries read so that each row also
         * carries unlock_date.
         */
        public class BandWithLocks {

            public static final String VIEW_NAME = "bands_with_locks";

            public static final String COLUMN_NAME_BAND_NAME = "name";

            public static final String COLUMN_NAME_ONE_LINER = "one_liner";

            public static final String COLUMN_NAME_GENRE = "genre";

            public static final String COLUMN_NAME_BAND_INDEX = "band_index";

            public static final String COLUMN_NAME_UNLOCK_DATE = "unlock_date";

            /**
             * Comma-separated list of the five view columns, each qualified by the view name,
             * starting with bands_with_locks.band_index, bands_with_locks.name.
             */
            public static final String ALL_COLUMNS = VIEW_NAME + "." + COLUMN_NAME_BAND_INDEX
                    + ", " + VIEW_NAME + "." + COLUMN_NAME_BAND_NAME
                    + ", " + VIEW_NAME + "." + COLUMN_NAME_ONE_LINER
                    + ", " + VIEW_NAME + "." + COLUMN_NAME_GENRE
                    + ", " + VIEW_NAME + "." + COLUMN_NAME_UNLOCK_DATE;
        }
    }

    /**
     * Locked means no unlocked_bands row exists for the date's issue number; the cursor is closed
     * before the result is returned.
     */
    public boolean isLocked(BandDate bandDate) {
        SQLiteDatabase db = getReadableDatabase();
        String bandIndex = String.valueOf(bandDate.issueNumber());
        Cursor query = db.query(UserDataContract.UnlockedBand.TABLE_NAME, null,
                UserDataContract.UnlockedBand.COLUMN_NAME_BAND_INDEX + " = ?", new String[]{bandIndex},
                null, null, null, null);
        boolean moveToNext = query.moveToNext();
        query.close();
        return !moveToNext;
    }

    /**
     * Returns every unlocked_bands row as an open cursor, which the caller must close.
     */
    public Cursor getLocks() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(UserDataContract.UnlockedBand.TABLE_NAME, null,
                null, null, null, null, null, null);
    }

    /**
     * Inserts only while the band is still locked, so a second unlock of the same band keeps the
     * first date.
     */
    public void unlock(int bandIndex, DateTime unlockDate) {
        // isLocked takes a BandDate and queries by its issueNumber, so the index is converted
        // first.
        BandDate bandDate = BandDate.dateForIndex(bandIndex);
        if (isLocked(bandDate)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UserDataContract.UnlockedBand.COLUMN_NAME_BAND_INDEX, bandIndex);
            values.put(UserDataContract.UnlockedBand.COLUMN_NAME_UNLOCK_DATE, isoDateTimeFormatter().print(unlockDate));
            db.insert(UserDataContract.UnlockedBand.TABLE_NAME, null, values);
        }
    }

    /**
     * Joda's ISO date-time formatter, with fractional seconds and a zone offset; unlock writes
     * unlock_date through it.
     */
    public DateTimeFormatter isoDateTimeFormatter() {
        return ISODateTimeFormat.dateTime();
    }

    /**
     * Returns 0 when no user_information row exists yet.
     */
    public int getPoints() {
        return getUserInformationDTO().getPoints();
    }

    /**
     * With an empty table the DTO keeps points 0 and a null signup date.
     */
    private UserInformationDTO getUserInformationDTO() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor query = db.query(UserDataContract.UserInformation.TABLE_NAME, null,
                null, null,
                null, null, null, null);
        UserInformationDTO dto = new UserInformationDTO();
        if (query.moveToNext()) {
            dto.setPoints(query.getInt(query.getColumnIndex(UserDataContract.UserInformation.COLUMN_NAME_POINTS)));
            // Parses back the ISO string that updateUserInformation stored.
            dto.setSignupDate(BandDate.dateFromIsoString(query.getString(query.getColumnIndex(UserDataContract.UserInformation.COLUMN_NAME_SIGNUP_DATE))));
        }
        query.close();
        return dto;
    }

    /**
     * Upserts the user row: the update has no WHERE clause, so it rewrites every row, and a row is
     * inserted only when none changed. The DTO's signup date must be non-null, because its ISO
     * string is read.
     */
    private void updateUserInformation(UserInformationDTO newDto) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDataContract.UserInformation.COLUMN_NAME_POINTS, newDto.getPoints());
        values.put(UserDataContract.UserInformation.COLUMN_NAME_SIGNUP_DATE,
                newDto.getSignupDate().getIsoString());
        int update = db.update(UserDataContract.UserInformation.TABLE_NAME, values, null, null);
        if (update == 0) {
            db.insert(UserDataContract.UserInformation.TABLE_NAME, null, values);
        }
    }

    /**
     * Read-modify-write of the balance: a stored 10 plus addedPoints 5 writes 15 and keeps the
     * signup date, and negative values lower it. A stored row must exist first, for example from
     * initializeUser, because an empty table yields a null signup date.
     */
    public void addPoints(int addedPoints) {
        UserInformationDTO oldVersion = getUserInformationDTO();

        UserInformationDTO newDto = new UserInformationDTO();
        newDto.setPoints(oldVersion.getPoints() + addedPoints);
        newDto.setSignupDate(oldVersion.getSignupDate());

        updateUserInformation(newDto);
    }

    /**
     * Null until the user row has been written.
     */
    public BandDate getSignupDate() {
        return getUserInformationDTO().getSignupDate();
    }

    public void setUserInformation(UserInformationDTO userInformationDTO) {
        updateUserInformation(userInformationDTO);
    }

    /**
     * Overwrites any existing points and signup date with the given values, or creates the row
     * when none exists.
     */
    public void initializeUser(BandDate today, int points) {
        UserInformationDTO userInformationDTO = new UserInformationDTO();
        userInformationDTO.setSignupDate(today);
        userInformationDTO.setPoints(points);
        setUserInformation(userInformationDTO);
    }

    /**
     * Open cursor over the view rows with this band_index; the caller closes it.
     */
    public Cursor bandAtIndex(int bandIndex) {
        SQLiteDatabase db = getReadableDatabase();
        String[] args = new String[]{String.valueOf(bandIndex)};
        return db.query(UserDataContract.BandWithLocks.VIEW_NAME, null,
                UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX + " = ?",
                args, null, null, null);
    }

    /**
     * Skips the insert when the view already has a row for this issue number. Tags are not written
     * here.
     */
    public void addBand(int issueNumber, String name, String oneLiner, String genre) {
        Cursor existing = bandAtIndex(issueNumber);
        int count = existing.getCount();
        existing.close();
        if (count > 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(UserDataContract.Band.COLUMN_NAME_BAND_INDEX, issueNumber);
        initialValues.put(UserDataContract.Band.COLUMN_NAME_BAND_NAME, name);
        initialValues.put(UserDataContract.Band.COLUMN_NAME_ONE_LINER, oneLiner);
        initialValues.put(UserDataContract.Band.COLUMN_NAME_GENRE, genre);
        db.insert(UserDataContract.Band.TABLE_NAME, null, initialValues);
    }

    /**
     * Bulk insert with no existence check, unlike addBand. insert returns -1 on failure without it
     * being checked, and the band's tags are replaced either way.
     */
    public void addBands(List<Band> bands) {
        SQLiteDatabase db = getWritableDatabase();
        for (Band band : bands) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(UserDataContract.Band.COLUMN_NAME_BAND_INDEX, band.issueNumber());
            initialValues.put(UserDataContract.Band.COLUMN_NAME_BAND_NAME, band.name());
            initialValues.put(UserDataContract.Band.COLUMN_NAME_ONE_LINER, band.oneLiner());
            initialValues.put(UserDataContract.Band.COLUMN_NAME_GENRE, band.genre());
            db.insert(UserDataContract.Band.TABLE_NAME, null, initialValues);
            // Reuses the same handle, so the tags are written right after each band row.
            internalUpdateTags(band.issueNumber(), db, band.tags());
        }
    }

    /**
     * Both bounds are inclusive and rows come in ascending order: startIndex 3 and endIndex 5 give
     * bands 3, 4 and 5. The caller closes the cursor.
     */
    public Cursor bandsInRange(int startIndex, int endIndex) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(UserDataContract.BandWithLocks.VIEW_NAME, null,
                UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX + " >= ? AND "
                        + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX + " <= ?",
                new String[]{String.valueOf(startIndex), String.valueOf(endIndex)}, null, null,
                UserDataContract.Band.COLUMN_NAME_BAND_INDEX + " ASC");
    }

    /**
     * Only the highest band_index, through descending order and a limit of 1; an empty view gives
     * an empty cursor.
     */
    public Cursor lastBand() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(UserDataContract.BandWithLocks.VIEW_NAME, null,
                null, null, null, null,
                UserDataContract.Band.COLUMN_NAME_BAND_INDEX + " DESC", "1");
    }

    /**
     * Exact name match against the view; the caller closes the cursor.
     */
    public Cursor bandForName(String bandName) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(UserDataContract.BandWithLocks.VIEW_NAME, null,
                UserDataContract.Band.COLUMN_NAME_BAND_NAME + " = ?", new String[]{bandName},
                null, null, null);
    }

    /**
     * Replaces the band's whole tag set, and passing no tags removes all of them.
     */
    public void updateTags(int bandIndex, String... tags) {
        SQLiteDatabase db = getWritableDatabase();
        internalUpdateTags(bandIndex, db, tags);
    }

    /**
     * Changes only the genre of band rows with this index; nothing is created when no row matches.
     */
    public void updateGenre(int bandIndex, String genre) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserDataContract.Band.COLUMN_NAME_GENRE, genre);
        db.update(UserDataContract.Band.TABLE_NAME, contentValues, UserDataContract.Band.COLUMN_NAME_BAND_INDEX + "= ?", new String[]{String.valueOf(bandIndex)});
    }
    /**
     * Deleting first makes this a replace rather than an append: tags rock and pop followed by
     * jazz leave only jazz. A tag that repeats in the array is inserted once per occurrence.
     */
    private void internalUpdateTags(int bandIndex, SQLiteDatabase db, String[] tags) {
        db.delete(UserDataContract.Tag.TABLE_NAME,
                UserDataContract.Tag.COLUMN_NAME_BAND_INDEX + "= ?", new String[]{String.valueOf(bandIndex)});

        for (String tag : tags) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(UserDataContract.Tag.COLUMN_NAME_TAG, tag);
            contentValues.put(UserDataContract.Tag.COLUMN_NAME_BAND_INDEX, bandIndex);
            db.insert(UserDataContract.Tag.TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Finds bands that carry any of the given tags, ranked by how many of them match. Each
     * matching tag row joins to its band in the view, and grouping counts the matches: with rock
     * and pop, a band tagged with both gets count 2 and sorts before one tagged only rock. The
     * caller closes the cursor.
     */
    public Cursor bandsWithTags(String[] tags) {
        SQLiteDatabase db = getReadableDatabase();
        // Today's issue number is written into the SQL as an integer, so bands with a later index
        // are left out even when tagged.
        String statement = " SELECT DISTINCT " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_NAME
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_ONE_LINER
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_GENRE
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_UNLOCK_DATE
                + ", COUNT(*) AS count FROM "
                + UserDataContract.Tag.TABLE_NAME + " LEFT JOIN " + UserDataContract.BandWithLocks.VIEW_NAME + " ON "
                + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX
                + " = " + UserDataContract.Tag.TABLE_NAME + "." + UserDataContract.Tag.COLUMN_NAME_BAND_INDEX
                + " WHERE " + UserDataContract.Tag.COLUMN_NAME_TAG + " IN " + inClause(tags)
                + " AND " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX
                +  " <= " + BandDate.today().issueNumber()
                + " GROUP BY " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_INDEX
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_BAND_NAME
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_ONE_LINER
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_GENRE
                + ", " + UserDataContract.BandWithLocks.VIEW_NAME + "." + UserDataContract.BandWithLocks.COLUMN_NAME_UNLOCK_DATE
                + " ORDER BY count DESC";
        // The tags array supplies, in the same order, the values for the placeholders that
        // inClause builds.
        return db.rawQuery(statement, tags);
    }

    // Builds "(?,?,...)" with one placeholder per tag; the tags are bound as query arguments.
    private String inClause(String[] tags) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (int i = 0; i < tags.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Rows are sorted in SQL and then again in Java, so the final order is String natural order;
     * an unknown band gives an empty list.
     */
    public List<String> tagsForBand(int bandIndex) {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(UserDataContract.Tag.TABLE_NAME, null,
                UserDataContract.Tag.COLUMN_NAME_BAND_INDEX + " = ?", new String[]{String.valueOf(bandIndex)},
                null, null, UserDataContract.Tag.COLUMN_NAME_TAG + " ASC");
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndex(UserDataContract.Tag.COLUMN_NAME_TAG)));
        }
        cursor.close();
        Collections.sort(result);
        return result;
    }

    /**
     * The same constant that is given to the helper's constructor.
     */
    public int versionNumber() {
        return DATABASE_VERSION;
    }

    /**
     * Delete followed by insert leaves a single row per migration name, holding the latest
     * counter.
     */
    public void setMigration(String migration, int counter) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(UserDataContract.Migration.TABLE_NAME,
                UserDataContract.Migration.COLUMN_NAME_MIGRATION_NAME + "= ?", new String[]{migration});

        ContentValues contentValues = new ContentValues();
        contentValues.put(UserDataContract.Migration.COLUMN_NAME_MIGRATION_NAME, migration);
        contentValues.put(UserDataContract.Migration.COLUMN_NAME_MIGRATION_COUNTER, counter);
        db.insert(UserDataContract.Migration.TABLE_NAME, null, contentValues);
    }

    /**
     * Returns 0 when no row exists for the name, so a migration with no record reads as count 0.
     */
    public int getMigrationCount(String migration) {
        int result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(UserDataContract.Migration.TABLE_NAME, null,
                UserDataContract.Migration.COLUMN_NAME_MIGRATION_NAME + " = ?", new String[]{migration},
                null, null, null);
        if (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(UserDataContract.Migration.COLUMN_NAME_MIGRATION_COUNTER);
            result = cursor.getInt(index);
        }
        cursor.close();
        return result;
    }

    /**
     * Closes the database and removes the file at the path it was opened from; the boolean result
     * of File.delete is not checked.
     */
    public void delete() {
        SQLiteDatabase db = getReadableDatabase();
        String path = db.getPath();
        db.close();
        File file = new File(path);
        file.delete();
    }

    /**
     * Counts the rows of the band table itself, not of the view.
     */
    public long getBandCount() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.longForQuery(db, "select count(*) from " + UserDataContract.Band.TABLE_NAME, null);
    }

    /**
     * Matches only NULL genres, not empty strings; the caller closes the cursor.
     */
    public Cursor findBandsWithEmptyGenre() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + UserDataContract.Band.TABLE_NAME + " WHERE "
                + UserDataContract.Band.COLUMN_NAME_GENRE + " IS NULL", null);
    }

    /**
     * Uses the database file path as the identifier.
     */
    public String getUniqueId() {
        return getReadableDatabase().getPath();
    }

    /**
     * False both when no row exists and when the stored flag is 0.
     */
    public boolean getHeart(int bandIndex) {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(UserDataContract.Heart.TABLE_NAME, null,
                UserDataContract.Heart.COLUMN_NAME_BAND_INDEX + " = ?", new String[]{String.valueOf(bandIndex)},
                null, null, null);
        if (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(UserDataContract.Heart.COLUMN_NAME_HEART)) > 0 ?
                    true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * CONFLICT_REPLACE overwrites a row that clashes on a unique constraint instead of failing;
     * the boolean is bound as 1 or 0.
     */
    public void setHeart(int bandIndex, boolean value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserDataContract.Heart.COLUMN_NAME_BAND_INDEX, bandIndex);
        values.put(UserDataContract.Heart.COLUMN_NAME_HEART, value);

        db.insertWithOnConflict(UserDataContract.Heart.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads only rows whose heart equals 1, highest index first, so every returned Heart is true.
     */
    public List<Heart> getHearts() {
        List<Heart> result = new ArrayList<Heart>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(UserDataContract.Heart.TABLE_NAME, null,
                UserDataContract.Heart.COLUMN_NAME_HEART + " = ?", new String[]{"1"},
                null, null, UserDataContract.Heart.COLUMN_NAME_BAND_INDEX + " DESC");
        while (cursor.moveToNext()) {
            int bandIndex = cursor.getInt(cursor.getColumnIndex(UserDataContract.Heart.COLUMN_NAME_BAND_INDEX));
            boolean heart = (cursor.getInt(cursor.getColumnIndex(UserDataContract.Heart.COLUMN_NAME_HEART)) > 0 ?
                    true : false);
            result.add(new Heart(bandIndex, heart));
        }
        cursor.close();
        return result;
    }
}
