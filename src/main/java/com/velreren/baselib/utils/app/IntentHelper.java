package com.velreren.baselib.utils.app;

import android.content.Context;
import android.content.Intent;

/**
 * Whether some installed activity can take an intent.
 */
public class IntentHelper {

    public static boolean canResolve(Context context, Intent intent) {
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
