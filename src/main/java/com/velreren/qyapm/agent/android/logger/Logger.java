/*
 * Two-level logging contract, verbose and debug, implemented by DefaultLogger and
 * DelegatingLogger.
 */
package com.velreren.qyapm.agent.android.logger;

public interface Logger {

    void verbose(String message);

    void debug(String message);
}
