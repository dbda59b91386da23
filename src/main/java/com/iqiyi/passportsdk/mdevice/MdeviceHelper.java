package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.AuthResultCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;

import org.json.JSONObject;

/**
 * The primary-device steps of the login and phone flows (the account UI hands them on).
 */
public class MdeviceHelper {

    /**
     * This device is the account's primary device (as last fetched into MdeviceCache).
     */
    public static boolean isLiteEnabled() {
        DeviceStatus status = MdeviceCache.getInstance().getMdeviceInfo();
        return status != null && status.getLoginState() == 1;
    }

    /**
     * Fetches the primary-device state of the account authCookie stands for into MdeviceCache, so
     * an inspection can go on: onSuccess once known, onFailure when refused, onNetworkError when
     * the request fails.
     */
    public static void showMessageDialog(String authCookie, final LoginCallback callback) {
        MdeviceApiNew.getMdeviceInfo(authCookie, new ResponseCallback<DeviceStatus>() {
            @Override
            public void onSuccess2(DeviceStatus status) {
                if (status != null && "A00000".equals(status.code)) {
                    MdeviceCache.getInstance().setMdeviceInfo(status);
                    callback.onSuccess();
                } else {
                    callback.onFailure(status == null ? "" : status.code, status == null ? "" : status.message);
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkError();
            }
        });
    }

    /**
     * Binds or changes the phone with the verify token: onSuccess, onCaptchaRequired when the
     * server asks for a captcha first (P00913), onFailure with its code and msg, onCancel when the
     * request fails.
     */
    public static void showAuthResult(boolean isBindPhoneMode, String userToken, String areaCode, String phone,
                                      final AuthResultCallback callback) {
        MdeviceApiNew.changePhone(isBindPhoneMode, userToken, areaCode, phone, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                String code = json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else if ("P00913".equals(code)) {
                    callback.onCaptchaRequired();
                } else {
                    callback.onFailure(code, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onCancel();
            }
        });
    }
}
