package org.velreren.context.device;

import android.content.Intent;

/**
 * Reads what an intent that opens a page says about its target page.
 */
public class IntentUtils {

    /**
     * The intent's "target" extra, or null when the intent has none.
     */
    public static String getTargetParam(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra("target");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
