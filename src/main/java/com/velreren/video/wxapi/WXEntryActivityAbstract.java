/*
 * Receives WeChat Open SDK callbacks and turns them into app actions. onCreate registers the
 * WeChat app ID with WXConfig. onReq routes incoming requests, and onResp dispatches responses by
 * type to handlers for login, share, subscription and mini-program results. Results leave as local
 * broadcasts on PassportFacade's context, as calls into the account manager, or as router
 * navigation. Each branch ends with finish(), so the activity closes after handling one callback.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.qywechat.AbsWXEntryActivity;
import com.iqiyi.qywechat.WXConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import account.ui.helper.PbUiHelper;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public abstract class WXEntryActivityAbstract extends AbsWXEntryActivity {

    private static final String TAG = "WXEntryActivityAbstract: ";

    public WXEntryActivityAbstract() {
    }

    /**
     * Handles a mini-program extMsg that is a URI. It reads the pluginParams query value and
     * decodes it into JSON. Only biz_id "101" with biz_plugin "qiyipay" and nested biz_sub_id "13"
     * leads to a WX_MINI_PROGRAM_CALLBACK broadcast; any other combination, or a missing nested
     * biz_params object, sends nothing.
     */
    private void handlePluginParams(String jsonStr) {
        Uri uri = Uri.parse(jsonStr);
        String biz_params = uri.getQueryParameter("pluginParams");
        if (biz_params == null) {
            LogUtils2.log(TAG, "pluginParams is missing");
            return;
        }
        // Uri.getQueryParameter has already decoded the value once, so with these two URLDecoder
        // passes it is decoded three times in all. A sender must encode it to match.
        String jsonDecode1 = URLDecoder.decode(biz_params);
        String jsonDecode2 = URLDecoder.decode(jsonDecode1);

        try {
            JSONObject jsonObject = new JSONObject(jsonDecode2);
            String bizId = jsonObject.optString("biz_id");
            String bizPlugin = jsonObject.optString("biz_plugin");

            JSONObject biz_params_object = jsonObject.optJSONObject("biz_params");
            if (biz_params_object != null) {
                String bizSubId = biz_params_object.optString("biz_sub_id");
                String bizArrams = biz_params_object.optString("biz_params");
                // optString returns "" for absent keys, so a missing biz_id, biz_plugin or
                // biz_sub_id simply fails these equality checks instead of throwing.
                if ("101".equals(bizId) && "qiyipay".equals(bizPlugin)) {
                    if ("13".equals(bizSubId) && !TextUtils.isEmpty(bizArrams)) {
                        // The nested biz_params string is a bare query string, so it is prefixed
                        // with a fixed scheme and path to let Uri parse it. For example,
                        // "token=t1&status=0&orderNumber=9" yields extras t1, 0 and 9, and an
                        // absent key yields a null extra.
                        Uri bizArramsUrl = Uri.parse("iqiyi://pay/wxmini/?" + bizArrams);
                        String token = bizArramsUrl.getQueryParameter("token");
                        String status = bizArramsUrl.getQueryParameter("status");
                        String orderNumber = bizArramsUrl.getQueryParameter("orderNumber");
                        Intent intent = new Intent("WX_MINI_PROGRAM_CALLBACK");
                        intent.putExtra("token", token);
                        intent.putExtra("status", status);
                        intent.putExtra("orderNumber", orderNumber);
                        LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils2.log(TAG, "biz_param is incorrect");
        }
    }

    /**
     * Handles a non-URI extMsg as flat JSON holding token, status and orderNumber. Keys missing
     * from the JSON become "" through optString: {"token":"a"} sends token "a" with empty status
     * and orderNumber.
     */
    private void handleMiniProgramCallback(String jsonStr) {
        Intent intent = new Intent("WX_MINI_PROGRAM_CALLBACK");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String token = jsonObject.optString("token");
            String status = jsonObject.optString("status");
            String orderNumber = jsonObject.optString("orderNumber");
            intent.putExtra("token", token);
            intent.putExtra("status", status);
            intent.putExtra("orderNumber", orderNumber);
        } catch (JSONException e) {
            LogUtils2.log(TAG, "not json data");
        }
        // Sent even when parsing failed, in which case the intent carries no extras.
        LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
    }

    /**
     * Passes the message extension of a message opened from WeChat to the account manager, with
     * this activity as the caller.
     */
    private void handleOpenRequest(ShowMessageFromWX.Req req) {
        WXMediaMessage wxMsg = req.message;
        String ext = wxMsg.messageExt;
        PassportFacade.getAccountManager().handleWxMessageExt(this, ext);
    }

    /**
     * Gives the account manager the first chance at a mini-program result, through a Bundle of
     * string fields that carries errCode as text. extMsg is routed locally only when the account
     * manager declines.
     */
    private void handleLaunchMiniProgramResp(BaseResp baseResp) {
        if (!(baseResp instanceof WXLaunchMiniProgram.Resp)) {
            finish();
            LogUtils2.log(TAG, "resp is not instance of WXLaunchMiniProgram.Resp");
            return;
        }
        WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
        String openId = resp.openId;
        String errStr = resp.errStr;
        String extMsg = resp.extMsg;
        LogUtils2.log(TAG, "openId:" + openId + " errStr:" + errStr + " extMsg:" + extMsg);

        Bundle bundle = new Bundle();
        bundle.putString("extMsg", resp.extMsg);
        bundle.putString("errCode", String.valueOf(resp.errCode));
        bundle.putString("errStr", resp.errStr);
        bundle.putString("transaction", resp.transaction);
        bundle.putString("openId", resp.openId);

        if (PassportFacade.getAccountManager().handleWxResult(bundle)) {
            LogUtils2.log(TAG, "handleLaunchWxMiniAppResp return true");
            finish();
            return;
        }

        // An extMsg starting with "iqiyi:" is treated as a URI carrying pluginParams and goes to
        // handlePluginParams; anything else, such as {"token":...}, is treated as JSON and goes to
        // handleMiniProgramCallback. A null or empty extMsg broadcasts nothing.
        if (!TextUtils.isEmpty(extMsg)) {
            if (!extMsg.startsWith("iqiyi:")) {
                handleMiniProgramCallback(extMsg);
            } else {
                handlePluginParams(extMsg);
            }
        }
        finish();
    }

    /**
     * A null response still broadcasts GET_WX_CODE with code "". A non-null response that is not a
     * SendAuth.Resp broadcasts nothing, and every case finishes the activity.
     */
    private void handleAuthResp(BaseResp baseResp) {
        //处理微信登录结果
        if (baseResp == null) {
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", "");
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
            finish();
            return;
        }
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", resp.code);
            intent.putExtra("wx_error_code", String.valueOf(baseResp.errCode));
            intent.putExtra("wx_error_msg", baseResp.errStr);
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
        }
        finish();
    }

    /**
     * In the main package, the share result goes through handleWxResult as a Bundle tagged with
     * action "share" and errCode as an int, unlike the string errCode of the mini-program Bundle.
     * Otherwise only errCode reaches onWxShareResult. A null response just finishes the activity.
     */
    private void handleShareResp(BaseResp resp) {
        //微信分享回调
        if (resp != null) {
            if (StringUtils.isMainPackage(PassportFacade.getContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "share");
                bundle.putInt("errCode", resp.errCode);
                bundle.putString("errStr", resp.errStr);
                PassportFacade.getAccountManager().handleWxResult(bundle);
            } else {
                PassportFacade.getAccountManager().onWxShareResult(resp.errCode);
            }
        }
        finish();
    }

    /**
     * jump to story Knowledge to finish wx subscribe
     */

    private void jumpToKnowledge(String openId) {
        // Used for subscription results when neither global login nor binding mode is active. It
        // builds router JSON with biz_id 14, biz_sub_id 302 and the open ID in biz_dynamic_params,
        // then starts it. A JSON failure is only logged, and the activity still finishes.
        LogUtils2.log(TAG, "openId is : " + openId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_id", 14);
            jsonObject.put("biz_plugin", "com.iqiyi.knowledge");

            JSONObject bizParamsObject = new JSONObject();
            bizParamsObject.put("biz_sub_id", 302);
            bizParamsObject.put("biz_params", "");
            // String concatenation gives "open_id=o1" for "o1" and turns a null openId into
            // "open_id=null".
            String bizDynamic = "open_id=" + openId;
            bizParamsObject.put("biz_dynamic_params", bizDynamic);
            bizParamsObject.put("biz_statistics", "");
            bizParamsObject.put("biz_extend_params", "");
            com.iqiyi.passportsdk.utils.JsonUtils.put(jsonObject, "biz_params", bizParamsObject);

            ActivityRouter.getInstance().start(this, jsonObject.toString());

        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }
        finish();
    }

    /**
     * The action is set only for a SubscribeMessage.Resp, which also adds templateID, scene,
     * action and reserved extras. Any other response type is broadcast with just openId and no
     * action.
     */
    private void sendSubscribeResult(BaseResp baseResp, String action) {
        LogUtils2.log(TAG, "sendSubscribeMsgToRN : " + baseResp.openId);
        Intent intent = new Intent();
        if (baseResp instanceof SubscribeMessage.Resp) {
            SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
            intent.setAction(action);
            intent.putExtra("openId", resp.openId);
            intent.putExtra("templateID", resp.templateID);
            intent.putExtra("scene", resp.scene);
            intent.putExtra("action", resp.action);
            intent.putExtra("reserved", resp.reserved);
        } else {
            intent.putExtra("openId", baseResp.openId);
        }
        LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        PbUiHelper.hideKeyboard(this);
        if (baseReq == null) {
            LogUtils2.log(TAG, "onReq baseReq == null");
            finish();
            return;
        }
        LogUtils2.log(TAG, "onReq type is : " + baseReq.getType());
        // A COMMAND_SHOWMESSAGE_FROM_WX request is handed on only when it is a
        // ShowMessageFromWX.Req; with another class it does nothing. Every other request type
        // opens the welcome route, and both paths finish below.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                if (baseReq instanceof ShowMessageFromWX.Req) {
                    handleOpenRequest((ShowMessageFromWX.Req) baseReq);
                }
                break;
            }
            default: {
                //默认跳转
                QYIntent qyIntent = new QYIntent("iqiyi://router/welcome");
                ActivityRouter.getInstance().start(this, qyIntent);
                break;
            }
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PbUiHelper.hideKeyboard(this);
        if (baseResp == null) {
            LogUtils2.log(TAG, "resp baseReq == null");
            finish();
            return;
        }
        LogUtils2.log(TAG, "onResp type is : " + baseResp.getType());
        switch (baseResp.getType()) {

            case ConstantsAPI.COMMAND_SENDAUTH: //处理微信登录的结果
                handleAuthResp(baseResp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                //微信分享回调，
                handleShareResp(baseResp);
                break;
            // Global login is checked before binding mode, so when both hold, the result goes to
            // BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK. Only when neither holds does the flow call
            // jumpToKnowledge instead of broadcasting.
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                //微信订阅回调
                if (LoginManager.getInstance().isGlobalLogin()) {
                    sendSubscribeResult(baseResp, "BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK");
                } else if (LoginManager.getInstance().isBindingMode()) {
                    sendSubscribeResult(baseResp, "com.velreren.video.reactext");

                } else {
                    jumpToKnowledge(baseResp.openId);
                }

                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                //调起第三方小程序的回调
                handleLaunchMiniProgramResp(baseResp);
                break;
            default:
                finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so WXConfig already holds the WeChat app ID and debug flag
        // when the base activity's onCreate executes.
        WXConfig.getInstance().init(getApplicationContext(), PassportFacade.getAccountManager().getOperations().getAppCredentials().wxAppId, LogUtils2.isDebugEnabled());
        super.onCreate(bundle);
    }
}
