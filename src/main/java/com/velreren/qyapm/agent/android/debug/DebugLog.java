/*
 * Logging entry points for eight levels, trace through fatal, all gated by one shared static
 * enabled flag, which isEnabled also reports to callers.
 */
package com.velreren.qyapm.agent.android.debug;

public class DebugLog {
    /**
     * As an unassigned static boolean this starts false, so every level check fails until
     * something sets it.
     */
    private static boolean enabled;

    public static void trace(String msg) {
        if (enabled) {
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
        }
    }

    public static void debug(String msg) {
        if (enabled) {
        }
    }

    public static void info(String msg) {
        if (enabled) {
        }
    }

    public static void notice(String msg) {
        if (enabled) {
        }
    }

    public static void warn(String msg) {
        if (enabled) {
        }
    }

    public static void error(String msg) {
        if (enabled) {
        }
    }

    public static void fatal(String msg) {
        if (enabled) {
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
