/*
 * Sends tagged, printf-style messages to the logger supplied by CableManager, adding a "Cable_"
 * prefix to each tag. The logger is fetched on first use and cached in a volatile field. Debug
 * messages are formatted and sent only while CableConfig reports debug mode. NoOpLogger is a
 * logger that discards every message.
 */
package com.iqiyi.cable.process;

import com.iqiyi.cable.CableConfig;
import com.iqiyi.cable.CableManager;

public class CableLog {

    private static volatile CableManager.CableLogger logger;

    private CableLog() {
    }

    public static void debug(String tag, String format, Object... args) {
        if (CableConfig.isDebug()) {
            CableLog.getLogger().debug(prefixTag(tag), String.format(format, args));
        }
    }

    public static void info(String tag, String format, Object... args) {
        CableLog.getLogger().info(prefixTag(tag), String.format(format, args));
    }

    /**
     * Double-checked locking: once the field is non-null, later calls skip the lock and never ask
     * CableManager again, so a logger set afterwards is not picked up.
     */
    private static CableManager.CableLogger getLogger() {
        if (logger == null) {
            synchronized (CableLog.class) {
                if (logger == null) {
                    logger = CableManager.getInstance().getLogger();
                }
            }
        }
        return logger;
    }

    private static String prefixTag(String tag) {
        return "Cable" + "_" + tag;
    }

    public static void error(String tag, String format, Object... args) {
        CableLog.getLogger().error(prefixTag(tag), String.format(format, args));
    }

    public static class NoOpLogger implements CableManager.CableLogger {

        @Override
        public void debug(String tag, String msg) {
            // no op
        }

        @Override
        public void info(String tag, String msg) {
            // no op
        }

        @Override
        public void error(String tag, String msg) {
            // no op
        }
    }
}
