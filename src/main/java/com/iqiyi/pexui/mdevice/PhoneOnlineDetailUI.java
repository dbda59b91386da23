/*
 * Extends the online-device list page to show the sessions of one device and to log them out, one
 * at a time. onViewCreated reads the device name and id from the page data before the superclass
 * setup runs. loadOnlineDevices fills the list from getOnlineDeviceDetail. A logout tap shows a
 * confirm dialog and then kickDevice. If the server asks for verification with P00159, the device
 * is kept in pendingDevice, and the code entered in VerifyCodeDialog repeats the kick with the
 * phone and code. onActivityResult sends a returned token back into that dialog.
 */
package com.iqiyi.pexui.mdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * 在线设备详情页
 */

public class PhoneOnlineDetailUI extends PhoneOnlineDeviceUI {
    private VerifyCodeDialog verifyCodeDialog;
    private DeviceDetailAdapter deviceAdapter;
    /**
     * Holds the device whose logout needs verification, so the code submitted later from the
     * dialog is applied to the same device.
     */
    private DeviceListResponse.DeviceInfo pendingDevice; // 存储待登出的设备
    /**
     * deviceId identifies the device whose details are listed and is also passed to
     * VerifyCodeDialog. pageStatName is the pingback page name, which differs between web and
     * other platforms.
     */
    private String deviceName, deviceId, pageStatName;

    private void showLogoutConfirm(DeviceListResponse.DeviceInfo device) {
        ConfirmDialog.showTwoButtonConfirmDialog(activity, getString(R.string.psdk_logout_tip), getString(R.string.psdk_logout_device_tip),
                getString(R.string.psdk_phone_my_account_cancel), null, getString(R.string.psdk_logout), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        kickDevice(device, null, null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }, "devonline-logoutpop");
    }

    /**
     * The first call passes null phone and code. A00000 removes the device from the list and
     * closes any open verification dialog. P00159 opens verification with the user's number, type
     * 28. Any other code, or a network failure, closes the dialog and shows a toast. Results that
     * arrive after the page is detached are ignored.
     */
    private void kickDevice(DeviceListResponse.DeviceInfo device, String phoneNumber, String verifyCode) {
        MdeviceApiNew.kickDevice(device.deviceId, device.deviceName, verifyCode, phoneNumber, VipInfoUtils.getUserAreaCode(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                if (!isAdded()) {
                    return;
                }
                String code = object.optString("code");
                if ("A00000".equals(code)) {
                    Pingback2.sendSimplePingback("devonline-logoutscs");
                    ToastUtils.showToast(activity, R.string.psdk_logout_success);
                    deviceAdapter.removeDevice(device);
                    if (verifyCodeDialog != null) {
                        verifyCodeDialog.dismiss();
                    }
                }
                else if ("P00159".equals(code)) {
                    pendingDevice = device;
                    showVerifyCode(VipInfoUtils.getUserPhoneNumber(), 28);
                }
                else {
                    if (verifyCodeDialog != null) {
                        verifyCodeDialog.dismiss();
                    }
                    LogUtils2.log("PhoneOnlineDetailUI", "kickDevice code is"+ code);
                    ToastUtils.showToast(activity, R.string.psdk_logout_failed);
                }
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                if (verifyCodeDialog != null) {
                    verifyCodeDialog.dismiss();
                }
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void updateTitle() {
        if (activity instanceof PhoneAccountActivity) {
            PhoneAccountActivity phoneAccountActivity = (PhoneAccountActivity) activity;
            phoneAccountActivity.setTitleText(deviceName + getString(R.string.psdk_online_detail));
        }
    }

    /**
     * Replaces any earlier dialog reference, so later dismiss calls and onActivityResult act on
     * the newest one. The submit listener runs kickDevice again for pendingDevice with the entered
     * code.
     */
    private void showVerifyCode(String phone, int type) {
        verifyCodeDialog = new VerifyCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putInt("type", type);
        verifyCodeDialog.setArguments(args);
        verifyCodeDialog.setVerifyResultListener(new VerifyCodeDialog.VerifyResultListener() {
            @Override
            public void onCodeSubmitted(String verifyCode) {
                kickDevice(pendingDevice, phone, verifyCode);
            }

            @Override
            public void onSuccess() {

            }
        });
        verifyCodeDialog.showVerifyCode(type, phone, activity, this, null, deviceId);
    }

    /**
     * Shows a loading view that both outcomes dismiss. On A00000 a new adapter is built and
     * attached to the inherited recyclerView; any other code shows the server's message. The
     * adapter's onEmpty callback backs out of the page, and each logout tap sends a pingback
     * before the confirm dialog.
     */
    @Override
    protected void loadOnlineDevices() {
        // 这里请求设备详情列表
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        MdeviceApiNew.getOnlineDeviceDetail(deviceId, new ResponseCallback<DeviceListResponse>() {
            @Override
            public void onSuccess2(DeviceListResponse response) {
                if (!isAdded()) {
                    return;
                }
                if (!"A00000".equals(response.code)) {
                    ToastUtils.showToastText(activity, response.message);
                    activity.dismissLoading();
                } else {
                    deviceAdapter = new DeviceDetailAdapter(activity, response);
                    deviceAdapter.setListener(new DeviceDetailAdapter.DetailActionListener() {
                        @Override
                        public void onEmpty() {
                            activity.handleBackKey();
                        }

                        @Override
                        public void onLogoutClick(DeviceListResponse.DeviceInfo device) {
                            Pingback2.sendPingback("devonline-logout", "Passport", pageStatName);
                            showLogoutConfirm(device);
                        }
                    });
                    recyclerView.setAdapter(deviceAdapter);
                    activity.dismissLoading();
                }
            }

            @Override
            public void onFailure(Object o) {
                LogUtils2.log("PhoneOnlineDetailUI", "getOnlineDeviceDetail failed: " + o);
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                activity.dismissLoading();
            }
        });
    }

    /**
     * Only request code 9494 with RESULT_OK is handled. It reopens verification type 28 with the
     * token from the result, which may be null, and only if a verification dialog already exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9494) {
            if (resultCode == Activity.RESULT_OK) {
                String token = data != null ? data.getStringExtra("token") : null;
                if (verifyCodeDialog != null) {
                    verifyCodeDialog.showVerifyCode(28, VipInfoUtils.getUserPhoneNumber(), activity, this, token, deviceId);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated, so deviceId and pageStatName are set before any setup
        // that the superclass triggers. If the page data is not a Bundle, they stay null and the
        // title reads "null" followed by the suffix.
        Object data = activity.getPageData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            deviceName = bundle.getString("deviceName");
            deviceId = bundle.getString("deviceId");
            if (VipInfoUtils.isWebPlatform(deviceId)) {
                pageStatName = "devonline-webdetail";
            } else {
                pageStatName = "devonline-mtdetail";
            }
            Pingback2.sendSimplePingback(pageStatName);
        }
        updateTitle();
        super.onViewCreated(view, savedInstanceState);
    }
}
