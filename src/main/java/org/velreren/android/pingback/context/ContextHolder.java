/*
 * Holds one process-wide Context in a static field, which the delegates and processors read
 * through getContext.
 */
package org.velreren.android.pingback.context;

import android.annotation.SuppressLint;
import android.content.Context;

public final class ContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the passed one, so the static field does not
        // hold a short-lived component such as an Activity; null clears it.
        ContextHolder.context = (context != null) ? context.getApplicationContext() : null;
    }
}
