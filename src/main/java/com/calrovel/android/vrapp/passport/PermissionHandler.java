package com.calrovel.android.vrapp.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * @Description: 权限拦截
 */
public class PermissionHandler implements com.iqiyi.passportsdk.o.a.a_2 {
    @Override
    public void e(Intent intent, String flags) {

    }

    @Override
    public void a(Context context, boolean isFirstLogin, boolean singleLogin) {

    }

    @Override
    public void d(Context context, boolean hasError, boolean hasWarning) {
        // Shows the camera-permission message only when both flags are false. Either flag being
        // true suppresses it.
        if (!hasError && !hasWarning) {
            com.iqiyi.passportsdk.utils.d_2.e(context, "因相机权限未开启，该功能尚无法使用，去设置中开启。");
        }
    }

    @Override
    public void b(Context context, boolean exit, boolean refresh) {

    }

    @Override
    public void c(Activity activity) {

    }

    @Override
    public void f(Activity activity) {

    }

    @Override
    public void h(Activity activity) {

    }

    @Override
    public void i(Context context, boolean confirm, boolean cancel) {
        // Same rule for the storage message: it is shown only when confirm and cancel are both
        // false.
        if (!confirm && !cancel) {
            com.iqiyi.passportsdk.utils.d_2.e(context, "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。");
        }
    }

    @Override
    public void g() {

    }
}
