package org.velreren.context.theme;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Whether the app is shown in its night (dark) colours: it follows the night mode of the
 * context's configuration.
 */
public class ThemeUtils {

    public static boolean isAppNightMode(Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
