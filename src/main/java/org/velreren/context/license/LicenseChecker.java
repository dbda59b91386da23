/*
 * Answers whether a licensed flag is set, reading preferences that may hold it as a boolean or as
 * the string "true". A ClassCastException from a type mismatch triggers the string read, and a
 * mismatch in that fallback is logged and counted as false. checkLicensed defers to a probe when
 * one is set, otherwise it accepts either the "LICENSED_NAME" file entry or the default preference
 * entry.
 */
package org.velreren.context.license;

import android.content.Context;

import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;

public class LicenseChecker {

    /**
     * Reads the flag as a boolean, falling back to a string value.
     */
    public static boolean isLicensed() {
        boolean result = false;
        try {
            result = SpUtils.getBoolean(QyContext.getAppContext(), "HAVE_LICENSED", false);
        } catch (ClassCastException ex) {
            ExceptionLogger.log(ex);
            try {
                // Only the exact string "true" counts; any other text, "TRUE" included, gives
                // false.
                result = "true".equals(SpUtils.getString(QyContext.getAppContext(), "HAVE_LICENSED", ""));
            } catch (ClassCastException e) {
                ExceptionLogger.log(e);
            }
        }
        return result;
    }

    /**
     * Reads the flag stored under the given key in "LICENSED_NAME",
     * as a boolean or else as a string.
     */
    public static boolean readLicenseFlag(String pubKey) {
        boolean haveAuthorized = false;
        try {
            haveAuthorized = QyContext.getAppContext()
                    .getSharedPreferences("LICENSED_NAME", Context.MODE_PRIVATE)
                    .getBoolean(pubKey, false);
        } catch (ClassCastException ex) {
            ExceptionLogger.log(ex);
            try {
                haveAuthorized = "true".equals(QyContext.getAppContext()
                        .getSharedPreferences("LICENSED_NAME", Context.MODE_PRIVATE)
                        .getString(pubKey, "false"));
            } catch (ClassCastException e) {
                ExceptionLogger.log(e);
            }
        } catch (RuntimeException re) {
            // Other runtime failures, such as a null app context, are logged here and give false,
            // whereas isLicensed lets them propagate.
            ExceptionLogger.log(re);
        }
        return haveAuthorized;
    }
    public interface LicenseProbe {
        boolean check();
    }
    private static LicenseProbe probe = null;

    public static boolean checkLicensed() {
        if (probe != null) {
            return probe.check();
        }
        // The LICENSED_NAME entry is read first; the default preferences are read only when it is
        // false.
        return readLicenseFlag("HAVE_LICENSED") || isLicensed();
    }
}
