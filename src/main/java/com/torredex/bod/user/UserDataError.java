/*
 * Wraps a Parse ParseException in a storage-neutral error type whose message is the exception's
 * localized message. createFromException returns null for a null exception, so callers can pass
 * its result straight to UserDataCallback.
 */
package com.torredex.bod.user;

import com.parse.ParseException;

public abstract class UserDataError {

    public static UserDataError createFromException(ParseException e) {
        UserDataError error = null;
        if (e != null) {
            error = new ParseError(e);
        }
        return error;
    }

    public abstract String getLocalizedMessage();

    private static class ParseError extends UserDataError {
        private ParseException e;

        public ParseError(ParseException e) {
            this.e = e;
        }

        @Override
        public String getLocalizedMessage() {
            return e.getLocalizedMessage();
        }
    }
}
