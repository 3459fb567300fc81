package com.synolix.mythology.quiz.helpers;

public class NativeAdTitleFormat {

    /** The most characters a native ad's title slot shows, the ellipsis included. */
    private static final int MAX_LENGTH = 25;
    private static final String ELLIPSIS = "...";

    /** A title longer than the slot is cut and ends with an ellipsis; others come back as they are. */
    public static String formatTitleText(String title) {
        if (title == null || title.length() <= MAX_LENGTH) {
            return title;
        }
        // 22 characters are kept and trimmed, then "..." is added: a 30-character title comes back
        // as 25, or fewer when the cut ends in spaces.
        return title.substring(0, MAX_LENGTH - ELLIPSIS.length()).trim() + ELLIPSIS;
    }
}
