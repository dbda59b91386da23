package org.greenrobot.eventbus.v;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

/*
 * Logger for Android's logcat output.
 */
public class a implements Logger {
    /**
     * Set once when the class loads; true only when android.util.Log can be resolved.
     */
    private static final boolean a;

    // Whether android.util.Log can be loaded
    static {
        boolean available = false;
        try {
            Class.forName("android.util.Log");
            available = true;
        } catch (ClassNotFoundException ignored) {
        }
        a = available;
    }

    public static boolean c() {
        return a;
    }

    private final String b;

    public a(String b) {
        this.b = b;
    }

    /**
     * Maps java.util.logging levels onto android.util.Log priorities 2 (VERBOSE) to 6 (ERROR) by
     * intValue; e.g. FINE is 500 and maps to 3, WARNING is 900 and maps to 5.
     */
    private int d(Level level) {
        int p = level.intValue();
        if (p < 800) {
            if (p < 500) {
                // FINER, FINEST and ALL fall here.
                return 2;
            } else {
            	// Level.CONFIG, Level.FINE
                return 3;
            }
        } else if (p < 900) {
        	// Level.INFO
            return 4;
        } else if (p < 1000) {
        	// Level.WARNING
            return 5;
        } else {
        	// Level.SEVERE
            return 6;
        }
    }

    @Override
    public void log(Level level, String msg) {
        // OFF has the largest intValue and would otherwise map to 6, so it is dropped instead.
        if (level != Level.OFF) {
            Log.println(d(level), b, msg);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable t) {
        if (level != Level.OFF) {
            Log.println(d(level), b, msg + "\n" + Log.getStackTraceString(t));
        }
    }
}
