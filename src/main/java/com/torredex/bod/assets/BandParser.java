/*
 * Parses a property-list stream whose root must be a dictionary and wraps that dictionary in a
 * Band.
 */
package com.torredex.bod.assets;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BandParser {
    public Band parsePlist(InputStream inputStream) throws Exception {
        BufferedInputStream buff = new BufferedInputStream(inputStream);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(buff);
        return new Band(rootDict);
    }
}
