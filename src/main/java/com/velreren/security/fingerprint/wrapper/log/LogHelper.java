/*
 * Static logging facade that forwards to the current Logger, starting with DefaultLogger.
 * setLogger ignores null, so a logger is always present.
 */
package com.velreren.security.fingerprint.wrapper.log;

public class LogHelper {
    private static Logger logger = new DefaultLogger();
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return logger.isEnabled();
    }

    public static void log(String format, Object ...msgs) {
        logger.log(format, msgs);
    }

    public static void setLogger(Logger logger) {
        if (logger != null) {
            LogHelper.logger = logger;
        }
    }
}
