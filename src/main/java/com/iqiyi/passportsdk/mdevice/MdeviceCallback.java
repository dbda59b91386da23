package com.iqiyi.passportsdk.mdevice;

/**
 * Told when the primary device has been set from a flow the host started ("0" once the success
 * dialog is closed).
 */
public interface MdeviceCallback {
    void onSuccess(String result);
}
