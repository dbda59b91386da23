/*
 * Describes a route: the URL is fixed when the object is made, and the withParams calls add typed
 * entries to one Bundle, each returning this so calls can be chained.
 */
package org.velreren.video.router.intent;

import android.os.Bundle;

/**
 * A page to open by its route URL (e.g. "iqiyi://router/youth_model_set"), with its parameters.
 */
public class QYIntent {

    private final String url;
    private final Bundle extras = new Bundle();

    public QYIntent(String url) {
        this.url = url;
    }

    /**
     * A repeated key replaces the earlier value, even when the type differs.
     */
    public QYIntent withParams(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public QYIntent withParams(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public QYIntent withParams(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getExtras() {
        // Returns the live Bundle, not a copy.
        return extras;
    }
}
