/*
 * Routes every public logging method through write, which checks the debug flag set by setIsDebug.
 * When the flag is on, write joins the varargs parts into one string and prints it under the tag,
 * or under "DebugLog" when the tag is null. The many aliases differ only in the level they pass:
 * verbose, debug, info, warn or error.
 */
package org.velreren.basecore.utils;

import android.util.Log;

/**
 * The one debug logger behind the many DebugLog names the code imports. Messages are the
 * concatenation of their parts and go to logcat only while debug logging is on.
 */
public class DebugLog {

    /**
     * Volatile, so a change made by setIsDebug on one thread is seen by logging calls on others;
     * it starts false, so nothing is logged until it is set.
     */
    private static volatile boolean debug = false;

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    private static String join(Object... parts) {
        // A null array only arises when a caller passes null as the sole varargs argument; it
        // prints as "null".
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Throwables contribute their full stack trace rather than toString, so log("x", e)
            // prints "x" followed by the trace.
            if (part instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) part));
            } else {
                // StringBuilder.append(Object) writes null parts as "null", so the parts ("id=",
                // null) give "id=null".
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static void write(int level, String tag, Object... msg) {
        // The check comes before join, so no string is built while debugging is off.
        if (debug) {
            Log.println(level, tag == null ? "DebugLog" : tag, join(msg));
        }
    }

    public static void log(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logJoined(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logKeyValue(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logValue(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logInfo(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void print(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void trace(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void infoAll(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void infoValue(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void notice(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * The single Throwable becomes the one varargs part, so its stack trace is the whole message.
     */
    public static void printException(String tag, Throwable e) {
        write(Log.ERROR, tag, e);
    }
}
