/*
 * Thin static pass-throughs that forward exceptions and throwables, with or without a tag, to
 * ExceptionLogger, adding no handling of their own.
 */
package com.iqiyi.psdk.base.util;

import org.velreren.basecore.utils.ExceptionLogger;

public class ExceptionUtils {

    public static void logException(Exception e) {
        ExceptionLogger.printException(e);
    }

    public static void logTaggedException(String tag, Exception e) {
        ExceptionLogger.printTaggedException(tag, e);
    }

    public static void logTaggedThrowable(String tag, Throwable t) {
        ExceptionLogger.printTaggedException(tag, t);
    }

    public static void logThrowable(Throwable t) {
        ExceptionLogger.printThrowable(t);
    }

}
