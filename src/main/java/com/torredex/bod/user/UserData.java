/*
 * Declares the user-data operations: two login paths that report through UserDataCallback,
 * unlocking and lock checks per BandDate, a points balance, Facebook login status and a settable
 * Clock, with initialize(Context) preparing the storage.
 */
package com.torredex.bod.user;

import android.app.Activity;
import android.content.Context;

import com.torredex.bod.assets.BandDate;
import com.torredex.bod.util.Clock;

public interface UserData {

    void login (String username, String password, UserDataCallback callback);

    void login (Activity activity, UserDataCallback callback);

    void unlock(BandDate bandDate);

    BandDate getUnlockDate();

    int getPoints();

    void addPoints(int points);

    /**
     * Method used to initialize the user data storage.
     */
    void initialize(Context context);

    boolean isLocked(BandDate date);

    boolean isLoggedInToFacebook();

    void setClock(Clock clock);
}
