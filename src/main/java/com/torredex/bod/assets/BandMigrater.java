/*
 * Loads band records into BandRepository from bundled assets and from numbered migration files.
 * migrate walks the numbers from just after the one last recorded for a schedule up to the
 * requested version, first from bundled assets and then from a remote bucket. Each number is
 * recorded only after its migration applies. Because the remote pass rereads the recorded number,
 * it picks up where the local pass stopped. importJson and importPList instead add bands to the
 * repository directly.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.JsonReader;
import android.util.Log;

import com.torredex.bod.calendar.MigrationListener;
import com.torredex.bod.util.Closeables;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static java.lang.String.format;

public class BandMigrater {
    private static final String TAG = "BandMigrater";
    private BandRepository bandRepository;
    private Context context;
    private final MigrationListener listener;

    public BandMigrater(BandRepository bandRepository, Context context, MigrationListener listener) {
        this.bandRepository = bandRepository;
        this.context = context;
        this.listener = listener;
    }

    public void importPList(InputStream inputStream) throws Exception {
        BandParser parser = new BandParser();
        Band band = parser.parsePlist(inputStream);
        bandRepository.addBand(band.issueNumber(), band.name(), band.oneLiner(), band.genre());
    }

    /**
     * Returns the number actually reached, which stays below version when a step was missing or
     * failed.
     */
    public int migrate(String schedule, int version) {
        applyLocalMigrations(schedule, version);
        applyRemoteMigrations(schedule, version);
        return bandRepository.getLastMigration(schedule);
    }

    private void applyRemoteMigrations(String schedule, int version) {
        int counter = bandRepository.getLastMigration(schedule);
        // The loop stops at the first null parse or exception, so later numbers wait for the next
        // call instead of being skipped.
        while (counter < version) {
            counter++;
            try {
                URL url = new URL(format("https://s3.amazonaws.com/example-bucket/live/%s/%d.json", schedule, counter));
                Log.i(getClass().getName(), format("Applying remote migration %s", url));
                AssetMigrationParser parser = new AssetMigrationParser(url);
                AssetMigration migration = parser.parseFromURL();
                if (migration != null) {
                    // Remote migrations get no AssetManager, only the repository, context and
                    // listener.
                    migration.apply(null, bandRepository, context, listener);
                    bandRepository.recordMigration(schedule, counter);
                } else {
                    break;
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "Could not apply migration " + counter, e);
                break;
            }
        }
    }

    private void applyLocalMigrations(String schedule, int version) {
        int counter = bandRepository.getLastMigration(schedule);
        while (counter < version) {
            counter++;
            InputStream in = null;
            try {
                // Asset paths have the form schedule/N.json, e.g. schedule "s" with counter 3
                // gives "s/3.json".
                String fileName = format("%s/%d.json", schedule, counter);
                Log.i(getClass().getName(), format("Applying migration %s", fileName));
                AssetMigrationParser parser = new AssetMigrationParser(schedule);
                AssetManager assets = context.getAssets();
                in = assets.open(fileName);
                AssetMigration migration = parser.parse(in);
                if (migration != null) {
                    migration.apply(assets, bandRepository, context, listener);
                    bandRepository.recordMigration(schedule, counter);
                } else {
                    break;
                }
            } catch (FileNotFoundException ignore) {
                break;
            } catch (Exception e) {
                Log.e(getClass().getName(), "Error in local migration " + counter, e);
                break;
            } finally {
                Closeables.safelyClose(in);
            }
        }
    }

    public void importJson() throws IOException {
        AssetManager assets = context.getAssets();
        // The summary is a JSON array of band objects, and readBand reads each one.
        InputStream in = assets.open("asset_migrations/summary.json");
        JsonReader jsonReader = new JsonReader(new InputStreamReader(in));
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                readBand(jsonReader);
            }
            jsonReader.endArray();
        } finally {
            Closeables.safelyClose(jsonReader);
        }
    }

    private void readBand(JsonReader jsonReader) throws IOException {
        String name = null;
        BandDate date = null;
        String oneLiner = null;
        String genre = null;
        String[] tags = null;
        jsonReader.beginObject();
        // Unknown keys go through skipValue so that the reader stays aligned on the next name.
        while (jsonReader.hasNext()) {
            String propName = jsonReader.nextName();
            if (propName.equals("name")) {
                name = jsonReader.nextString();
            } else if (propName.equals("publish_date")) {
                date = BandDate.dateFromIsoString(jsonReader.nextString());
            } else if (propName.equals("one_liner")) {
                oneLiner = jsonReader.nextString();
            } else if (propName.equals("genre")) {
                genre = jsonReader.nextString();
            } else if (propName.equals("tags")) {
                tags = readTags(jsonReader);
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // The band is added before its tags are set, and both are keyed by the issue number taken
        // from publish_date.
        bandRepository.addBand(date.issueNumber(), name, oneLiner, genre);
        bandRepository.updateTags(date.issueNumber(), tags);
    }

    private String[] readTags(JsonReader jsonReader) throws IOException {
        List<String> tags = new ArrayList<String>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            tags.add(jsonReader.nextString());
        }
        jsonReader.endArray();
        return tags.toArray(new String[tags.size()]);
    }

}
