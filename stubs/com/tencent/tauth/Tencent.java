package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for QQ's open SDK (a sign-in service through the QQ app; the SDK is not served).
 * login asks the QQ app for an authorization with an Intent (action LOGIN_ACTION, request code
 * 11101); the app's answer comes back through onActivityResult, which hands it to
 * onActivityResultData: RESULT_OK with "openid" and "access_token" extras gives onComplete,
 * RESULT_CANCELED gives onCancel, anything else onError. Without the QQ app, onError at once.
 */
public class Tencent {
    public static final String LOGIN_ACTION = "com.tencent.tauth.stub.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(LOGIN_ACTION).putExtra("client_id", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("openid") != null
                && data.getStringExtra("access_token") != null) {
            try {
                listener.onComplete(new JSONObject()
                        .put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token"))
                        .put("expires_in", data.getLongExtra("expires_in", 7776000L)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        } else {
            listener.onError(new UiError(-4, "authorization failed", data == null ? null : data.getStringExtra("error")));
        }
        return true;
    }
}
