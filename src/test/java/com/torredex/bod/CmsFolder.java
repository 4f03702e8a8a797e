/*
 * Builds band plists as nested maps, with band() calling song(), mp3() and url(), and writes them
 * to the folder from dir() as XML files named by issue number; clear() deletes them again. dir()
 * reads its system property on every call and throws when it is missing, so each method that
 * touches files fails fast outside the test script.
 */
package com.torredex.bod;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.torredex.bod.assets.BandDate;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folder the band CMS stand-in serves (system property "cms.dir"): tests put band plists in
 * it and take them out again.
 */
public final class CmsFolder {

    private CmsFolder() {
    }

    public static File dir() {
        String dir = System.getProperty("cms.dir");
        // Without the property there is no folder to serve, so the run stops here with a hint
        // instead of writing somewhere else.
        if (dir == null) {
            throw new IllegalStateException("cms.dir is not set: run the tests with scripts/test.sh");
        }
        return new File(dir);
    }

    /**
     * A band plist with every key the app reads. Its songs are served as audio/mp3 from the CMS's
     * media host; its artist id is "A" and the issue number.
     */
    public static NSDictionary band(int issueNumber, String name, String... tags) {
        // The ISO string is year, month and day joined by dashes; splitting gives them in that
        // order.
        BandDate date = BandDate.dateForIndex(issueNumber);
        String[] ymd = date.getIsoString().split("-");
        NSDictionary band = new NSDictionary();
        band.put("name", name);
        band.put("one_liner", name + " play songs for the " + date.getHumanReadableDate() + " issue.");
        // Month and day go through parseInt, which drops leading zeros ("03" becomes "3"), while
        // the year stays as text; the three are joined as month|day|year.
        band.put("date", Integer.parseInt(ymd[1]) + "|" + Integer.parseInt(ymd[2]) + "|" + ymd[0]);
        // For issue 12 this is "A12".
        band.put("itunes_artist_id", "A" + issueNumber);
        band.put("location", "Somewhere, Earth");
        band.put("genre", "Test Pop");
        band.put("twitter_handle", "band" + issueNumber);
        band.put("tags", Arrays.asList(tags));
        // Two songs whose ids append "01" and "02" to the issue number as text: issue 12 gives
        // "1201" and "1202", and each gets one audio/mp3 entry built from its id.
        band.put("playlist", Collections.singletonMap("featured_songs", Arrays.asList(
                song(name + " first song", issueNumber + "01", mp3(issueNumber + "01")),
                song(name + " second song", issueNumber + "02", mp3(issueNumber + "02")))));
        // Empty lists keep these keys present for the app to read.
        band.put("videos", Collections.emptyList());
        band.put("quotes", Collections.emptyList());
        band.put("band_bio", "Ann Example|voice BIO " + name + " were made up for a test.");
        return band;
    }

    public static Map<String, Object> song(String trackName, String itunesId, List<Map<String, String>> urls) {
        Map<String, Object> song = new HashMap<String, Object>();
        song.put("track_name", trackName);
        song.put("itunes_id", itunesId);
        // The list of content type and url entries is stored under this key exactly as passed.
        song.put("encrypted_urls", urls);
        return song;
    }

    public static List<Map<String, String>> mp3(String itunesId) {
        // A list of one entry, so each song has exactly one source.
        return Collections.singletonList(url("audio/mp3", "http://media.example/songs/" + itunesId + ".mp3"));
    }

    public static Map<String, String> url(String contentType, String url) {
        Map<String, String> entry = new HashMap<String, String>();
        entry.put("content_type", contentType);
        entry.put("url", url);
        return entry;
    }

    public static File put(NSDictionary band) throws IOException {
        // The file name comes from the dictionary's own "date" key, not an argument, so changing a
        // band's date moves it to that issue's file, and a second band on the same issue
        // overwrites the first.
        File file = file(BandDate.dateFromPlist(band.objectForKey("date").toString()).issueNumber());
        PropertyListParser.saveAsXML(band, file);
        return file;
    }

    public static File file(int issueNumber) {
        // The name is the bare issue number plus ".plist", which is the name put() writes.
        return new File(dir(), issueNumber + ".plist");
    }

    public static void clear() {
        // listFiles gives null when the path is not a readable directory; then there is nothing to
        // delete. Delete results are not checked.
        File[] plists = dir().listFiles();
        if (plists != null) {
            for (File plist : plists) {
                plist.delete();
            }
        }
    }
}
