/*
 * Opens Weibo client authorization as soon as the activity is created, using the configured app
 * key, a fixed redirect URL and a comma-separated scope list. The SDK answers through
 * onActivityResult into wbApi. WbAuthCallback then passes each outcome to the VerifyCallback in
 * ThirdLoginHolder and finishes the activity.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.common.UiError;

public class WbAuthActivity extends Activity {

    private IWBAPI wbApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startWbLogin();
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this,intent);
    }

    private void startWbLogin() {
        String appKey = PassportConfigHolder.getInstance().getConfig().weiboAppKey;
        // The scope string is joined by concatenation into one comma-separated list of eight
        // scopes.
        AuthInfo auth = new AuthInfo(this, appKey
                , "https://api.weibo.com/oauth2/default.html",
                "email," + "direct_messages_read," + "direct_messages_write,"
                        + "friendships_groups_read," + "friendships_groups_write,"
                        + "statuses_to_me_read," + "follow_app_official_microblog,"
                        + "invitation_write");
        wbApi = WBAPIFactory.createWBAPI(this);
        wbApi.registerApp(this, auth);
        wbApi.authorizeClient(this, new WbAuthCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // wbApi is set in startWbLogin; while it is null, the result only goes to the base class.
        if (wbApi != null) {
            wbApi.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    /**
     * Each method reads the holder's listener at the moment the result arrives and does not clear
     * it. The activity finishes even when no listener is set.
     */
    private class WbAuthCallback implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
            if (listener != null) {
                // The access token goes first and the uid second, matching onVerified(accessToken,
                // openId).
                listener.onVerified(token.getAccessToken(), token.getUid());
            }
            finish();
        }

        @Override
        public void onError(UiError error) {
            VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
            if (listener != null) {
                // The numeric error code is turned into text for onFailed.
                listener.onFailed(String.valueOf(error.errorCode), error.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            VerifyCallback listener = ThirdLoginHolder.getInstance().listener;
            if (listener != null) {
                listener.onCancel();
            }
            finish();
        }
    }
}
