package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.passportsdk.utils.ToastUtils;

/**
 * @Description: 权限拦截
 */
public class PermissionHandler implements PassportApi.NavigationCallbacks {
    @Override
    public void onIntentReceived(Intent intent, String flags) {

    }

    @Override
    public void onRegisterSuccess(Context context, boolean isOn, boolean authorizable) {

    }

    @Override
    public void onLoginSuccess(Context context, boolean shouldShowRationale, boolean shouldShow) {
        // Shows the camera-permission message only when both flags are false. Either flag being
        // true suppresses it.
        if (!shouldShowRationale && !shouldShow) {
            ToastUtils.showToast(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
        }
    }

    @Override
    public void onSwitchAccount(Context context, boolean isOn, boolean authorizable) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onLogoutSuccess(Context context, boolean shouldShowRationale, boolean shouldShow) {
        // Same rule for the storage message: it is shown only when shouldShowRationale and
        // shouldShow are both false.
        if (!shouldShowRationale && !shouldShow) {
            ToastUtils.showToast(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
        }
    }

    @Override
    public void onExit() {

    }
}
