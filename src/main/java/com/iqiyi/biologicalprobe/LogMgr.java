/*
 * Gates logcat output behind one static develop-mode switch. The switch is off by default and is
 * set through setIsDebug, which QYBioDetector.debugMode calls. The printing overloads ignore their
 * tag argument and always log under DefaultTag; they return the value from android.util.Log, or 0
 * when output is suppressed.
 */
package com.iqiyi.biologicalprobe;

import android.util.Log;

import androidx.annotation.Keep;

/**
 * Log utils class
 *
 */
@Keep
public final class LogMgr {
    /**
     * Every printing overload uses this tag, whatever tag its caller passes.
     */
    private final static String DefaultTag = "verify-tag";
    private final static String SEPERATE   = "=========";
    /**
     * Each method reads this static flag on every call, so flipping it takes effect on the next
     * log call.
     */
    private static boolean mDevelopMode;

    static {
        // Starts false, so nothing is printed until setIsDebug(true) is called.
        mDevelopMode = false;
    }

    private LogMgr() {
    }

    public static boolean isDevelopMode() {
        return mDevelopMode;
    }

    public static int v(String tag, String message) {
        // This stays 0 when logging is off; otherwise it holds the number returned by Log.v.
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.v(DefaultTag, message);
        }

        return outNumber;
    }

    public static int v(String tag, String message, Throwable tr) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.v(DefaultTag, message, tr);
        }

        return outNumber;
    }

    /**
     * Delegates to log, so it prints under the same develop-mode condition as log.
     */
    public static void d(String message) {
        log(message);
    }

    public static int d(String tag, String message) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.d(DefaultTag, message);
        }

        return outNumber;
    }

    public static int d(String tag, String message, Throwable tr) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.d(DefaultTag, message, tr);
        }

        return outNumber;
    }

    public static int i(String message) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.i(DefaultTag, message);
        }

        return outNumber;
    }

    /**
     * The tag parameter is accepted for signature compatibility but unused; output goes under
     * DefaultTag.
     */
    public static int i(String tag, String message) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.i(DefaultTag, message);
        }

        return outNumber;
    }

    public static int i(String tag, String message, Throwable tr) {
        int outNumber = 0;
        if (mDevelopMode) {
            outNumber = Log.i(DefaultTag, message, tr);
        }

        return outNumber;
    }

    /**
     * This is a plain static write; callers on other threads rely on later reads seeing it.
     */
    public static void setIsDebug(boolean isDevelopMode) {
        mDevelopMode = isDevelopMode;
    }

    public static void log(String buffer) {
        if (mDevelopMode) {

        }
    }

    public static void e(String buffer) {
        if (mDevelopMode) {

        }
    }

    public static void e(String tag, String buffer) {
        e(buffer);
    }

    public static void e(String tag, String message, Throwable tr) {
        if (mDevelopMode) {

        }
    }

    public static void e(String tag, Throwable tr) {
        if (mDevelopMode) {
            log(tag + SEPERATE + tr.getClass().getSimpleName() + SEPERATE);
        }
    }

    public static void d(String tag, Throwable tr) {
        if (mDevelopMode) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(tag + SEPERATE + tr.getClass().getSimpleName() + SEPERATE);
        }
    }
}
