/*
 * Maps calendar days to consecutive issue numbers counted from 2011-09-11 (issue 1), so a BandDate
 * holds only that integer and derives its UTC-midnight DateTime when needed. Dates come in from
 * ISO strings, "month|day|year" plist strings, year/month/day values or raw indexes, and only the
 * year/month/day route goes through a static cache keyed by "y-m-d". overrideToday pins the
 * current date: now() and today() honour it, and so do the tomorrow checks, lastDayOfWeek,
 * allMonths and Month.endIndex, which call them. The nested Month type steps through calendar
 * months and turns each one into a range of issue numbers.
 */
package com.torredex.bod.assets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import static java.lang.String.format;

public class BandDate implements Comparable<BandDate> {
    /**
     * Day with issue number 1; every index is a day count from here, so earlier days give zero or
     * negative indexes.
     */
    public static final DateTime START_DATE = new DateTime(2011, 9, 11, 0, 0, DateTimeZone.UTC);
    /**
     * Created lazily by cache() and filled only by dateForYMD, so instances built by the other
     * factories are never shared.
     */
    private static HashMap<String, BandDate> cache;
    /**
     * When set, replaces the current date in now() and today(); null means the device clock is
     * used.
     */
    private static BandDate mFakeToday;

    private final DateTimeFormatter isoDateFormat = DateTimeFormat.forPattern("YYYY-MM-dd");
    /**
     * Same instance as isoDateFormat, so getHumanReadableDate prints the same text as
     * getIsoString.
     */
    private final DateTimeFormatter formatter = isoDateFormat;
    private final int bandIndex;
    /**
     * Filled on the first call to dateTime(); bandIndex is final, so the cached value cannot go
     * stale.
     */
    private DateTime cachedDateTime;

    private BandDate(int index) {
        bandIndex = index;
    }

    private BandDate(int year, int month, int day) {
        DateTime dateTime = dateTime(year, month, day);
        bandIndex = indexForDateTime(dateTime);
    }

    private BandDate(DateTime dateTime) {
        bandIndex = indexForDateTime(dateTime);
    }

    /**
     * For example, 2011-09-12 is one day after START_DATE and gets index 2; START_DATE itself gets
     * 1.
     */
    private int indexForDateTime(DateTime dateTime) {
        return Days.daysBetween(START_DATE, dateTime).getDays() + 1;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BandDate bandDate = (BandDate) o;

        // Equality, hashCode and compareTo all use only the index, so two instances for the same
        // day are interchangeable.
        return bandIndex == bandDate.bandIndex;
    }

    public int issueNumber() {
        return bandIndex;
    }

    public static BandDate dateForIndex(int index) {
        return new BandDate(index);
    }

    public BandDate weeksPrior(int weeks) {
        // Subtracts one week fewer than asked: weeksPrior(1) is the same day and weeksPrior(5)
        // goes back 28 days.
        return new BandDate(dateTime().minusWeeks(weeks - 1));
    }

    public BandDate weeksLater(int numberOfWeeks) {
        return new BandDate(dateTime().plusWeeks(numberOfWeeks));
    }

    /**
     * Compares index difference against the current day (or the override): tomorrow is exactly 1,
     * two or more days ahead is after tomorrow, and today or past days give false for both checks.
     */
    public boolean isAfterTomorrow() {
        BandDate today = bandDateForDateTime(now());
        return issueNumber() - today.issueNumber() > 1;
    }

    public boolean isTomorrow() {
        BandDate today = bandDateForDateTime(now());
        return issueNumber() - today.issueNumber() == 1;
    }

