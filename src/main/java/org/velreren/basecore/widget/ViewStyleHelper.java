/*
 * Applies a named style to a view through a lazily created ViewStyleBinder, but only while the
 * static enabled flag is true. applyStyleTemporarily switches the context's current style name
 * around a single apply call.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.view.View;

import com.velreren.qyui.style.manager.StyleHolder;
import com.velreren.qyui.style.manager.ViewStyleBinder;

public class ViewStyleHelper {

    private static boolean enabled = false;
    private static ViewStyleBinder styler;

    public static void applyStyle(Context context, View view, String key) {
        if (!enabled) {
            return;
        }
        if (styler == null) {
            styler = new ViewStyleBinder();
        }
        styler.apply(view, key);
    }

    public static void applyStyleTemporarily(Context context, View view, String key, String styleName) {
        String origin = StyleHolder.getStyleName(context);
        // The switch has to happen before the apply call, and the original name is restored right
        // after it, so other views keep the previous style.
        StyleHolder.setStyleName(context, styleName);
        applyStyle(context, view, key);
        StyleHolder.setStyleName(context, origin);
    }
}
