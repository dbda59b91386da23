package com.iqiyi.passportsdk.interflow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.iqiyi.passportsdk.auth.callback.InterflowLoginCallback;
import com.iqiyi.passportsdk.auth.callback.InterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.StringUtils;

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

    private static final InterflowManager INSTANCE = new InterflowManager();
    private static final String TRANSFER_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowTransferActivity";

    public static InterflowManager getInstance() {
        return INSTANCE;
    }

    /** An interflow request names the app that asks (EXTRA_INTERFLOW_PARAM). */
    public boolean isValidInterflow(Intent intent) {
        return !StringUtils.isEmpty(StringUtils.getStringExtraSafe(intent, "EXTRA_INTERFLOW_PARAM"));
    }

    /** Picks the sibling app to ask: the first authorized one installed with its listed signature. */
    public static void prepareForInterflow(Activity activity) {
        for (CallerInfo caller : SignChecker.getAuthorizedList().values()) {
            if (caller != null && checkInterflowSupported(activity, caller.pkgName)) {
                UserSession.getInstance().setPackageName(caller.pkgName);
                return;
            }
        }
    }

    public static boolean checkInterflowSupported(Context context, String pkg) {
        return isAppInstalled(context, pkg) && isSignatureValid(context, pkg);
    }

    /**
     * Opens the sibling app's authorization (its InterflowTransferActivity) with this app's name,
     * signature and login key; the answer comes back to InterflowActivity.onNewIntent. False when
     * the sibling is missing or refuses to open. compatible asks for the app-auth page itself,
     * the only way this program answers.
     */
    public static boolean tryIqiyiAuth(Activity activity, long loginKey, boolean compatible) {
        String pkg = UserSession.getInstance().getPackageName();
        if (activity == null || !checkInterflowSupported(activity, pkg)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(pkg, TRANSFER_ACTIVITY);
        intent.putExtra("EXTRA_INTERFLOW_PARAM", activity.getPackageName());
        intent.putExtra("EXTRA_INTERFLOW_EXTRA_PARAM", SignChecker.getPackageSignMd5(activity, activity.getPackageName()));
        intent.putExtra("EXTRA_INTERFLOW_KEY", String.valueOf(loginKey));
        try {
            activity.startActivityForResult(intent, 0);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * The sibling's login state can only be learnt through its authorization page: this program
     * has no channel that answers it without one, so the caller hears onFailed and offers app-auth.
     */
    public static void requestInterflowLogin(InterflowLoginCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    /** Likewise a token comes only through the sibling's authorization page (tryIqiyiAuth). */
    public static void requestInterflowToken(InterflowTokenCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
