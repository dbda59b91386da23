package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.host.request.ResponseParser;
import com.iqiyi.passportsdk.iface.parser.NickNameParser;
import com.iqiyi.passportsdk.iface.parser.RawStringParser;
import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.login2.AuthCallback;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account requests of the account-center pages: profile edits, avatar, bound third-party accounts,
 * SMS verification, QR-login confirmation and the token a sibling app asks for. Every request
 * carries the login cookie and goes through the passport's HTTP executor; a reply counts as
 * success only with code A00000.
 */
public class AccountApi {
    private static final String UPDATE_INFO = "https://account.example/apis/user/update_info.action";
    private static final String NICK_RECOMMEND = "https://account.example/apis/user/nickname_recommend.action";
    private static final String UPDATE_ICON = "https://account.example/apis/user/update_icon.action";
    private static final String PROFILE_INFO = "https://account.example/apis/profile/info.action";
    private static final String THIRD_INFO = "https://passport.example/apis/thirdparty/user_info.action";
    private static final String BIND = "https://passport.example/apis/thirdparty/bind.action";
    private static final String UNBIND = "https://passport.example/apis/thirdparty/unbind.action";
    private static final String SEND_VERIFY = "https://account.example/apis/phone/send_verify_code.action";
    private static final String QR_DEVICE = "https://passport.example/apis/qrcode/device_info.action";
    private static final String QR_CONFIRM = "https://passport.example/apis/qrcode/confirm_login.action";
    private static final String ACCESS_TOKEN = "https://passport.example/apis/sso/access_token.action";

    private static boolean isOk(JSONObject json) {
        return json != null && "A00000".equals(JsonUtils.getString(json, "code"));
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", StringUtils.isEmpty(VipInfoUtils.getAuthCookie()) ? "" : VipInfoUtils.getAuthCookie());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!StringUtils.isEmpty(keyValues[i + 1])) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    private static void post(String url, Map<String, String> params, ResponseCallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).setMethod(1).setUrl(url)
                .setParams(params).setNoCache().setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /** Success only for A00000; any other reply goes to onFailure with the reply itself. */
    private static ResponseCallback<JSONObject> asDone(final ResponseCallback<Void> callback) {
        return new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                if (callback == null) {
                    return;
                }
                if (isOk(data)) {
                    callback.onSuccess2(null);
                } else {
                    callback.onFailure(data);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }

    /**
     * Empty fields are left as they are on the server. The reply reaches the callback as NickNameParser
     * reads it: "success", "P00600" (the name is taken; the server's candidate waits in the session's
     * bind token), "P00181#" and the message, or the message to show.
     */
    public static void updateInfo(String nickname, String gender, String birthday, String province, String city,
                                  String selfIntro, ResponseCallback<String> callback) {
        updateInfo(new NickNameParser(), nickname, gender, birthday, province, city, selfIntro, callback);
    }

    /** The same request, for a caller that reads the reply's code, msg and data itself: the reply's JSON text. */
    public static void updateInfoRaw(String nickname, String gender, String birthday, String province, String city,
                                     String selfIntro, ResponseCallback<String> callback) {
        updateInfo(new RawStringParser(), nickname, gender, birthday, province, city, selfIntro, callback);
    }

    private static void updateInfo(ResponseParser<String> parser, String nickname, String gender, String birthday,
                                   String province, String city, String selfIntro, ResponseCallback<String> callback) {
        HttpRequest<String> request = HttpRequest.create(String.class).setMethod(1).setUrl(UPDATE_INFO)
                .setParams(params("nickname", nickname, "gender", gender, "birthday", birthday, "province", province,
                        "city", city, "self_intro", selfIntro)).setParser(parser).setNoCache().setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public static void getNickRecommend(String nickname, ResponseCallback<JSONObject> callback) {
        post(NICK_RECOMMEND, params("nickname", nickname), callback);
    }

    /** Sets the avatar to an uploaded picture's URL. */
    public static void uploadPicture(String picUrl, ResponseCallback<Void> callback) {
        post(UPDATE_ICON, params("icon", picUrl), asDone(callback));
    }

    public static void syncBeanInfo(ResponseCallback<JSONObject> callback) {
        post(PROFILE_INFO, params("fields", "userinfo,private"), callback);
    }

    /** The nickname and icon of a third-party account, from its data object. */
    public static void fetchThirdPartyInfo(int type, String uid, String accessToken, String wxCode,
                                           final ResponseCallback<JSONObject> callback) {
        post(THIRD_INFO, params("type", String.valueOf(type), "uid", uid, "access_token", accessToken, "code", wxCode),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject data) {
                        if (isOk(data)) {
                            callback.onSuccess2(JsonUtils.getJSONObject(data, "data"));
                        } else {
                            callback.onFailure(data);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Binds QQ (4: its open id, token, expiry) or WeChat (29: the one-time code its answer carried).
     * True when the binding is done; false when the server wants an SMS check first (data.need_verify).
     * A refusal goes to onFailure with the server's message.
     */
    public static void bindAccount(int type, String uid, String accessToken, String expiresIn, String wxCode,
                                   ResponseCallback<Boolean> callback) {
        post(BIND, params("type", String.valueOf(type), "uid", uid, "access_token", accessToken,
                "expires_in", expiresIn, "code", wxCode), asBound(callback));
    }

    public static void unbindAccount(int type, ResponseCallback<Boolean> callback) {
        post(UNBIND, params("type", String.valueOf(type)), asBound(callback));
    }

    private static ResponseCallback<JSONObject> asBound(final ResponseCallback<Boolean> callback) {
        return new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                if (isOk(data)) {
                    JSONObject body = JsonUtils.getJSONObject(data, "data");
                    callback.onSuccess2(!JsonUtils.getBoolean(body, "need_verify", false));
                } else {
                    callback.onFailure(data == null ? null : JsonUtils.getString(data, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        };
    }

    /** Sends the SMS code that confirms a bind or unbind (cmd) on the given platform and scene. */
    public static void requestVerify(int cmd, int platform, String scene, String type, String areaCode, String phone,
                                     ResponseCallback<Void> callback) {
        post(SEND_VERIFY, params("requestType", String.valueOf(cmd), "platform", String.valueOf(platform),
                "scene", scene, "type", type, "area_code", areaCode, "cellphoneNumber", phone), asDone(callback));
    }

    /** The device that showed the QR code, parsed as the login flow's DeviceInfo. */
    public static void requestDeviceInfo(String qrData, final ResponseCallback<DeviceInfoParser.DeviceInfo> callback) {
        post(QR_DEVICE, params("token", qrData), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                callback.onSuccess2(new DeviceInfoParser().parse(data));
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        });
    }

    public static void confirmLogin(String qrCode, final AuthCallback callback) {
        post(QR_CONFIRM, params("token", qrCode), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                if (isOk(data)) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(JsonUtils.getString(data, "code"), JsonUtils.getString(data, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
    }

    public static void requestToken(ApiCallback<String> callback) {
        post(ACCESS_TOKEN, params(), asToken(callback));
    }

    public static void refreshAccessToken(String refreshToken, ApiCallback<String> callback) {
        post(ACCESS_TOKEN, params("refresh_token", refreshToken), asToken(callback));
    }

    private static ResponseCallback<JSONObject> asToken(final ApiCallback<String> callback) {
        return new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                if (isOk(data)) {
                    callback.onSuccess(JsonUtils.getString(JsonUtils.getJSONObject(data, "data"), "access_token"));
                } else {
                    callback.onError(JsonUtils.getString(data, "code"), JsonUtils.getString(data, "msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure(error);
            }
        };
    }
}
