/*
 * Elder mode is on only when the stored setting in the "font" file equals "1"; initialized is set
 * before the read, so later calls reuse the first result without reading storage again.
 */
package org.velreren.context.elder;

import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;

/**
 * Reads the elder mode setting once and caches the result.
 */
public class ElderModeChecker {
    private static boolean initialized = false;
    private static boolean elderMode = false;

    public static boolean isElderMode() {
        if (!initialized) {
            initialized = true;
            elderMode = "1".equals(SpUtils.getStringInFile(QyContext.getAppContext(), "SP_KEY_SETTING_ELDER_MODE", "", "font"));
        }
        return elderMode;
    }
}
