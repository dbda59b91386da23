/*
 * Converts dp to pixels and reports the display size from the context's display metrics.
 */
package com.velreren.baselib.utils.ui;

import android.content.Context;

/**
 * Screen-size helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width and height in pixels, joined by the separator. */
    public static String getResolution(Context context, String separator) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // With separator "x", a 1080 by 2340 display gives "1080x2340".
        return metrics.widthPixels + separator + metrics.heightPixels;
    }
}
