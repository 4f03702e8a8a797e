/*
 * Wraps one plist dictionary and formats its question and answers as display text, with each block
 * followed by a blank line.
 */
package com.torredex.bod.assets;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

/**
 * Reads the question and answers of a bite from its plist dictionary.
 */
public class Bite {
    private NSDictionary bite;

    public Bite(NSDictionary bite) {
        this.bite = bite;
    }

    public String question() {
        String question = bite.objectForKey("question").toString().trim();
        // The prefix is added only when missing, so "Why?" becomes "Question: Why?\n\n".
        if (!question.startsWith("Question:")) {
            question = "Question: " + question;
        }
        return question + "\n\n";
    }

    public String answers() {
        StringBuilder answerString = new StringBuilder();
        NSArray answers = (NSArray) bite.objectForKey("answers");
        for (int i = 0; i < answers.count(); i++) {
            NSString answer = (NSString) answers.objectAtIndex(i);
            // Null entries are skipped; each remaining answer is trimmed.
            if (answer != null) {
                answerString.append(answer.toString().trim());
                answerString.append("\n\n");
            }
        }
        return answerString.toString();
    }

}
