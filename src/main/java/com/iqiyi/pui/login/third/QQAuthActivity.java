/*
 * Starts QQ login with the configured app id as soon as the activity is created, and forwards the
 * SDK's activity results to a QQResultListener bound to this activity. finish first clears every
 * view from the decor view and then closes the activity.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAuthActivity extends Activity {

    private Tencent mTencent;
    private QQAuthListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startQqLogin();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes each new intent to PushAutoTrackHelper after the base handling.
        PushAutoTrackHelper.onNewIntent(this,intent);
    }

    public void startQqLogin() {
        // Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
        // 其中APP_ID是分配给第三方应用的appid，类型为String
        mTencent = Tencent.createInstance(PassportConfigHolder.getInstance().getConfig().qqAppId, getApplicationContext());
        // QQ登录
        mListener = new QQAuthListener();
        // mListener is set before login starts, because onActivityResult hands this same listener
        // to the SDK.
        mTencent.login(this, "all", mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hand the QQ SDK's results to the listener
        if (requestCode == 11101
                || requestCode == 10102) {
            // Results with any other request code only go to the base class.
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    private class QQAuthListener extends QQResultListener {
        QQAuthListener() {
            super(QQAuthActivity.this);
        }
    }
}
