/*
 * Static wrappers over QyContext for the process name and the main-process check;
 * getCurrentProcessName asks about the application context.
 */
package org.velreren.video.module.icommunication.ipc;

import android.content.Context;

import org.velreren.context.QyContext;

/**
 * The current process, as the module bus names it.
 */
public final class ProcessUtils {
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private ProcessUtils() {
    }

    public static String getCurrentProcessName() {
        return QyContext.getProcessName(QyContext.getAppContext());
    }

    public static String getProcessName(Context context) {
        return QyContext.getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        return QyContext.isMainProcess(context);
    }
}
