/*
 * Static helpers for QR-code device flows: confirming a scan with the stored device id, fetching
 * device details for scanned data, and confirming a login. Requests go through LoginApi and
 * AccountApi, and results come back through the given callbacks. Only fetchDeviceInfo changes
 * shared state: it stores the parsed device in DeviceManager on success and updates the static
 * timestamp and flag.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.DeviceInfoParser.DeviceInfo;
import com.iqiyi.passportsdk.mdevice.DeviceManager;
import com.iqiyi.psdk.base.util.Pingback2;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.video.module.icommunication.Callback;

public class AccountHelper {

    private static long lastTimeMillis;
    private static boolean ready = true;

    public static void scanAccount(String qrCode, final Callback callback) {
        // Falls back to an empty device id when DeviceManager holds no device, for example before
        // fetchDeviceInfo has succeeded.
        String deviceId = DeviceManager.getInstance().getDeviceInfo() != null ? DeviceManager.getInstance().getDeviceInfo().deviceId : "";
        LoginApi.confirmScan(qrCode, deviceId, new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void obj) {
                // The pingback is sent before the null check, so it fires even when no callback is
                // given.
                Pingback2.sendSimplePingback("accguard_scan_suc");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    public static void fetchDeviceInfo(String qrData, final Callback<String> callback) {
        AccountApi.requestDeviceInfo(qrData, new ResponseCallback<DeviceInfo>() {
            @Override
            public void onSuccess2(DeviceInfo data) {
                // A null response leaves code empty, which matches neither branch and ends in
                // onFailure with a null message.
                String code = "";
                String msg = null;
                if (data != null) {
                    code = data.code;
                    msg = data.msg;
                }
                if (TextUtils.equals(code, "A00000")) {
                    DeviceManager.getInstance().setDeviceInfo(data);
                    callback.onSuccess(null);
                    ready = true;
                } else if (TextUtils.equals(code, "P00908")) {
                    callback.onSuccess(msg);
                    lastTimeMillis = System.currentTimeMillis();
                    ready = true;
                } else {
                    // Any other code goes through the failure handler, so the caller gets onFail
                    // with the server message.
                    onFailure(msg);
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onFail(error);
                lastTimeMillis = System.currentTimeMillis();
                ready = true;
            }
        });
    }

    public static void sendCode(String qrCode, com.iqiyi.passportsdk.login2.AuthCallback callback) {
        AccountApi.confirmLogin(qrCode, callback);
    }
}
