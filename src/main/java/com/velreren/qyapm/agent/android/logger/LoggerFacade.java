/*
 * Static entry point: verbose and debug both route through getDelegate to one shared
 * DelegatingLogger created at class load.
 */
package com.velreren.qyapm.agent.android.logger;

public class LoggerFacade {
    private static DelegatingLogger delegate = new DelegatingLogger();

    public static DelegatingLogger getDelegate() {
        return delegate;
    }

    public static void verbose(String message) {
        getDelegate().verbose(message);
    }

    public static void debug(String message) {
        getDelegate().debug(message);
    }
}
