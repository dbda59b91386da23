/*
 * Shows short toasts from any thread. showToast(Context, CharSequence) is the one place that
 * builds and shows a toast, and every other name leads to it; the resource forms first turn the id
 * into a string through the context. A call made off the main thread is posted to a Handler on the
 * main looper, so the toast is created and shown there. A null context or empty text ends the call
 * without showing anything. The View argument of the anchored forms is never read, so their text
 * appears as the same plain toast.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * The passport pages' short messages. Every name below shows a Toast on the main thread; the
 * forms that take a View (the protocol check box the user has yet to tick) show the text for it.
 */
public class ToastUtils {

    public static Toast createCompatToast(Context context, CharSequence text) {
        // Built on the application context rather than the one passed in, so the toast is not tied
        // to the caller's activity; the caller still has to call show.
        return Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final CharSequence text) {
        // Nothing is shown and no error is raised for a null context or for null or empty text.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toast.makeText throws on a thread that has no Looper, so calls from other threads are
        // posted to the main looper and run after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            createCompatToast(context, text).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createCompatToast(context, text).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The string is resolved on the calling thread before the thread check, and an id with
            // no string makes getString throw.
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, View anchor, int resId) {
        // The anchor is not used, so the result is the same as the two-argument resource form.
        showToast(context, resId);
    }

    public static void defaultToast(Context context, CharSequence text) {
        // This name and the text aliases below it behave exactly like showToast with text,
        // including the null and empty checks.
        showToast(context, text);
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void toast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void toastMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void toastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        // These resource aliases all resolve the id through the context and then behave like the
        // text form.
        showToast(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void toast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void toastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void toastResource(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showAnchoredToast(Context context, View anchor, int resId) {
        // None of these anchored names reads the view, so each one shows the resource text as a
        // plain toast.
        showToast(context, resId);
    }

    public static void showBubble(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showCheckTip(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showProtocolTip(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showProtocolToast(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showTipAtView(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showToastAtView(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showToastNearView(Context context, View anchor, int resId) {
        showToast(context, resId);
    }

    public static void showToastWithCheckBox(Context context, View anchor, int resId) {
        showToast(context, resId);
    }
}
