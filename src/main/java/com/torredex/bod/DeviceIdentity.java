/*
 * An instance is only obtained through initialize, and each call reads the preferences again.
 */
package com.torredex.bod;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One user id per install, made on first use and kept in the preferences.
 */
public class DeviceIdentity {

    private static final String PREFERENCES = "DeviceIdentity";
    private static final String KEY_USER_ID = "bodUserId";

    private final String userId;

    private DeviceIdentity(String userId) {
        this.userId = userId;
    }

    public static DeviceIdentity initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String userId = preferences.getString(KEY_USER_ID, null);
        // This is null only when no id has been stored yet, such as on the first run or after the
        // app's data is cleared.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before initialize returns, and
            // later calls read the same value.
            preferences.edit().putString(KEY_USER_ID, userId).commit();
        }
        return new DeviceIdentity(userId);
    }

    public String getUserId() {
        return userId;
    }
}
