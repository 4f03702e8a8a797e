/*
 * Builds an AssetMigration from JSON read from a stream, a string or a URL. The top-level object
 * gives the name and an array of actions, and each known action type becomes a PatchAction,
 * RefreshAction or UpdateTagAction. Patch locations resolve against the base path or the URL,
 * whichever the constructor set.
 */
package com.torredex.bod.assets;

import android.net.http.AndroidHttpClient;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class AssetMigrationParser {

  private static final String TAG = "AssetMigrationParser";

  private URL url;
  private String baseMigrationPath;

  public AssetMigrationParser(String baseMigrationPath) {
    this.baseMigrationPath = baseMigrationPath;
  }

  public AssetMigrationParser(URL url) {
    this.url = url;
  }

  private AssetMigration parse(Reader in) throws IOException {
    JsonReader reader = new JsonReader(in);
    // This name is kept if there is no "name" field; actions stays empty without an "actions"
    // field.
    String migrationName = "Unnamed migration";
    List<Action> actions = new ArrayList<Action>();
    reader.beginObject();
    while(reader.hasNext()) {
      String name = reader.nextName();
      if(name.equals("name")) {
        migrationName = reader.nextString();
      } else if(name.equals("actions")) {
        actions = readActions(reader);
      }
    }
    reader.endObject();
    return new AssetMigration(migrationName, actions);
  }

  private List<Action> readActions(JsonReader reader) throws IOException {
    ArrayList<Action> actions = new ArrayList<Action>();
    reader.beginArray();
    while(reader.hasNext()) {
      reader.beginObject();
      // Action fields are read by position, not by key. The first value is the type, and the type
      // fixes the rest: a patch's location comes next, a refresh's ISO date, and for update_tags
      // the band name and then a tag array.
      reader.nextName();
      String actionType = reader.nextString();
      if(actionType.equals("patch")) {
        reader.nextName();
        String uri = reader.nextString();
        if(baseMigrationPath != null) {
          // Every "./" becomes "/", so base "migrations" with "./3/patch.plist" gives
          // "migrations/3/patch.plist".
          String assetPath = baseMigrationPath + uri.replace("./", "/");
          actions.add(new PatchAction(assetPath));
        } else if (url != null) {
          // This is resolved against the migration's own URL, so "./p.plist" beside ".../m/3.json"
          // becomes ".../m/p.plist".
          actions.add(new PatchAction(new URL(url, uri)));
        }
      } else if(actionType.equals("refresh")) {
        reader.nextName();
        String dateString = reader.nextString();
        actions.add(new RefreshAction(BandDate.dateFromIsoString(dateString)));
      } else if(actionType.equals("update_tags")) {
        reader.nextName();
        String bandName = reader.nextString();
        reader.nextName();
        String[] tags = parseTags(reader);
        actions.add(new UpdateTagAction(bandName, tags));
      }
      // Fields the action's type does not read, and those of an unknown type, are skipped.
      while(reader.hasNext()) {
        reader.nextName();
        reader.skipValue();
      }
      reader.endObject();
    }
    reader.endArray();
    return actions;
  }

  private String[] parseTags(JsonReader reader) throws IOException {
    ArrayList<String> tags = new ArrayList<String>();
    reader.beginArray();
    while(reader.hasNext()) {
      tags.add(reader.nextString());
    }
    reader.endArray();
    return tags.toArray(new String[tags.size()]);
  }

  public AssetMigration parse(InputStream in) throws IOException {
    return parse(new InputStreamReader(in));
  }

  public AssetMigration parse(String string) throws IOException {
    return parse(new StringReader(string));
  }

  public AssetMigration parseFromURL() throws Exception {
    final AndroidHttpClient client = AndroidHttpClient.newInstance("BandOfTheDay-Android");
    try {
      final HttpGet get = new HttpGet(url.toURI());
      HttpResponse response = client.execute(get);
      // Any status outside 200 to 299 yields null instead of an exception.
      if(response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300) {
        Log.i(TAG, "Migration " + url + " was not found");
        return null;
      }
      // The body is fully parsed here, before the finally block closes the client.
      return parse(response.getEntity().getContent());
    } finally {
      client.close();
    }
  }

}
