package com.iqiyi.passportsdk.auth.signcheck;

import android.content.Context;

import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.psdk.base.util.StringUtils;

/**
 * Whether an app that asks for a login may have one: a sibling app of the authorized list
 * (isTrustedCaller), or a game caller that SignChecker holds with the signature the app has now
 * (isAuthorized).
 */
public class CallerVerifier {

    public static boolean isTrustedCaller(Context context, String pkg) {
        return SignChecker.isAuthorized(context, pkg);
    }

    public static boolean isAuthorized(Context context, String pkg) {
        if (SignChecker.isAllowAll()) {
            return true;
        }
        CallerInfo caller = SignChecker.getCaller(pkg);
        return caller != null && !StringUtils.isEmpty(caller.apkSign)
                && caller.apkSign.equals(SignChecker.getPackageSignMd5(context, pkg));
    }
}
