/*
 * Reads an interview from a property-list dictionary: an intro string under "intro", and an array
 * of bite dictionaries under "bites" that are each wrapped as a Bite.
 */
package com.torredex.bod.assets;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.List;

public class Interview {

    private NSDictionary interview;

    public Interview(NSDictionary interview) {
        this.interview = interview;
    }

    public String intro() {
        NSString intro = (NSString) interview.objectForKey("intro");
        // The intro is trimmed and then followed by a blank line, so in toString the first bite
        // starts on its own paragraph.
        return intro.toString().trim() + "\n\n";
    }

    public List<Bite> bites() {
        // A new list is built on every call, so toString and other callers each get fresh Bite
        // wrappers.
        List<Bite> bites = new ArrayList<Bite>();
        NSArray dicts = (NSArray) interview.objectForKey("bites");
        for (int i = 0; i < dicts.count(); i++) {
            bites.add(new Bite((NSDictionary) dicts.objectAtIndex(i)));
        }
        return bites;
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append(intro());
        for (Bite b : bites()) {
            content.append(b.question());
            content.append(b.answers());
        }
        return content.toString();
    }
}
