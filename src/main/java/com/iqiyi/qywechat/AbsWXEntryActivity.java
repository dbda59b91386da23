package com.iqiyi.qywechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import f.m.a.a.b.a;
import f.m.a.a.b.b_2;
import f.m.a.a.c.o;
import f.m.a.a.f.c_2;
import f.m.a.a.f.d_2;
import f.m.a.a.f.f_2;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsWXEntryActivity extends Activity implements d_2 {

    private c_2 api;

    // guards against handling the launch intent more than once
    private boolean hasShown = false;

    @Override
    public void b(b_2 resp) {
        if (resp != null) {
            WXLog.log("AbsWXEntryActivity", "onResp type is:" + resp.b());
            if (resp.b() != 1 && resp.b() == 19) {
                sendPayResultBroadcast(resp);
            }
        } else {
            WXLog.log("AbsWXEntryActivity", "onResp response is null");
        }
        finish();
    }

    private void sendPayResultBroadcast(b_2 resp) {
        o payResp = (o) resp;

        WXLog.log("AbsWXEntryActivity", "openId:" + payResp.d + " errStr:" + payResp.b + " extMsg:" + payResp.e);
        String extMsg = payResp.e;

        Intent intent = new Intent(WXConstants.ACTION_WX_RESULT);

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

        d.g.a.a.b(WXConfig.getInstance().context).d(intent);
    }

    @Override
    public void a(a req) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        api = f_2.a(this, appId);
        api.b(appId);
        api.d(getIntent(), this);
    }
}
