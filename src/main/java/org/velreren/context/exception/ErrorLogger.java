/*
 * Forwards any throwable unchanged to the shared exception reporter.
 */
package org.velreren.context.exception;

import org.velreren.basecore.utils.ExceptionLogger;

public class ErrorLogger {
    public static void logError(Throwable e) {
        ExceptionLogger.report(e);
    }
}
