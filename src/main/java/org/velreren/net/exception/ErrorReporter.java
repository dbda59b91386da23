/*
 * Writes request failures through Logger.logError and names the failing request by its URL. A null
 * request gives an empty string, and report adds the status or "-" when there is no response.
 */
package org.velreren.net.exception;

import java.io.IOException;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.response.NetworkResponse;

/**
 * Reports request failures to the log; in debug builds with the request that failed.
 */
public class ErrorReporter {
    /**
     * Volatile, so a change made on one thread is seen by request threads without locking.
     */
    public static volatile boolean debugEnabled = false;

    public static void reportIOError(Request2<?> request, IOException e) {
        Logger.logError("io error %s for %s", e, request == null ? "" : request.getUrlString());
    }

    public static void reportStatusError(Request2<?> request, int statusCode) {
        Logger.logError("status %d for %s", statusCode, request == null ? "" : request.getUrlString());
    }

    public static void report(Request2<?> request, NetworkResponse response, Exception e) {
        // For example, a failure with no response logs "status -".
        Logger.logError("error %s for %s, status %s", e, request == null ? "" : request.getUrlString(),
                response == null ? "-" : String.valueOf(response.statusCode));
    }
}
