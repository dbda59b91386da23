/*
 * Does the same QQ login start and result forwarding as QQAuthActivity, with its own
 * QQResultListener subclass, but keeps the default finish, so its views are not cleared first.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQInfoActivity extends Activity{

    private Tencent mTencent;
    /**
     * Set in startQqLogin; onActivityResult forwards SDK results to it, so it must exist before
     * any result arrives.
     */
    private QQInfoListener mListener;
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startQqLogin();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this,intent);
    }

    public void startQqLogin() {
        // Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
        // 其中APP_ID是分配给第三方应用的appid，类型为String
        mTencent = Tencent.createInstance(PassportConfigHolder.getInstance().getConfig().qqAppId, getApplicationContext());
        // QQ登录
        mListener = new QQInfoListener();
        // A new Tencent instance is made on each startQqLogin call, and login asks for the scope
        // "all".
        mTencent.login(this, "all", mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hand the QQ SDK's results to the listener
        if (requestCode == 11101
                || requestCode == 10102){
            // Only the two listed request codes reach the listener, and every result still goes to
            // the base class afterwards.
            Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds nothing to QQResultListener beyond binding it to this activity.
     */
    private class QQInfoListener extends QQResultListener {
        QQInfoListener() {
            super(QQInfoActivity.this);
        }
    }
}
