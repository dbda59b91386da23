/*
 * Callback that styles a toast view by a string key, either with a named theme type or with the
 * default look.
 */
package org.velreren.basecore.widget.toast;

import android.content.Context;
import android.view.View;

public interface ToastStyler {

    void applyTheme(Context context, View toast, String key, String themeType);

    void applyDefault(Context context, View toast, String key);

}
