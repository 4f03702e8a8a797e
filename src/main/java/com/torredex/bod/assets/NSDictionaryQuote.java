/*
 * Serves a Quote from a plist dictionary. Each call reads "body", "attribution" or "source" and
 * passes it through Strings.removeWhitespace; nothing is cached.
 */
package com.torredex.bod.assets;

import com.torredex.bod.util.Strings;
import com.dd.plist.NSDictionary;

public class NSDictionaryQuote implements Quote {
    private NSDictionary quoteDict;

    public NSDictionaryQuote(NSDictionary quoteDict) {
        this.quoteDict = quoteDict;
    }

    @Override
    public String body() {
        String body = quoteDict.objectForKey("body").toString();
        return Strings.removeWhitespace(body);
    }

    @Override
    public String attribution() {
        return Strings.removeWhitespace(quoteDict.objectForKey("attribution").toString());
    }

    @Override
    public String source() {
        return Strings.removeWhitespace(quoteDict.objectForKey("source").toString());
    }
}
