package com.iqiyi.passportsdk.interflow;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.signcheck.SignChecker;

/**
 * Whether a login through a sibling app (interflow) can be offered: one of the authorized callers
 * of SignChecker is installed here and carries the signature that the list holds for it.
 */
public class InterflowManager {

    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSignatureValid(Context context, String pkg) {
        return context != null && SignChecker.isAuthorized(context, pkg);
    }

    /**
     * True when an authorized sibling app is installed with its listed signature.
     */
    public static boolean isInterflowAvailable(Context context) {
        for (CallerInfo caller : SignChecker.getAuthorizedList().values()) {
            if (caller != null && isAppInstalled(context, caller.pkgName)
                    && isSignatureValid(context, caller.pkgName)) {
                return true;
            }
        }
        return false;
    }
}
