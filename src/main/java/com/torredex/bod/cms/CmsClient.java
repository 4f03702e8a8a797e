/*
 * Fetches content from the CMS with HTTP GETs through the inherited RestClient.get, resolving each
 * path against the base URI already set on the client. Each method catches any exception, logs it
 * and returns a fallback instead of throwing: today's date, null, null, or the bands parsed so
 * far.
 */
package com.torredex.bod.cms;

import android.content.Context;
import android.util.Log;

import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsClient extends RestClient {
    private static final String TAG = "CmsClient";

    public CmsClient(Context context) {
        super(context);
    }

    /**
     * Reads "staging_end" from the date-window JSON object. Any failure, whether network, parsing
     * or a missing key, returns BandDate.today() instead.
     */
    public BandDate getStagingEndDate() {
        BandDate date;
        try {
            String path = "/api/v1/date_window";
            RestResponse response = get(path);
            JSONObject object = response.getJsonObject();
            String staging_end = object.getString("staging_end");
            date = BandDate.dateFromIsoString(staging_end);
        } catch (Exception e) {
            Log.e(TAG, "Error getting staging date.", e);
            date = BandDate.today();
        }
        return date;
    }

    /**
     * Returns the "url" of the first array entry whose content_type is exactly "audio/mp3".
     * Returns null when no entry matches or anything fails.
     */
    public String getSongURL(String bandID, String songID) {
        try {
            String path = "/api/v1/song_encrypted_urls/for_song";
            // The IDs are trimmed before they are appended, so a bandID of " 42 " is sent as
            // band_unique_id=42.
            RestResponse restResponse = get(path + "?band_unique_id=" + bandID.trim() + "&song_itunes_id=" + songID.trim());
            String body = restResponse.getContentAsString();
            JSONArray json = new JSONArray(body);
            for (int i = 0; i < json.length(); i++) {
                JSONObject url = json.getJSONObject(i);
                if (url.getString("content_type").equals("audio/mp3")) {
                    return url.getString("url");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error finding URL", e);
        }
        return null;
    }

    /**
     * Returns the raw XML body for the given date, or null when the request fails.
     */
    public String getBandPlist(BandDate bandDate) {
        String contentAsString = null;
        try {
            String path = "/api/v1/bands/date/" + bandDate.getIsoString() + ".xml";
            RestResponse restResponse = get(path);
            contentAsString = restResponse.getContentAsString();
        } catch (Exception e) {
            Log.e(TAG, "Error finding URL", e);
        }
        return contentAsString;
    }

    /**
     * Builds one memento per element of the summary array. A failure part-way keeps the earlier
     * entries: if the third element lacks "genre", the list returned holds two bands.
     */
    public List<BandMemento> getBandSummary() {
        ArrayList<BandMemento> bands = new ArrayList<BandMemento>();
        try {
            String path = "/api/v1/bands/summary.json";
            RestResponse restResponse = get(path);
            JSONArray body = restResponse.getJsonArray();
            for (int i = 0; i < body.length(); i++) {
                JSONObject bandJson = body.getJSONObject(i);
                // The publish date becomes the memento's issue number through BandDate.
                BandDate date = BandDate.dateFromIsoString(bandJson.getString("publish_date"));
                BandMemento bandMemento = new BandMemento( date.issueNumber(), bandJson.getString("name"),bandJson.getString("one_liner"), bandJson.getString("genre"));
                bands.add(bandMemento);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error finding URL", e);
        }
        return bands;
    }
}
