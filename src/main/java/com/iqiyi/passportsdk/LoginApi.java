package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.login2.Callback2;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.FingerPrintHelper;

import org.json.JSONObject;

/**
 * The passport calls that the login, verification and account pages make one at a time. Each
 * request goes through the passport's HTTP executor (PassportFacade.getAuthService), built by
 * ApiProxyFactory from {@link Endpoints} or taken from the endpoint interface that already holds
 * it; a reply is a success only with code A00000.
 */
public final class LoginApi {

    private LoginApi() {
    }

    /**
     * The endpoints that no other passport interface holds.
     */
    public interface Endpoints {
        @ApiType(1)
        @ApiPath("https://passport.example/apis/qrcode/gen_login_token.action")
        HttpRequest<JSONObject> qrToken(@ApiParam("qr_type") String type, @ApiParam("account") String account,
                                        @ApiParam("uid_enc") String uidEnc, @ApiParam("envinfo") String envInfo);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/qrcode/is_token_login.action")
        HttpRequest<JSONObject> qrStatus(@ApiParam("token") String token);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/qrcode/scan.action")
        HttpRequest<JSONObject> qrScan(@ApiParam("token") String token, @ApiParam("device_id") String deviceId,
                                       @ApiParam("authcookie") String authCookie);
    }

    private static Endpoints api() {
        return PassportFacade.getApi(Endpoints.class);
    }

    private static boolean isOk(JSONObject json) {
        return json != null && "A00000".equals(JsonUtils.getString(json, "code"));
    }

    private static String data(JSONObject json, String key) {
        return JsonUtils.getString(JsonUtils.getJsonObject(json, "data"), key);
    }

    private static <T> void send(HttpRequest<T> request, ResponseCallback<T> callback) {
        request.setCallback(callback);
        PassportFacade.getAuthService().sendRequest(request);
    }

    // ---- login pages (puilogin) ----

    /**
     * A new login QR token. type "0" is a plain code, "1" a code for the given account (uid or
     * phone), "3" the second-verify code of the user in uidEnc. Success hands the token on; a
     * refusal hands the server's message on as a String, a network error its exception.
     */
    public static void requestQrToken(String type, String account, String uidEnc, final ResponseCallback<String> callback) {
        send(api().qrToken(type, account, uidEnc, FingerPrintHelper.getFallbackFingerPrint()), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String token = data(json, "token");
                if (isOk(json) && !token.isEmpty()) {
                    callback.onSuccess2(token);
                } else {
                    callback.onFailure(JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * One status check of a login QR token: once a phone has confirmed it, the authcookie of the
     * confirmed user; until then a failure carrying the server's code as a String (P01006: scanned,
     * not yet confirmed).
     */
    public static void pollQrStatus(String token, final ResponseCallback<String> callback) {
        send(api().qrStatus(token), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String authCookie = data(json, "authcookie");
                if (isOk(json) && !authCookie.isEmpty()) {
                    callback.onSuccess2(authCookie);
                } else {
                    callback.onFailure(JsonUtils.getString(json, "code"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The logged-in phone tells the server it has scanned the QR token qrCode.
     */
    public static void confirmScan(String qrCode, String deviceId, final ResponseCallback<Void> callback) {
        send(api().qrScan(qrCode, deviceId, VipInfoUtils.getVipUid()), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess2(null);
                } else {
                    callback.onFailure(JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Exchanges the token saved with the last logged-out user for an authcookie of that user
     * (the same token login a sibling app's token takes).
     */
    public static void loginByToken(String token, final Callback2<String> callback) {
        HttpRequest<JSONObject> request = PassportFacade.getApi(IInterflowApi.class)
                .tokenLogin(token, FingerPrintHelper.getFallbackFingerPrint());
        send(request, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess(data(json, "authcookie"));
                } else {
                    callback.onFailure(JsonUtils.getString(json, "code"), JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onException(error instanceof Throwable ? (Throwable) error : new Exception(String.valueOf(error)));
            }
        });
    }
}
