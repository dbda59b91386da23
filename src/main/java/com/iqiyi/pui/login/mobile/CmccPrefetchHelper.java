/*
 * Wraps CmccAuthClient's phone prefetch and authorization calls so that each one delivers its JSON
 * result through a Callback's onSuccess. Both entry points first read the app id and key from
 * PassportConfig. If either is empty, they skip the client and report a null result instead, so
 * callers must treat a null JSONObject as failure. Each listener logs the result and the time
 * elapsed since the call began.
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import lib.quicklogin.cmcc.sdk.auth.CmccAuthClient;
import lib.quicklogin.cmcc.sdk.auth.CmccResultListener;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * 移动预取号和鉴权工具类
 */
public class CmccPrefetchHelper {
    /**
     * 通知数据
     * @param callback 回调
     * @param object 数据对象
     */
    private static void notifyResult(Callback<JSONObject> callback, JSONObject object){
        // Only onSuccess is ever used here. Failure is signalled by passing null, so onFail never
        // fires from this helper.
        if (null != callback){
            callback.onSuccess(object);
        }
    }

    private static Pair<String, String> getAppIdAndKey() {
        return PassportConfig.getAppIdAndKey();
    }

    /**
     * 移动鉴权
     * @param context 上下文
     * @param callback 回调
     */
    static void authorize(Context context, final Callback<JSONObject> callback){
        // Captured by the listener so the log shows how many milliseconds passed between the call
        // and the result.
        final long startTime = System.currentTimeMillis();
        CmccResultListener listener = new CmccResultListener() {
            /**
             * 获取结果
             */
            @Override
            public void onResult(JSONObject result) {
                LogUtils2.log("CmccHelper---> ", "mobileAuthority result: " + result);
                LogUtils2.log("CmccHelper---> ", (System.currentTimeMillis() - startTime) + "@mobileAuthority");
                //通知
                notifyResult(callback, result);
            }
        };

        Pair<String, String> appIdAndKey = getAppIdAndKey();
        // Missing credentials go through the same listener, so the callback still runs exactly
        // once, synchronously on the calling thread, with null.
        if (StringUtils.isEmpty(appIdAndKey.first) || StringUtils.isEmpty(appIdAndKey.second)) {
            listener.onResult(null);
            return;
        }

        CmccAuthClient.getInstance(context).mobileAuth(appIdAndKey.first, appIdAndKey.second, listener);
    }

    /**
     * 移动预取号
     * @param context 上下文
     * @param callback 回调
     */
    static void prefetchMobile(final Context context, final Callback<JSONObject> callback){
        final long startTime = System.currentTimeMillis();

        // The client is obtained before the credential check, although it is used only when the id
        // and key are present.
        CmccAuthClient authClient = CmccAuthClient.getInstance(context);
        CmccResultListener listener = new CmccResultListener() {
            /**
             * 获取结果
             */
            @Override
            public void onResult(JSONObject result) {
                LogUtils2.log("CmccHelper---> ", "prefetchMobile result: " + result);
                LogUtils2.log("CmccHelper---> ", (System.currentTimeMillis() - startTime) + "@prefetch CMCC Mobile");
                //通知
                notifyResult(callback, result);
            }
        };

        Pair<String, String> appIdAndKey = getAppIdAndKey();
        if (StringUtils.isEmpty(appIdAndKey.first) || StringUtils.isEmpty(appIdAndKey.second)) {
            LogUtils2.log("CmccHelper---> ", "final cmcc appId or appKey is empty ,so return failed");
            listener.onResult(null);
            return;
        }

        // The listener forwards whatever JSON the client returns without inspecting it; any
        // parsing is left to the callback.
        authClient.prefetchPhone(appIdAndKey.first, appIdAndKey.second, listener);
    }

}
