package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.bean.AuthResponse;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.UpSmsInfo;
import com.iqiyi.passportsdk.bean.VerifyKeyInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.login2.Callback2;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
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
 * request goes through the passport's HTTP executor (PassportFacade.getHttpExecutor), built by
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
        PassportFacade.getHttpExecutor().sendRequest(request);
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
        send(api().qrScan(qrCode, deviceId, VipInfoUtils.getAuthCookie()), asDone(callback));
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

    // ---- verification, inspection and password pages (puiverify) ----

    /**
     * The endpoints of the security checks (inspection, verify codes, upstream SMS), the
     * password-reset mail and the account switch.
     */
    public interface SecurityEndpoints {
        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/check.action")
        HttpRequest<JSONObject> check(@ApiParam("securityPhone") String securityPhone, @ApiParam("cellphoneNumber") String phone,
                                      @ApiParam("area_code") String areaCode, @ApiParam("requestType") int requestType,
                                      @ApiParam("authcookie") String authCookie);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/verify_key.action")
        HttpRequest<JSONObject> verifyKey(@ApiParam("cellphoneNumber") String phone, @ApiParam("area_code") String areaCode,
                                          @ApiParam("token") String refreshToken);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/phone_verify.action")
        HttpRequest<JSONObject> phoneVerify(@ApiParam("cellphoneNumber") String phone, @ApiParam("area_code") String areaCode,
                                            @ApiParam("authcookie") String authCookie);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/send_sms_code.action")
        HttpRequest<JSONObject> sendSmsCode(@ApiParam("cellphoneNumber") String phone, @ApiParam("area_code") String areaCode,
                                            @ApiParam("token") String refreshToken, @ApiParam("secret") String localSecret);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/send_email_code.action")
        HttpRequest<JSONObject> sendEmailCode(@ApiParam("token") String refreshToken, @ApiParam("secret") String localSecret);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/verify_code.action")
        HttpRequest<JSONObject> verifyCode(@ApiParam("authCode") String code, @ApiParam("token") String refreshToken,
                                           @ApiParam("channel") String channel);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/verify_device.action")
        HttpRequest<JSONObject> verifyDevice(@ApiParam("token") String refreshToken, @ApiParam("secret") String localSecret,
                                             @ApiParam("envinfo") String envInfo);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/auth_code.action")
        HttpRequest<JSONObject> authCode(@ApiParam("cellphoneNumber") String phone, @ApiParam("requestType") int requestType,
                                         @ApiParam("authcookie") String authCookie);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/security/token_login.action")
        HttpRequest<JSONObject> tokenLogin(@ApiParam("token") String token, @ApiParam("envinfo") String envInfo);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/upsms/info.action")
        HttpRequest<JSONObject> upSmsInfo(@ApiParam("requestType") int requestType, @ApiParam("cellphoneNumber") String phone,
                                          @ApiParam("area_code") String areaCode, @ApiParam("uid_enc") String uidEnc);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/upsms/check.action")
        HttpRequest<JSONObject> upSmsCheck(@ApiParam("requestType") String requestType, @ApiParam("cellphoneNumber") String phone,
                                           @ApiParam("area_code") String areaCode, @ApiParam("serviceId") String serviceId,
                                           @ApiParam("upToken") String upToken);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/upsms/status.action")
        HttpRequest<JSONObject> upSmsStatus(@ApiParam("cellphoneNumber") String phone, @ApiParam("token") String refreshToken);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/user/send_modify_pwd_email.action")
        HttpRequest<JSONObject> modifyPwdEmail(@ApiParam("email") String email);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/multi/opt_switch.action")
        HttpRequest<JSONObject> optSwitch(@ApiParam("opt_key") String optKey, @ApiParam("envinfo") String envInfo);

        @ApiType(1)
        @ApiPath("https://passport.example/apis/multi/opt_delete.action")
        HttpRequest<JSONObject> optDelete(@ApiParam("opt_key") String optKey);
    }

    private static SecurityEndpoints security() {
        return PassportFacade.getApi(SecurityEndpoints.class);
    }

    /**
     * A plain success/failure reply handed on as LoginCallback: A00000 succeeds, any other code
     * fails with the server's code and message, no answer is a network error.
     */
    private static ResponseCallback<JSONObject> asLogin(final LoginCallback callback) {
        return new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(JsonUtils.getString(json, "code"), JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        };
    }

    /**
     * Every answer goes to onSuccess2 as the bean parse builds (the bean carries the code); no
     * answer goes to onFailure.
     */
    private static <T> ResponseCallback<JSONObject> asBean(final ResponseCallback<T> callback, final BeanParser<T> parse) {
        return new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                callback.onSuccess2(parse.parse(json, JsonUtils.getJsonObject(json, "data")));
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        };
    }

    /**
     * A plain success/failure reply handed on as ResponseCallback<Void>: A00000 succeeds, any other
     * code fails with the server's message.
     */
    private static ResponseCallback<JSONObject> asDone(final ResponseCallback<Void> callback) {
        return new ResponseCallback<JSONObject>() {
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
        };
    }

    private interface BeanParser<T> {
        T parse(JSONObject json, JSONObject data);
    }

    /**
     * The account of the user in the safety inspection: what kind of check it needs (level,
     * secure page, auth type) and the token the check goes on with.
     */
    public static void checkSecurity(String securityPhone, String phone, String areaCode, int requestType,
                                     ResponseCallback<LoginInfo> callback) {
        send(security().check(securityPhone, phone, areaCode, requestType, VipInfoUtils.getAuthCookie()), asBean(callback, (json, data) -> {
            LoginInfo info = new LoginInfo();
            info.setCode(JsonUtils.getString(json, "code"));
            info.setMsg(JsonUtils.getString(json, "msg"));
            info.setLevel(JsonUtils.getInt(data, "level"));
            info.setSecurePage(JsonUtils.getInt(data, "secure_page"));
            info.setAuthType(JsonUtils.getInt(data, "auth_type"));
            info.setToken(JsonUtils.getString(data, "token"));
            return info;
        }));
    }

    /**
     * The key the inspection goes on with, for the refresh token the check gave.
     */
    public static void requestVerifyKey(String phone, String areaCode, ResponseCallback<VerifyKeyInfo> callback) {
        send(security().verifyKey(phone, areaCode, LoginRegisterManager.getInstance().getRefreshToken()), asBean(callback,
                (json, data) -> new VerifyKeyInfo(JsonUtils.getString(json, "code"), JsonUtils.getString(json, "msg"),
                        JsonUtils.getString(data, "token"), JsonUtils.getString(data, "slide_token"))));
    }

    /**
     * The verification state of the phone's account: the refresh token and login token the next
     * step goes on with (the snatch info).
     */
    public static void requestPhoneVerify(String phone, String areaCode, ResponseCallback<AuthResponse> callback) {
        send(security().phoneVerify(phone, areaCode, VipInfoUtils.getAuthCookie()), asBean(callback,
                (json, data) -> new AuthResponse(JsonUtils.getString(json, "code"), JsonUtils.getString(json, "msg"),
                        JsonUtils.getString(data, "token"), JsonUtils.getString(data, "login_token"))));
    }

    /**
     * Sends a security SMS code to the phone; P00174 means the day's codes are used up.
     */
    public static void sendSmsCode(String phone, String refreshToken, String localSecret, String areaCode,
                                   final SmsCodeCallback callback) {
        send(security().sendSmsCode(phone, areaCode, refreshToken, localSecret), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String code = JsonUtils.getString(json, "code");
                if (isOk(json)) {
                    callback.onSuccess();
                } else if ("P00174".equals(code)) {
                    callback.onOverLimit(code, JsonUtils.getString(json, "msg"));
                } else {
                    callback.onFailure(code, JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError(error);
            }
        });
    }

    /**
     * Checks the security SMS code the user typed.
     */
    public static void sendSmsCode(String code, LoginCallback callback) {
        send(security().verifyCode(code, LoginRegisterManager.getInstance().getRefreshToken(), "sms"), asLogin(callback));
    }

    /**
     * Sends a security code to the account's mail.
     */
    public static void requestEmailCode(String refreshToken, String localSecret, LoginCallback callback) {
        send(security().sendEmailCode(refreshToken, localSecret), asLogin(callback));
    }

    /**
     * Checks the mail code the user typed.
     */
    public static void verifyEmailCode(String code, LoginCallback callback) {
        send(security().verifyCode(code, LoginRegisterManager.getInstance().getRefreshToken(), "email"), asLogin(callback));
    }

    /**
     * Confirms this device for the account the refresh token stands for.
     */
    public static void verifyDevice(String refreshToken, String localSecret, LoginCallback callback) {
        send(security().verifyDevice(refreshToken, localSecret, FingerPrintHelper.getFallbackFingerPrint()), asLogin(callback));
    }

    /**
     * The auth code of a request type for the phone (level and token of the check it needs).
     */
    public static void login(String phone, int requestType, ResponseCallback<LoginInfo> callback) {
        send(security().authCode(phone, requestType, VipInfoUtils.getAuthCookie()), asBean(callback, (json, data) -> {
            LoginInfo info = new LoginInfo();
            info.setCode(JsonUtils.getString(json, "code"));
            info.setMsg(JsonUtils.getString(json, "msg"));
            info.setLevel(JsonUtils.getInt(data, "level"));
            info.setAuthType(JsonUtils.getInt(data, "auth_type"));
            info.setToken(JsonUtils.getString(data, "token"));
            return info;
        }));
    }

    /**
     * Logs in with the token an inspection gave (the user's token alone).
     */
    public static void loginWithAccount(String token, final LoginCallback callback) {
        send(security().tokenLogin(token, FingerPrintHelper.getFallbackFingerPrint()), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    LoginManager2.getInstance().saveSession(data(json, "authcookie"));
                    callback.onSuccess();
                } else {
                    callback.onFailure(JsonUtils.getString(json, "code"), JsonUtils.getString(json, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
    }

    /**
     * What the inspected phone must send for the upstream-SMS check.
     */
    public static void requestInspectUpSmsInfo(String phone, String areaCode, ResponseCallback<UpSmsInfo> callback) {
        send(security().upSmsInfo(0, phone, areaCode, ""), asBean(callback, (json, data) -> new UpSmsInfo(
                JsonUtils.getString(data, "serviceNum"), JsonUtils.getString(data, "content"), JsonUtils.getString(data, "upToken"))));
    }

    /**
     * The same for a verification of request type requestType (or of the user in uidEnc), as the
     * raw reply: data.serviceNum, content and upToken.
     */
    public static void requestUpSmsInfo(int requestType, String phone, String areaCode, String uidEnc,
                                        ResponseCallback<JSONObject> callback) {
        send(security().upSmsInfo(requestType, phone, areaCode, uidEnc), callback);
    }

    /**
     * Whether the upstream SMS has arrived: success hands on the token the verification goes on
     * with; until then a failure with the server's code.
     */
    public static void checkUpSms(String requestType, String phone, String areaCode, String serviceId, String upToken,
                                  final ResponseCallback<String> callback) {
        send(security().upSmsCheck(requestType, phone, areaCode, serviceId, upToken), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess2(data(json, "token"));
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
     * Whether the inspected phone's upstream SMS has arrived.
     */
    public static void checkUpSmsStatus(String phone, LoginCallback callback) {
        send(security().upSmsStatus(phone, LoginRegisterManager.getInstance().getRefreshToken()), asLogin(callback));
    }

    /**
     * Mails the link that resets the password of the account with this mail.
     */
    public static void sendModifyPwdEmail(String email, final ResponseCallback<Void> callback) {
        send(security().modifyPwdEmail(email), asDone(callback));
    }

    /**
     * Exchanges the opt key saved with a logged-out account for a token that logs that account in.
     */
    public static void switchAccount(String optKey, final Callback2<String> callback) {
        send(security().optSwitch(optKey, FingerPrintHelper.getFallbackFingerPrint()), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (isOk(json)) {
                    callback.onSuccess(data(json, "token"));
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

    /**
     * Forgets the opt key of an account removed from the switch list; the answer is not waited for.
     */
    public static void deleteAccount(String optKey) {
        PassportFacade.getHttpExecutor().sendRequest(security().optDelete(optKey));
    }
}

