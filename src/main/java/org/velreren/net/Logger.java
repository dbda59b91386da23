/*
 * Formats and writes the network library's log lines to logcat under one tag. Every output method
 * ends in write, which drops the message unless the enabled flag is on. The format-and-args
 * methods build the text before that check, so it is built even while logging is off. setEnabled
 * sets four flags together. Tracer collects timestamped marks for one request and emits them as a
 * single debug message through d.
 */
package org.velreren.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The network library's log. Messages are format strings with arguments; they reach logcat only
 * while logging is enabled (HttpManager.init turns it on for debug builds).
 */
public class Logger {

    public static final String TAG = "NetworkLib";

    /**
     * Of the four flags, write reads only enabled; setEnabled sets the other three to the same
     * value.
     */
    public static volatile boolean enabled = false;
    public static volatile boolean debug = false;
    public static volatile boolean DEBUG = false;
    public static volatile boolean debugEnabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
        debug = on;
        DEBUG = on;
        debugEnabled = on;
    }

    /**
     * A null pattern yields the text "null". With no args the pattern is returned untouched, so a
     * message with a stray % is never parsed. A RuntimeException from String.format, such as a bad
     * pattern or mismatched args, falls back to the raw pattern, so a logging call does not throw
     * from here. For example, format("%d items", "x") returns "%d items".
     */
    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            // Locale.US keeps numbers formatted the same on every device locale, for example a
            // decimal point rather than a comma.
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static void write(int level, String message) {
        if (enabled) {
            Log.println(level, TAG, message);
        }
    }

    public static void d(String message) {
        write(Log.DEBUG, message);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
    }

    public static void logDebug(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
    }

    public static void print(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
    }

    public static void trace(String format, Object... args) {
        write(Log.VERBOSE, format(format, args));
    }

    public static void warn(String message) {
        write(Log.WARN, message);
    }

    public static void logWarn(String format, Object... args) {
        write(Log.WARN, format(format, args));
    }

    public static void error(String message) {
        write(Log.ERROR, message);
    }

    public static void logError(String format, Object... args) {
        write(Log.ERROR, format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        // The stack trace follows the formatted message on a new line, so both go out as one
        // logcat entry.
        write(Log.ERROR, format(format, args) + "\n" + Log.getStackTraceString(t));
    }

    /**
     * Records the steps a request goes through (tag and thread) and dumps them when it finishes.
     */
    public static class Tracer {
        public static volatile boolean enabled = false;

        private final List<String> marks = new ArrayList<>();
        private boolean started;
        private String url;
        /**
         * Marks are offsets from the Tracer's creation rather than wall-clock times. For example,
         * "+12ms [5] cache-queue-take" means 12 ms after construction, on thread 5.
         */
        private final long startTime = System.currentTimeMillis();

        public void setStarted(boolean started) {
            this.started = started;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * marks is a plain ArrayList, so record and dump both lock the tracer. Marks can then come
         * from several threads.
         */
        public synchronized void record(String tag, long threadId) {
            marks.add("+" + (System.currentTimeMillis() - startTime) + "ms [" + threadId + "] " + tag);
        }

        /**
         * The header comes first, then url and started, then one line per mark in the order the
         * marks were recorded.
         */
        public synchronized void dump(String header) {
            StringBuilder sb = new StringBuilder(header == null ? "" : header);
            sb.append(" url=").append(url).append(" started=").append(started);
            for (String mark : marks) {
                sb.append('\n').append(mark);
            }
            Logger.d(sb.toString());
        }
    }
}
