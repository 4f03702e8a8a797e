/*
 * Stand-in for the Parse Facebook sign-in utilities, which no registry serves. Sign-in services
 * are not rebuilt here: every log-in is refused with a ParseException, so callers take their
 * error path.
 */
package com.parse;

import android.app.Activity;

import java.util.Date;

public final class ParseFacebookUtils {

    private static final String FACEBOOK = "facebook";

    private static String applicationId;

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
        applicationId = appId;
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(FACEBOOK);
    }

    public static void logIn(String facebookId, String accessToken, Date expirationDate, LogInCallback callback) {
        callback.done(null, refusal());
    }

    public static void logIn(Activity activity, LogInCallback callback) {
        callback.done(null, refusal());
    }

    private static ParseException refusal() {
        return new ParseException(ParseException.OTHER_CAUSE,
                "Facebook sign-in is not available (application " + applicationId + ")");
    }
}
