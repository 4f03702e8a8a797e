/*
 * A Quote whose three fields always return the same fixed text, with no band data behind it.
 */
package com.torredex.bod.ui.flipstream;

import com.torredex.bod.assets.Quote;

public class FakeQuote implements Quote {
    @Override
    public String body() {
        return "There is a tide in the affairs of men, which, taken at the flood leads on to fortune" ;
    }

    @Override
    public String attribution() {
        return "William Shaespeare";
    }

    @Override
    public String source() {
        return "Julius Caesar";
    }
}
