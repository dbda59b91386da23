/*
 * Funnels every public method into printTaggedException, which logs the throwable with its stack
 * trace at warn level. It falls back to the tag "ExceptionLogger" when the tag is null and ignores
 * a null throwable.
 */
package org.velreren.basecore.utils;

import android.util.Log;

/**
 * Records caught exceptions in logcat.
 */
public class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    public static void log(Throwable e) {
        printThrowable(e);
    }

    public static void logException(Throwable e) {
        printThrowable(e);
    }

    public static void printException(Throwable e) {
        printThrowable(e);
    }

    public static void printTaggedException(String tag, Throwable e) {
        if (e != null) {
            Log.w(tag == null ? TAG : tag, e);
        }
    }

    public static void printThrowable(Throwable t) {
        printTaggedException(TAG, t);
    }

    public static void report(Throwable e) {
        printThrowable(e);
    }
}
