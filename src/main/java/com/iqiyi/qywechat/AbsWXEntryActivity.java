/*
 * Receives results sent back by the WeChat SDK. The first intent builds an IWXAPI with the app ID
 * from WXConfig, registers it and lets it dispatch to onReq or onResp. A mini-program launch
 * response becomes a local ACTION_WX_RESULT broadcast carrying token, status and orderNumber from
 * its extMsg JSON. The activity finishes after any response, and WXConfig.init must have set the
 * app ID and context first.
 */
package com.iqiyi.qywechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    // guards against handling the launch intent more than once
    private boolean hasShown = false;

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            WXLog.log("AbsWXEntryActivity", "onResp type is:" + resp.getType());
            // Only mini-program launch responses are broadcast; other types, such as auth, just
            // close the activity.
            if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH && resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                sendPayResultBroadcast(resp);
            }
        } else {
            WXLog.log("AbsWXEntryActivity", "onResp response is null");
        }
        finish();
    }

    private void sendPayResultBroadcast(BaseResp resp) {
        // The cast holds because onResp calls this only for the mini-program launch type.
        WXLaunchMiniProgram.Resp payResp = (WXLaunchMiniProgram.Resp) resp;

        WXLog.log("AbsWXEntryActivity", "openId:" + payResp.openId + " errStr:" + payResp.errStr + " extMsg:" + payResp.extMsg);
        String extMsg = payResp.extMsg;

        Intent intent = new Intent(WXConstants.ACTION_WX_RESULT);

        // An empty extMsg, or one that is not JSON, still sends the broadcast but without extras;
        // keys missing from the JSON become empty strings.
        if (!TextUtils.isEmpty(extMsg)) {
            try {
                JSONObject jsonObj = new JSONObject(extMsg);
                String token = jsonObj.optString("token");
                String status = jsonObj.optString("status");
                String orderNumber = jsonObj.optString("orderNumber");

                intent.putExtra("token", token);
                intent.putExtra("status", status);
                intent.putExtra("orderNumber", orderNumber);
            } catch (JSONException exp) {
                WXLog.log("AbsWXEntryActivity", "not json data");
            }
        }

        // LocalBroadcastManager delivers only to receivers in this process registered with the
        // same manager.
        LocalBroadcastManager.getInstance(WXConfig.getInstance().context).sendBroadcast(intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the launch intent through onNewIntent so that both entry paths share the hasShown
        // check.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this,intent);
        super.onNewIntent(intent);

        if (hasShown) {
            WXLog.log("AbsWXEntryActivity", "Activity has shown");
            return;
        }

        hasShown = true;
        setIntent(intent);
        String appId = WXConfig.getInstance().appId;
        WXLog.log("AbsWXEntryActivity", "onCreate AND appid is:" + appId);
        api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        api.handleIntent(getIntent(), this);
    }
}
