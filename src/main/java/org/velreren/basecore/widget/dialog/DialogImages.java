/*
 * Picks one of two image addresses per slot, depending on whether the app is in night mode.
 */
package org.velreren.basecore.widget.dialog;

import android.content.Context;
import org.velreren.context.theme.ThemeUtils;

public class DialogImages {
    /**
     * A null context cannot be checked for night mode, so it gets the same image as the day
     * branch.
     */
    public static String getPrimaryImageUrl(Context context) {
        String cover;
        if (context == null) {
            cover = "http://img0.cdn.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png";
        } else if (ThemeUtils.isAppNightMode(context)) {
            cover = "http://img2.cdn.example/common/20200921/432bebbc174342459aa91da3fd27a698.png";
        } else {
            cover = "http://img0.cdn.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png";
        }
        return cover;
    }

    /**
     * Same rule as getPrimaryImageUrl: night mode selects the night image, and a null context or
     * day mode selects the day one.
     */
    public static String getSecondaryImageUrl(Context context) {
        String cover;
        if (context == null) {
            cover = "http://img3.cdn.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png";
        } else if (ThemeUtils.isAppNightMode(context)) {
            cover = "http://img2.cdn.example/common/20200922/7dc2cd413fc24d54946c38510ce9d6a7.png";
        } else {
            cover = "http://img3.cdn.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png";
        }
        return cover;
    }
}
