package com.iqiyi.passportsdk.utils;

import android.app.Activity;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passport steps a login page runs before it goes on.
 */
public class PassportInitUtils {

    private static final String TOKEN_ENV_CHECK = "https://passport.example/apis/security/token_env_check.action";

    /**
     * The device check a password login answered with P00223 and type 11 asks for: the token of
     * that answer goes back with this device's fingerprint. Success (code A00000) hands the reply's
     * data on, after which the page retries its login with the token; anything else fails with the
     * server's message, a network error with its exception.
     */
    public static void loginByToken(Activity activity, String token, String fingerprint, final ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token == null ? "" : token);
        params.put("dfp", fingerprint == null ? "" : fingerprint);
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).setMethod(1).setUrl(TOKEN_ENV_CHECK)
                .setParams(params).setNoCache().setCallback(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject json) {
                        if ("A00000".equals(JsonUtils.getString(json, "code"))) {
                            callback.onSuccess2(JsonUtils.getString(json, "data"));
                        } else {
                            callback.onFailure(JsonUtils.getString(json, "msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        callback.onFailure(error);
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
