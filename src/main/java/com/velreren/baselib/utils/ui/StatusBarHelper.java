package com.velreren.baselib.utils.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * The look of an activity's status bar: mode 1 draws dark icons on a light bar, any other mode
 * light icons on a dark bar.
 */
public class StatusBarHelper {

    public static void setStatusBarMode(Activity activity, int mode) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
