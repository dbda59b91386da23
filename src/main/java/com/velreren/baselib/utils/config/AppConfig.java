/*
 * Hands out the app key held by QyContext.
 */
package com.velreren.baselib.utils.config;

import org.velreren.context.QyContext;

/**
 * The app's configured keys.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static String getAppKey() {
        return QyContext.getAppKey();
    }
}
