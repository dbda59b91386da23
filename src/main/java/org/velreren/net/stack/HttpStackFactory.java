package org.velreren.net.stack;

import android.content.Context;

import org.velreren.net.HttpManager;

/**
 * Builds the HTTP stack from HttpManager's settings.
 */
public interface HttpStackFactory {
    HttpStack createStack(Context context, HttpManager.Builder builder);
}
