/*
 * A thin, read-only view of the string resources that hold server settings. Each getter looks up
 * its resource again on every call rather than caching the value.
 */
package com.torredex.bod;

import android.content.Context;
import android.content.res.Resources;

/**
 * Addresses and keys of the servers the app talks to, read from string resources.
 */
public class Configuration {

    /**
     * Taken from the context at construction. BodModule keeps one Configuration per graph.
     */
    private final Resources resources;

    public Configuration(Context context) {
        this.resources = context.getResources();
    }

    public String getParseApplicationId() {
        return resources.getString(R.string.parse_application_id);
    }

    public String getParseClientKey() {
        return resources.getString(R.string.parse_client_key);
    }

    public String getParseServerUrl() {
        return resources.getString(R.string.parse_server_url);
    }

    public String getCmsBaseUri() {
        return resources.getString(R.string.cms_base_uri);
    }

    public String getCmsAuthToken() {
        return resources.getString(R.string.cms_auth_token);
    }
}
