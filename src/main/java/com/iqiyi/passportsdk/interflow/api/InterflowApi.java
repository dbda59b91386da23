package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.FingerPrintHelper;

import org.json.JSONObject;

/**
 * Login with the token a sibling app (or a web page) handed over: the token is exchanged for an
 * authcookie, and the user is then fetched with it as after any login.
 */
public class InterflowApi {

    public static void loginWithToken(String token, LoginCallback callback) {
        loginByToken(false, token, "", callback);
    }

    /**
     * switchAccount is set when a logged-in user moves to the token's account; envinfo, when
     * empty, is the device fingerprint.
     */
    public static void loginByToken(final boolean switchAccount, String token, String envinfo, final LoginCallback callback) {
        HttpRequest<JSONObject> request = PassportFacade.getApi(IInterflowApi.class).tokenLogin(token,
                envinfo == null || envinfo.isEmpty() ? FingerPrintHelper.getFallbackFingerPrint() : envinfo);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String code = JsonUtils.getString(json, "code");
                String authCookie = JsonUtils.getString(JsonUtils.getJsonObject(json, "data"), "authcookie");
                if (!"A00000".equals(code) || authCookie.isEmpty()) {
                    if (callback != null) {
                        callback.onFailure(code, JsonUtils.getString(json, "msg"));
                    }
                    return;
                }
                PassportLoginManager.getInstance().fetchUserInfoSilently(switchAccount, authCookie, false, "", callback);
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
