/*
 * Level-filtered Logger whose level starts at Log.DEBUG, so debug calls pass their check while
 * verbose ones, which need Log.VERBOSE or lower, do not.
 */
package com.velreren.qyapm.agent.android.logger;

import android.util.Log;

public class DefaultLogger implements Logger {
    private int level;

    public DefaultLogger() {
        level = Log.DEBUG;
    }

    @Override
    public void verbose(String message) {
        if (level <= Log.VERBOSE) {
        }
    }

    @Override
    public void debug(String message) {
        if (level <= Log.DEBUG) {
        }
    }
}
