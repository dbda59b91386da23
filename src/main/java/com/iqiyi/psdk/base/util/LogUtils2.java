/*
 * Sends passport log lines to the host-supplied Logger when PassportFacade has one, and to
 * DebugLog otherwise. In both cases each line is also recorded under the "PASSPORT" key in
 * LogRecorder, which getLogs reads back. Every other method funnels into log(tag, msg), some after
 * String.format.
 */
package com.iqiyi.psdk.base.util;

import com.iqiyi.passportsdk.host.Logger;
import com.iqiyi.psdk.base.PassportFacade;

import org.velreren.basecore.utils.DebugLog;
import lib.core.android.base.record.LogRecorder;

public class LogUtils2 {

    public static void log(String tag, String msg) {
        Logger logger = PassportFacade.getLogger();
        if (logger != null) {
            logger.log(tag, msg);
        } else {
            DebugLog.log("[Passport_SDK] : ", tag, msg);
        }
        // The line is recorded whichever sink printed it, so getLogs returns lines from both
        // paths.
        LogRecorder.record("PASSPORT", tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        String formatted = String.format(format, args);
        log(tag, formatted);
    }

    public static boolean isDebugEnabled() {
        Logger logger = PassportFacade.getLogger();
        if (logger != null) {
            return logger.isDebug();
        } else {
            return DebugLog.isDebug();
        }
    }

    /**
     * A call such as log(tag, msg) with no extra arguments resolves to the two-argument overload,
     * not to this varargs one, so that message is never formatted. Calls that do reach this method
     * throw from String.format if the specifiers and arguments do not match.
     */
    public static void log(String tag, String format, Object... args) {
        log(tag, String.format(format, args));
    }

    public static void logFormatted(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void errorFormatted(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * Joined by string concatenation, so a null value appears as the text "null".
     */
    public static void logWithValue(String tag, String msg, Object value) {
        log(tag, msg + value);
    }

    public static boolean isDebug() {
        return isDebugEnabled();
    }

    /**
     * The latest passport log lines.
     */
    public static java.util.List<String> getLogs() {
        return LogRecorder.getRecords("PASSPORT");
    }
}
