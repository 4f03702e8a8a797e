package com.torredex.bod.user;

/**
 * Implemented by callers of either UserData.login overload to learn how logging in ended.
 */
public interface UserDataCallback {

    /**
     * Method that will be called once the logging in process has been finished.
     * @param loggedIn Whether or not the user has been logged in
     * @param error In case something went wrong a {@code UserDataError} will be reported here
     */
    public void done(boolean loggedIn, UserDataError error);

}