    /**
     * Keeps the current time of day and zone but swaps in the override's year, month and day, so
     * callers that add days or read the weekday see the fake date.
     */
    public static DateTime now() {
        DateTime now = DateTime.now();
        if (mFakeToday != null) {
            DateTime dateTime = mFakeToday.dateTime();
            now = now.withDate(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        }
        return now;
    }

    /**
     * Unlike now(), this returns the override instance itself; otherwise the date fields are read
     * in the device's default zone.
     */
    public static BandDate today() {
        BandDate today;
        if (mFakeToday != null) {
            today = mFakeToday;
        } else {
            DateTime now = DateTime.now();
            today = bandDateForDateTime(now);
        }
        return today;
    }

    /**
     * Reads the calendar fields in the zone of the given DateTime and rebuilds them at UTC
     * midnight, dropping the time of day; this path skips the cache.
     */
    public static BandDate bandDateForDateTime(DateTime now) {
        return new BandDate(
                now.year().get(),
                now.monthOfYear().get(),
                now.dayOfMonth().get());
    }

    /**
     * @return the date of the previous Sunday (including today), from this BandDate
     */
    public BandDate previousSunday() {
        // Joda numbers Monday 1 through Sunday 7, so subtracting the weekday number lands on the
        // prior Sunday: a Wednesday (3) steps back 3 days.
        return dateTime().dayOfWeek().get() == DateTimeConstants.SUNDAY ? this : new BandDate(dateTime().minusDays(dateTime().dayOfWeek().get()));
    }

    public static BandDate lastDayOfWeek() {
        DateTime now = now();
        // Moves forward to the coming Sunday. On a Sunday, 7 - 7 = 0 and the day itself is used.
        // The day is taken as the device sees it, as today() does.
        return bandDateForDateTime(now.plusDays(DateTimeConstants.SUNDAY - now.dayOfWeek().get()));
    }

    @Override public int hashCode() {
        return bandIndex;
    }

    @Override public String toString() {
        return "BandDate{" +
                "index=" + bandIndex +
                ".date=" + getIsoString() +
                '}';
    }

    public static BandDate dateFromIsoString(String isoDate) {
        // Expects year-month-day; integer parsing drops leading zeros, so "2011-09-11" and
        // "2011-9-11" share one cache entry.
        String[] split = isoDate.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        return dateForYMD(year, month, day);
    }

    public static BandDate dateFromPlist(String plistString) {
        // Field order is month|day|year, e.g. "9|11|2011"; the bar is escaped because split takes
        // a regular expression.
        String[] split = plistString.split("\\|");
        int month = Integer.parseInt(split[0]);
        int day = Integer.parseInt(split[1]);
        int year = Integer.parseInt(split[2]);
        return dateForYMD(year, month, day);
    }

    private static DateTime dateTime(int year, int month, int day) {
        // Every day is anchored at UTC midnight so that Days.daysBetween counts whole days without
        // zone shifts.
        return new DateTime(year, month, day, 0, 0, DateTimeZone.UTC);
    }

    private static Map<String, BandDate> cache() {
        if (cache == null) {
            cache = new HashMap<String, BandDate>();
        }

        return cache;
    }

    /**
     * Inverse of indexForDateTime: index 1 yields START_DATE and index 32 yields 2011-10-12.
     */
    DateTime dateTime() {
        if (cachedDateTime == null) {
            cachedDateTime = START_DATE.plusDays(bandIndex - 1);
        }
        return cachedDateTime;
    }

    public static BandDate dateForYMD(int year, int month, int day) {
        // The key is unpadded, e.g. 2011-9-11, so repeated calls for one day return the same
        // instance.
        String key = format("%d-%d-%d", year, month, day);
        BandDate value = cache().get(key);
        if (value == null) {
            value = new BandDate(year, month, day);
            cache().put(key, value);
        }
        return value;
    }

    public String dayOfMonth() {
        return dateTime().dayOfMonth().getAsString();

    }

    public String getShortMonth() {
        return dateTime().monthOfYear().getAsShortText();
    }

    public String getLongMonth() {
        return dateTime().monthOfYear().getAsText();
    }

    public Integer getDayValue() {
        return dateTime().dayOfMonth().get();
    }

    public String getHumanReadableDate() {
        return formatter.print(dateTime());
    }

    /**
     * Lists each month from September 2011 through the month of today() inclusive, using the
     * override if one is set.
     */
    public static List<Month> allMonths() {
        ArrayList<Month> months = new ArrayList<Month>();
        Month month = monthForYM(2011, 9);
        Month today = today().month();
        while (month.isLessOrEqual(today)) {
            months.add(month);
            month = month.nextMonth();
        }
        return months;
    }

    public Month month() {
        return new Month(this);
    }

    public static Month monthForYM(int year, int month) {
        return new Month(year, month);
    }

    public String getIsoString() {
        return isoDateFormat.print(dateTime());
    }

    /**
     * Works on the index directly with no calendar lookup or cache; going past START_DATE gives
     * zero or negative indexes.
     */
    public BandDate minusDays(int count) {
        return dateForIndex(issueNumber() - count);
    }

    public BandDate plusDays(int count) {
        return dateForIndex(issueNumber() + count);
    }

    @Override public int compareTo(BandDate bandDate) {
        // Index difference, so the result is negative when this day is earlier.
        return bandIndex - bandDate.bandIndex;
    }

    public static void overrideToday(BandDate fakeToday) {
        BandDate.mFakeToday = fakeToday;
    }

    public static void clearOverrideToday() {
        BandDate.mFakeToday = null;
    }

    public boolean isBefore(BandDate band) {
        return compareTo(band) < 0;
    }

    /**
     * Goes to the Sunday on or before this day, then four more weeks back; from Sunday 2011-10-09
     * this gives 2011-09-11.
     */
    public BandDate startOfMonth() {
        return previousSunday().weeksPrior(5);
    }

    /**
     * Calendar month identified by year and 1-based month number; equality and hashing use both
     * fields.
     */
    public static class Month {
        private final int year;
        private final int month;

        public Month(BandDate bandDate) {
            this.year = bandDate.dateTime().getYear();
            this.month = bandDate.dateTime().getMonthOfYear();
        }

        public Month(int year, int month) {
            this.year = year;
            this.month = month;
        }

        @Override public String toString() {
            return format("%d-%02d", year, month);
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Month month1 = (Month) o;

            if (month != month1.month) return false;
            if (year != month1.year) return false;

            return true;
        }

        @Override public int hashCode() {
            int result = year;
            result = 31 * result + month;
            return result;
        }

        /**
         * Orders by year first and then by month, so 2011-12 comes before 2012-01.
         */
        public boolean isLessOrEqual(Month that) {
            if (year == that.year) {
                return this.month <= that.month;
            }
            return this.year < that.year;
        }

        public Month nextMonth() {
            int nextYear = year;
            int nextMonth = month + 1;

            // December rolls over to January of the next year.
            if (nextMonth > 12) {
                nextMonth = 1;
                nextYear = year + 1;
            }

            return new Month(nextYear, nextMonth);
        }

        public String getMonthString() {
            // The month name comes from Joda's text for the first day of the month, in the default
            // locale.
            return startOfMonth().getLongMonth();
        }

        private BandDate startOfMonth() {
            return BandDate.dateForYMD(year, month, 1);
        }

        public int startIndex() {
            // Clamps to 1 because the first day of September 2011 lies before START_DATE and would
            // give index -9.
            return Math.max(startOfMonth().issueNumber(), 1);
        }

        public int endIndex() {
            // Last day before the next month's first issue, capped at today's issue so the current
            // month stops at today; September 2011 ends at index 20 (2011-09-30).
            return Math.min(nextMonth().startIndex() - 1, today().issueNumber());
        }

        public String getYearString() {
            return String.valueOf(year);
        }

        public static Month parse(String string) {
            // Reads the year-month form that toString writes, e.g. "2011-09" gives year 2011 and
            // month 9.
            String[] parts = string.split("-");
            return new Month(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }

        public BandDate startDate() {
            return BandDate.dateForIndex(this.startIndex());
        }

    }

}
