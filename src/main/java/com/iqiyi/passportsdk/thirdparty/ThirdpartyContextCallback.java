package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the Activity or Context at each stage of a third-party login.
 */
public interface ThirdpartyContextCallback {
    void onActivityReady(Activity activity);

    void onLoginStart(Context context);

    void onLoginCancel(Context context);

    void onLoginEnd(Context context);
}
