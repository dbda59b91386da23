/*
 * Static helpers that build a Toast through ToastBuilder from a message and a duration, optionally
 * with a relative text size, and show it. A NullPointerException thrown while building or showing
 * is caught and printed. createCompatToast returns the reflective SafeToast on API 25 and a plain
 * Toast on every other level.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.velreren.baselib.utils.ui.ScreenUtils;

import org.velreren.basecore.widget.toast.ToastBuilder;
import org.velreren.basecore.widget.toast.ToastStyler;

public class ToastUtils {
    private static final int offsetY = ScreenUtils.dipToPxGlobal(75.0F);
    public static ToastStyler callback = null;

    public static void showResId(Context context, int resId) {
        if (context == null) {
            return;
        }

        try {
            // The resource text is resolved through this context before building; both show
            // methods use LENGTH_SHORT.
            final Toast t = makeToast(context, context.getText(resId), Toast.LENGTH_SHORT);
            t.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other show methods, this one has no null check on context before building.
     */
    public static void showTextScaled(Context context, CharSequence text, int dur, float relativeSize) {
        try {
            makeScaledToast(context, text, dur, relativeSize).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void showString(Context context, String toastText) {
        if (context == null) {
            return;
        }

        try {
            final Toast t = makeToast(context, toastText, Toast.LENGTH_SHORT);
            t.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static Toast makeToast(Context context, CharSequence s, int duration) {
        return new ToastBuilder(context).setMessage(s).setDuration(duration).build();
    }

    public static Toast makeScaledToast(Context context, CharSequence s, int duration, float relativeSize) {
        return new ToastBuilder(context).setMessage(s).setDuration(duration).setTextSize(relativeSize).build();
    }

    public static Toast createCompatToast(Context context) {
        // SafeToast only alters its handler on this exact API level, so other levels get a plain
        // Toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return new SafeToast(context);
        } else {
            return new Toast(context);
        }
    }
}
