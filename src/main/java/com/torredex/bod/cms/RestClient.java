/*
 * Thin JSON-over-HTTP client on AndroidHttpClient. Paths are resolved against baseUri, and every
 * request carries the auth token and JSON headers. A new client is built per request and closed
 * after it. The whole response is buffered into a RestResponse before the close. setBaseUri has to
 * be called before any request, because resolve parses that value.
 */
package com.torredex.bod.cms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    private static final String TAG = "RestClient";
    protected final Context context;
    protected String baseUri;
    /**
     * Sent as the X-AUTH-SECRET header value on every request.
     */
    protected String authToken;

    public RestClient(Context context) {
        this.context = context;
    }

    /**
     * Builds a user agent from the package version. For example, versionCode 12 and versionName
     * "1.2" give "BoD-Android/12 (VersionName 1.2)". If the package lookup fails, it stays
     * "BoD-Android".
     */
    protected AndroidHttpClient createClient() {
        String userAgent = "BoD-Android";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent += "/" + packageInfo.versionCode + " (VersionName " + packageInfo.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AndroidHttpClient.newInstance(userAgent);
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * POSTs the JSON object's text as a UTF-8 string body.
     */
    public RestResponse create(String path, JSONObject json) throws IOException, JSONException {
        HttpPost post = new HttpPost(resolve(path));
        StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
        post.setEntity(stringEntity);
        return execute(post);
    }

    /**
     * Uses standard URI resolution, so an absolute path replaces the base path. A base ending in
     * /app/ with path /api/v1/x yields the host root plus /api/v1/x, dropping /app/.
     */
    protected URI resolve(String path) {
        URI uri = URI.create(baseUri);
        return uri.resolve(path);
    }

    protected RestResponse get(String path) throws IOException, JSONException {
        HttpGet request = new HttpGet(resolve(path));
        return execute(request);
    }

    /**
     * The same three headers are set on every request, so GETs also carry Content-Type.
     */
    private RestResponse execute(HttpUriRequest request) throws IOException, JSONException {
        request.setHeader("X-AUTH-SECRET", authToken);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");

        AndroidHttpClient client = createClient();
        try {
            HttpResponse response = client.execute(request);
            // RestResponse reads the entity before the finally block closes the client. That is
            // why its data stays usable after the connection is gone.
            return new RestResponse(response);
        } finally {
            client.close();
        }
    }

    /**
     * Reads the whole entity as text and parses it as a single JSON object.
     */
    protected JSONObject json(HttpEntity entity) throws IOException, JSONException {
        String body = EntityUtils.toString(entity);
        return new JSONObject(body);
    }

    public Context getContext() {
        return context;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Immutable snapshot of a response: status code, full body text and the Location header. The
     * accessors ignore the status code.
     */
    public static class RestResponse {

        private final int responseCode;
        private final String body;
        private final String location;

        /**
         * The body is consumed here in one read, and location stays null when no Location header
         * is present.
         */
        public RestResponse(HttpResponse response) throws IOException {
            responseCode = response.getStatusLine().getStatusCode();
            body = EntityUtils.toString(response.getEntity());
            Header location = response.getFirstHeader("Location");
            if (location != null) {
                this.location = location.getValue();
            } else {
                this.location = null;
            }
        }

        public JSONObject getJsonObject() throws IOException, JSONException {
            //TODO Check that the json content type matches
            return new JSONObject(body);
        }

        /**
         * Parses the stored body anew on each call.
         */
        public JSONArray getJsonArray() throws JSONException {
            //TODO Check that the json content type matches
            return new JSONArray(body);
        }

        public String getContentAsString() throws IOException, JSONException {
            return body;
        }

        @Override
        public String toString() {
            return "RestResponse{" +
                    "responseCode=" + responseCode +
                    ", body='" + body + '\'' +
                    ", location='" + location + '\'' +
                    '}';
        }

        public String getLocation() {
            return location;
        }
    }
}
