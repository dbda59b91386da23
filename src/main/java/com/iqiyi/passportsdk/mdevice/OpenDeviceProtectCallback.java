package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;

/**
 * Result of turning the device lock on: the devices to choose the trusted ones from, a refusal
 * with the server's message, a network failure, or the lock turned on at once (no devices to
 * choose).
 */
public interface OpenDeviceProtectCallback {
    void onSuccess(DeviceListResponse deviceInfo);

    void onError(String msg);

    void onNetworkFailure();

    void onSuspended();
}
