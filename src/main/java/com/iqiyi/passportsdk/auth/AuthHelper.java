package com.iqiyi.passportsdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.iqiyi.passportsdk.auth.callback.VerifyCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.InterflowRequest;
import com.iqiyi.passportsdk.interflow.core.InterflowTokenHelper;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.android.video.ui.account.extraapi.AccountApi;

/**
 * The answering side of a login through a sibling app. The asking app names itself
 * (EXTRA_INTERFLOW_PARAM) and its login key (EXTRA_INTERFLOW_KEY); the answer goes back to its
 * InterflowActivity as an InterflowObj: the token sealed with that key, TOKEN_FAILED, or no token
 * when the user declined.
 */
public class AuthHelper {

    private static final String TAG = "AuthHelper--->";
    private static final String INTERFLOW_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowActivity";

    public static void notifyResult(Activity activity, String token) {
        if (activity == null) {
            return;
        }
        Intent request = activity.getIntent();
        String caller = StringUtils.getStringExtraSafe(request, "EXTRA_INTERFLOW_PARAM");
        String key = StringUtils.getStringExtraSafe(request, "EXTRA_INTERFLOW_KEY");
        if (StringUtils.isEmpty(caller)) {
            caller = InterflowRequest.getInstance().param;
            key = InterflowRequest.getInstance().key;
        }
        if (StringUtils.isEmpty(caller)) {
            LogUtils2.log(TAG, "no caller to answer");
            return;
        }
        InterflowObj result = new InterflowObj();
        if (token == null || InterflowTokenHelper.TOKEN_FAILED.equals(token)) {
            result.interflowToken = token;
        } else {
            long loginKey = StringUtils.parseLong(key);
            result.interflowToken = loginKey > 0
                    ? InterflowTokenHelper.sealInterflowToken(token, loginKey) : InterflowTokenHelper.TOKEN_FAILED;
        }
        Intent answer = new Intent();
        answer.setClassName(caller, INTERFLOW_ACTIVITY);
        answer.putExtra("EXTRA_INTERFLOW_OBJ", result);
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            activity.startActivity(answer);
        } catch (RuntimeException e) {
            LogUtils2.log(TAG, "caller can not be reached: " + e.getMessage());
        }
    }

    /**
     * A game caller may log in when the game callers that the login switch config lists (merged
     * into SignChecker) hold it with this signature.
     */
    public static void requestAuthorization(String pkg, String signMd5, LoginCallback callback) {
        CallerInfo caller = SignChecker.getCaller(pkg);
        if (caller != null && !StringUtils.isEmpty(signMd5) && signMd5.equals(caller.apkSign)) {
            callback.onSuccess();
        } else {
            callback.onFailure("", "");
        }
    }

    /** Asks the passport server for a token of the logged-in user to hand to the caller. */
    public static void verify(final VerifyCallback callback) {
        AccountApi.requestToken(new ApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                if (StringUtils.isEmpty(token)) {
                    callback.onFail();
                } else {
                    callback.onSuccess(token);
                }
            }

            @Override
            public void onError(String code, String msg) {
                callback.onFail();
            }

            @Override
            public void onFailure(Object error) {
                callback.onFail();
            }
        });
    }
}
