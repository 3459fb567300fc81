package com.synolix.mythology.quiz.helpers;

import android.content.Context;

public class ImageHelper {

    /** dp to pixels for the display's density. */
    public static float convertDpToPixel(float dp, Context context) {
        // Density is 1 at mdpi: 10 dp is 30 px at density 3.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
