/*
 * Wraps the youth-mode password and real-name appeal server calls as static methods that report
 * back only through an ApiCallback. Each method reads the current auth cookie from VipInfoUtils
 * and stops with onFailure(null) when it, or a required password argument, is empty. Otherwise it
 * builds an HttpRequest through PassportClient, attaches a ResponseCallback, and hands the request
 * to PassportFacade's HTTP executor. In every method except queryAppealStatus2, the response code
 * "A00000" leads to onSuccess with a method-specific payload and any other code leads to
 * onError(code, msg). A request failure is passed on unchanged to onFailure.
 */
package com.iqiyi.passportsdk.youth;

import com.iqiyi.passportsdk.PassportClient;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONObject;

public class YouthApi {
    private static final String TAG = "PsdkYouthApi----->";

    /**
     * 判断是否已经有青少年模式密码
     *
     * @param callback 回调
     */
    public static void queryIfSetYouthPwd2(final ApiCallback<Boolean> callback) {
        // The cookie is read again on every call, so the login state at call time decides whether
        // a request is made at all.
        String authcookie = VipInfoUtils.getAuthCookie();
        if (StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                // A null argument to onFailure marks a local precondition stop; request failures
                // instead pass along whatever object the executor supplies.
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie is null ,so return");
            return;
        }
        // Building the request does not send it; the callback must be set before sendRequest below
        // or the response would have no handler.
        HttpRequest<JSONObject> request = PassportClient.getInstance().queryIfSetYouthPwd(authcookie);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                LogUtils2.log(TAG, object + "");
                // Only this exact code counts as success, so a missing or unexpected code falls to
                // onError with whatever msg the body holds.
                if ("A00000".equals(code)) {
                    JSONObject dataObject = JsonUtils.getJSONObject(object, "data");
                    // The false default is what the caller receives when the data object lacks the
                    // flag, so "no password" and "flag absent" look the same.
                    boolean hasYmSecret = JsonUtils.getBoolean(dataObject, "has_ym_secret", false);
                    if (callback != null) {
                        callback.onSuccess(hasYmSecret);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        // The method returns nothing; its result arrives only through the ResponseCallback
        // attached above.
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 设置青少年密码
     *
     * @param pwd      密码
     * @param callback 回调
     */
    public static void setYouthPwd2(final String pwd, final ApiCallback<String> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        // Unlike the query, this call also needs a non-empty password before anything is sent.
        if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        HttpRequest<JSONObject> request = PassportClient.getInstance().setYouthPwd(authcookie, pwd);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                LogUtils2.log(TAG, object + "");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        // Success carries an empty string rather than data, so callers can rely
                        // only on which callback fired.
                        callback.onSuccess("");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 修改青少年模式密码
     *
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback 回调
     */
    public static void modifyYouthPwd2(final String oldPwd, final String newPwd, final ApiCallback<String> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        // oldPwd, newPwd and the authcookie are all checked before the request.
        if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        // The old password is passed before the new one, matching the order modifyYouthPwd takes.
        HttpRequest<JSONObject> request = PassportClient.getInstance().modifyYouthPwd(authcookie, oldPwd, newPwd);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                LogUtils2.log(TAG, object + "");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 验证青少年模式密码
     *
     * @param pwd      密码
     * @param callback 回调
     */
    public static void verifyYouthPwd2(final String pwd, final ApiCallback<JSONObject> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        HttpRequest<JSONObject> request = PassportClient.getInstance().verifyYouthPwd(authcookie, pwd);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                //! 状态码			A00000	:	成功，否则为失败
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                LogUtils2.log(TAG, object + "");
                if ("A00000".equals(code)) {
                    // The raw data object is handed over without inspection, so the caller parses
                    // its fields.
                    JSONObject jsonObject = JsonUtils.getJSONObject(object, "data");
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 使用实名验证成长守护模式
     *
     * @param processId 申诉流程id
     * @param name      姓名
     * @param id        身份证尾号
     * @param callback  回调
     */
    public static void verifyRealName2(final String processId, final String name, final String id, final ApiCallback<JSONObject> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        // Only the authcookie gates this request; processId, name and id go out unchecked.
        if (StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        // The appeal-flow calls also send the client clock in milliseconds at call time; the
        // password calls above send no timestamp.
        long stime = System.currentTimeMillis();
        HttpRequest<JSONObject> request = PassportClient.getInstance().verifyRealName(authcookie, processId, name, id, stime);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                //! 状态码			A00000	:	成功，否则为失败
                LogUtils2.log(TAG, object + "");
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                if ("A00000".equals(code)) {
                    JSONObject jsonObject = JsonUtils.getJSONObject(object, "data");
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 校验实名信息
     *
     * @param processId 申诉流程id
     * @param phone     手机号
     * @param areaCode  区号
     * @param picUrl    身份证照片地址
     * @param callback  回调
     */
    public static void checkRealName2(String processId, String phone, String areaCode, String picUrl, ApiCallback<String> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        // As with verifyRealName2, processId, phone, areaCode and picUrl are sent without a local check.
        if (StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        long stime = System.currentTimeMillis();
        // The arguments go to the request builder in the order processId, phone, areaCode, picUrl,
        // followed by the timestamp.
        HttpRequest<JSONObject> request = PassportClient.getInstance().checkRealName(authcookie, processId, phone, areaCode, picUrl, stime);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                //! 状态码			A00000	:	成功，否则为失败
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                LogUtils2.log(TAG, object + "");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        // On success the server's msg text, not a data field, becomes the result.
                        callback.onSuccess(msg);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 身份证尾号验证
     *
     * @param processId       申诉流程id
     * @param identityTailNum 身份证尾号
     * @param callback        回调
     */
    public static void verifyIdentityTailNum2(String processId, String identityTailNum, ApiCallback<String> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        // Only the cookie is checked here; processId and identityTailNum are passed on whether or
        // not they are empty.
        if (StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        long stime = System.currentTimeMillis();
        HttpRequest<JSONObject> request = PassportClient.getInstance().verifyIdentityTailNum(authcookie, processId, identityTailNum, stime);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                //! 状态码			A00000	:	成功，否则为失败
                LogUtils2.log(TAG, object + "");
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                if ("A00000".equals(code)) {
                    // The data field is read as a plain string and returned as the ticket, so a
                    // data object here would not come through as parsed JSON.
                    String ticket = JsonUtils.getString(object, "data");
                    if (callback != null) {
                        callback.onSuccess(ticket);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     * 申诉状态查询
     *
     * @param callback 回调
     */
    public static void queryAppealStatus2(final ApiCallback<JSONObject> callback) {
        String authcookie = VipInfoUtils.getAuthCookie();
        if (StringUtils.isEmpty(authcookie)) {
            if (callback != null) {
                callback.onFailure(null);
            }
            LogUtils2.log(TAG, "authcookie or secret is null ,so return");
            return;
        }
        long stime = System.currentTimeMillis();
        HttpRequest<JSONObject> request = PassportClient.getInstance().queryAppealStatus(authcookie, stime);
        request.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                LogUtils2.log(TAG, object + "");
                // No code check is made here, so every parsed response, including error codes,
                // reaches onSuccess and the caller must read "code" itself.
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (callback != null) {
                    callback.onFailure(o);
                }
            }
        });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
