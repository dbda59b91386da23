/*
 * Requests a pre-authorization code from the CtAuth library and delivers it to the caller as a
 * JSONObject through Callback.onSuccess. The library is initialized once per process with a logger
 * that forwards to LogUtils2. The request is always issued on the main thread, and is posted there
 * when called from another thread. Failures never use onFail: an IllegalArgumentException from the
 * request, a null result string, or text that is not valid JSON each lead to onSuccess(null).
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;
import android.os.Looper;

import cn.com.chinatelecom.gateway.lib.CtAuth;
import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.TraceLogger;

import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * 电信预取号和鉴权工具类
 */
public class TelecomPrefetchHelper {

    /**
     * Static and process-wide, so initSdk runs its CtAuth.init call at most once unless init
     * throws.
     */
    private static boolean sdkInitialized = false;

    /**
     * 电信预取号
     *
     * @param context  Context上下文
     * @param callback 回调
     */
    static void requestPreAuthCode(final Context context, final Callback<JSONObject> callback) {
        initSdk();

        // Runs the request inline on the main thread; from any other thread it is posted to the
        // main handler, which makes delivery asynchronous.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestPreAuthCodeNow(context, callback);
        } else {
            StringUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestPreAuthCodeNow(context, callback);
                }
            });

        }
    }

    private static void requestPreAuthCodeNow(Context context, Callback<JSONObject> callback) {
        try {
            // The app id and key are read from PassportConfigHolder on every request, and the
            // listener passes the raw string to dispatchJsonResult.
            CtAuth.requestPreAuthCode(context, getAppId(), getAppKey(), new PreCodeListener() {

                @Override
                public void onGetPreCodeResult(String result) {
                    LogUtils2.log("", "onGetPreCodeResult: " + result);
                    dispatchJsonResult(callback, result);
                }

            });
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logTaggedException("", e);
            LogUtils2.log("", "" + e);
            dispatchJsonResult(callback, null);
        }
    }

    private static void dispatchJsonResult(Callback<JSONObject> callback, String result) {
        LogUtils2.log("", result);
        if (callback != null) {
            JSONObject object = null;
            try {
                // A null string skips parsing. Invalid JSON is logged, and both cases reach the
                // callback as a null object.
                if (result != null) {
                    object = new JSONObject(result);
                }
            } catch (JSONException e) {
                ExceptionUtils.logTaggedException("", e);
            }
            callback.onSuccess(object);
        }
    }

    private static void initSdk() {
        if (!sdkInitialized) {
            // The flag is set only after init returns, so an exception from init leaves it false
            // and the next request tries again.
            CtAuth.init(3000, 3000, 5000, new TraceLogger() {
                @Override
                public void d(String tag, String content) {
                    LogUtils2.log("", "CtAuth init debug: " + tag + "; content: " + content);
                }

                @Override
                public void e(String tag, String content) {
                    LogUtils2.log("", "CtAuth init error: " + tag + "; content: " + content);
                }

                @Override
                public void i(String tag, String content) {
                    LogUtils2.log("", "CtAuth init info: " + tag + "; content: " + content);
                }

                @Override
                public void w(String tag, String content) {
                    LogUtils2.log("", "CtAuth init waring: " + tag + "; content: " + content);
                }

                @Override
                public void release() {
                    LogUtils2.log("", "CtAuth init release: ");
                }
            });
            sdkInitialized = true;
        }
    }

    private static String getAppId() {
        return PassportConfigHolder.getInstance().getConfig().telecomAppId;
    }

    private static String getAppKey() {
        return PassportConfigHolder.getInstance().getConfig().telecomAppKey;
    }
}
