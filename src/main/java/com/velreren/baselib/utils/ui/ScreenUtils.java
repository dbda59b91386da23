package com.velreren.baselib.utils.ui;

import android.content.Context;

/**
 * Screen-size helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
