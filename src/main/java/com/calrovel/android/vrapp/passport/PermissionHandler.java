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
    public void onRegisterSuccess(Context context, boolean isFirstLogin, boolean singleLogin) {

    }

    @Override
    public void onLoginSuccess(Context context, boolean hasError, boolean hasWarning) {
        // Shows the camera-permission message only when both flags are false. Either flag being
        // true suppresses it.
        if (!hasError && !hasWarning) {
            ToastUtils.showToast(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
        }
    }

    @Override
    public void onSwitchAccount(Context context, boolean exit, boolean refresh) {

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
    public void onLogoutSuccess(Context context, boolean confirm, boolean cancel) {
        // Same rule for the storage message: it is shown only when confirm and cancel are both
        // false.
        if (!confirm && !cancel) {
            ToastUtils.showToast(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
        }
    }

    @Override
    public void onExit() {

    }
}
