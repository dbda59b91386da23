package org.velreren.video.module.utils;

import org.velreren.basecore.utils.ExceptionLogger;

/**
 * Business exceptions of the module bus; they are recorded with the app's exception logger.
 */
public class APMUtils {

    public static void reportBizException(Throwable e, String message) {
        LogUtils.e("APMUtils", message, ": ", e);
        ExceptionLogger.report(e);
    }
}
