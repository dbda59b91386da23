package com.iqiyi.pui.login.third;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * What both QQ login Activities do with QQ's answer: the token and open id, an error or a cancel go
 * to the verify callback that the login launcher left in ThirdLoginHolder, then the Activity closes.
 */
class QQResultListener implements IUiListener {
    private final Activity activity;

    QQResultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
        VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
        if (listener != null) {
            listener.onVerified(json.optString("access_token"), json.optString("openid"));
        }
        activity.finish();
    }

    @Override
    public void onError(UiError error) {
        VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
        if (listener != null) {
            listener.onFailed(String.valueOf(error.errorCode), error.errorMessage);
        }
        activity.finish();
    }

    @Override
    public void onCancel() {
        VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
        if (listener != null) {
            listener.onCancel();
        }
        activity.finish();
    }
}
