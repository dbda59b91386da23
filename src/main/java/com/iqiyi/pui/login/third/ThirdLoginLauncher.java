package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.thirdparty.ThirdpartyCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyTipCallback;

import java.lang.ref.SoftReference;

/**
 * Each login stores a new VerifyCallback in ThirdLoginHolder, replacing any earlier one, and then
 * starts the matching auth activity.
 */
public class ThirdLoginLauncher {

    public void loginQq(Context context, ThirdpartyCallback callback, ThirdpartyTipCallback contextCallBack) {
        // the callers' callbacks are only held softly
        SoftReference<ThirdpartyCallback> socialCallbackRef = new SoftReference<>(callback);
        SoftReference<ThirdpartyTipCallback> checkBackRef = new SoftReference<>(contextCallBack);

        VerifyCallback verifyCallback = new VerifyCallback() {
        };
        ThirdLoginHolder.getInstance().listener = verifyCallback;
        Intent i = new Intent(context, QQAuthActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. setFlags
        // replaces any flags already on the intent.
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Same flow as loginQq, but it opens WbAuthActivity.
     */
    public void loginWeibo(Context context, ThirdpartyCallback callback, ThirdpartyTipCallback contextCallBack) {
        // the callers' callbacks are only held softly
        SoftReference<ThirdpartyCallback> socialCallbackRef = new SoftReference<>(callback);
        SoftReference<ThirdpartyTipCallback> checkBackRef = new SoftReference<>(contextCallBack);

        VerifyCallback verifyCallback = new VerifyCallback() {
        };
        ThirdLoginHolder.getInstance().listener = verifyCallback;
        Intent i = new Intent(context, WbAuthActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

}
