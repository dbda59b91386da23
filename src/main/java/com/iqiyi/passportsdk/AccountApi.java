/*
 * QQ requests go through startQq, which puts a callback into ThirdLoginHolder's single listener
 * slot and then opens a QQ activity. WeChat requests register a local broadcast receiver for
 * ACTION_WX_CODE and wait for the answer. fetchQqInfo and fetchWechatInfo chain an authorization
 * into fetchInfo, which asks the passport server for the account's details, with type 4 for QQ and
 * 29 for WeChat.
 */
package com.iqiyi.passportsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.pui.login.third.QQAuthActivity;
import com.iqiyi.pui.login.third.QQInfoActivity;
import com.iqiyi.pui.login.third.ThirdLoginHolder;
import com.iqiyi.pui.login.third.VerifyCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

/**
 * The user's QQ and WeChat accounts as the profile pages use them: an authorization (QQ's open id
 * and token, WeChat's one-time code) from the other app, and the nickname and icon the passport
 * server reads from that account. Each answer is a JSON text.
 */
public class AccountApi {

    /**
     * The local broadcast action requestWechatCode's receiver listens for.
     */
    static final String ACTION_WX_CODE = "IPassportAction.BroadCast.GET_WX_CODE";

    /** QQ's authorization: {"uid": open id, "access_token", "expires_in"}. */
    public static void authorize(Callback<String> callback) {
        startQq(QQAuthActivity.class, callback);
    }

    /**
     * WeChat's authorization: {"code", "wx_error_code", "wx_error_msg"} from the answer
     * WXEntryActivity broadcasts.
     */
    public static void requestWechatCode(final Callback<String> callback) {
        final Context context = PassportFacade.getContext();
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregistering first means the receiver answers one broadcast only, so a later
                // answer reaches no stale callback.
                manager.unregisterReceiver(this);
                try {
                    // String.valueOf turns a missing extra into the text "null", so every key is
                    // present. For example, a broadcast without extras gives wx_error_code "null",
                    // which fetchWechatInfo rejects.
                    callback.onSuccess(new JSONObject()
                            .put("code", String.valueOf(intent.getStringExtra("code")))
                            .put("wx_error_code", String.valueOf(intent.getStringExtra("wx_error_code")))
                            .put("wx_error_msg", String.valueOf(intent.getStringExtra("wx_error_msg"))).toString());
                } catch (JSONException e) {
                    callback.onFail(null);
                }
            }
        };
        manager.registerReceiver(receiver, new IntentFilter(ACTION_WX_CODE));
        // The receiver is registered before this check. When WeChat auth is unavailable, it is
        // removed again and the caller fails with null, so nothing stays registered.
        if (!PassportHelper.isWeixinAuthAvailable()) {
            manager.unregisterReceiver(receiver);
            callback.onFail(null);
        }
    }

    /** The QQ account's {"nickname", "icon", ...}. */
    public static void fetchQqInfo(final Callback<String> callback) {
        startQq(QQInfoActivity.class, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = parse(data);
                // Missing keys come back as empty strings from optString, and the WeChat code is
                // passed empty on this QQ path.
                fetchInfo(4, json.optString("uid"), json.optString("access_token"), "", callback);
            }

            @Override
            public void onFail(Object error) {
                callback.onFail(error);
            }
        });
    }

    /** The WeChat account's {"nickname", "icon", ...}. */
    public static void fetchWechatInfo(final Callback<String> callback) {
        requestWechatCode(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject json = parse(data);
                // This fails unless the error code is exactly "0" and a code is present. For
                // example, {"code":"abc","wx_error_code":"-2"} fails here.
                if (!"0".equals(json.optString("wx_error_code")) || json.optString("code").isEmpty()) {
                    callback.onFail(null);
                    return;
                }
                // Only the one-time code is sent; the uid and token stay empty.
                fetchInfo(29, "", "", json.optString("code"), callback);
            }

            @Override
            public void onFail(Object error) {
                callback.onFail(error);
            }
        });
    }

    private static void fetchInfo(int type, String uid, String token, String wxCode, final Callback<String> callback) {
        org.velreren.android.video.ui.account.extraapi.AccountApi.fetchThirdPartyInfo(type, uid, token, wxCode,
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject data) {
                        // A null reply passes on as null, not as the text "null".
                        callback.onSuccess(data == null ? null : data.toString());
                    }

                    @Override
                    public void onFailure(Object error) {
                        // Only a JSON error carries a message. Its "msg" goes on; for anything
                        // else, or when "msg" is absent, the caller gets null.
                        JSONObject reply = error instanceof JSONObject ? (JSONObject) error : null;
                        callback.onFail(reply == null ? null : reply.optString("msg", null));
                    }
                });
    }

    /**
     * This never throws: null or malformed data yields an empty object, so the callers' optString
     * reads return "".
     */
    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static void startQq(Class<?> activity, final Callback<String> callback) {
        // ThirdLoginHolder holds one listener, so a second QQ flow started before this one answers
        // replaces this callback.
        ThirdLoginHolder.getInstance().listener = new VerifyCallback() {
            @Override
            public void onVerified(String accessToken, String openId) {
                try {
                    // The verifier gives no expiry, so expires_in is always sent empty.
                    callback.onSuccess(new JSONObject().put("uid", openId).put("access_token", accessToken)
                            .put("expires_in", "").toString());
                } catch (JSONException e) {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // Only the message is passed on; the failure code is dropped.
                callback.onFail(message);
            }

            @Override
            public void onCancel() {
                callback.onFail(null);
            }
        };
        Context context = PassportFacade.getContext();
        // The context is not necessarily an Activity, so FLAG_ACTIVITY_NEW_TASK lets the start
        // succeed from it.
        context.startActivity(new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
