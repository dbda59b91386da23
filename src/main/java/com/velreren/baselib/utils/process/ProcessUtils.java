/*
 * Asks QyContext whether the code runs in the app's main process, using its application context.
 */
package com.velreren.baselib.utils.process;

import org.velreren.context.QyContext;

/**
 * The current process.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isMainProcess() {
        return QyContext.isMainProcess(QyContext.getAppContext());
    }
}
