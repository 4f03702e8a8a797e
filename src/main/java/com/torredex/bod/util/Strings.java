/*
 * Normalises whitespace in text: it collapses spaces, turns lone line breaks into spaces and caps
 * blank runs at one empty line.
 */
package com.torredex.bod.util;

import java.util.regex.Pattern;

public class Strings {
    public static final String LEFT_DOUBLE_QUOTE = "\u201C";
    public static final String RIGHT_DOUBLE_QUOTE = "\u201D";

    /**
     * Matches a newline with no newline directly before or after it, which is a lone break inside
     * a paragraph.
     */
    static Pattern singleNewline = Pattern.compile("(?<!\\n)\\n(?!\\n)", Pattern.MULTILINE);

    public static String removeWhitespace(String s) {
        return s.replaceAll("\\s", " ").trim();
    }

    public static String fix(String s) {
        return singleNewline.matcher(
                s.replaceAll("\\r\\n", "\n")
                        .replaceAll("\t", " ")
                        .replaceAll("[ ]+", " ")
                        .replaceAll("[ ]*\n[ ]*", "\n")).replaceAll(" ")
                .replaceAll("\n\n[\n]+", "\n\n").trim();
    }
}
