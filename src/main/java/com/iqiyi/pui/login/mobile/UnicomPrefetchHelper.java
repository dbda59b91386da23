/*
 * Prefetches the phone number through UniAccountHelper's login call and hands the result string to
 * the caller, parsed as a JSONObject, via onSuccess. The helper is initialized once with the app
 * id and key from PassportConfigHolder, and its logging follows LogUtils2's debug switch. The
 * login call is made on the main thread. Errors never use onFail: an exception becomes an empty
 * string, which fails JSON parsing and reaches the caller as null.
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;
import android.os.Looper;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * 联通预取号工具类
 */
public class UnicomPrefetchHelper {

    /**
     * Once set, later calls skip init, so id and key values changed in PassportConfigHolder
     * afterwards are not passed to the helper.
     */
    private static boolean sdkInitialized = false;

    /**
     * 预取号接口
     *
     * @param context  上下文
     * @param callback 回调
     */
    static void prefetchMobile(final Context context, final Callback<JSONObject> callback) {
        initSdk(context);

        // Calls inline on the main thread; from any other thread the call is posted to the main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doPrefetch(context, callback);
        } else {
            StringUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doPrefetch(context, callback);
                }
            });

        }
    }

    private static void doPrefetch(Context context, final Callback<JSONObject> callback) {
        try {
            UniAccountHelper helper = UniAccountHelper.getInstance();
            // The integer code in the result is ignored; only the string is parsed.
            helper.login(5000, new ResultListener() {
                @Override
                public void onResult(Context context, int code, String result) {
                    // 可解析返回的jsonJObject
                    LogUtils2.log("", "getVerifyAppInfo result is " + result);
                    dispatchJsonResult(callback, result);
                }
            });
        } catch (Exception e) {
            LogUtils2.logFormatted("", "getMobilePhone:%s", e.getMessage());
            // An empty string cannot be parsed as JSON, so the caller receives onSuccess(null).
            dispatchJsonResult(callback, "");
        }
    }

    private static void dispatchJsonResult(Callback<JSONObject> callback, String result) {
        LogUtils2.log("", result);
        JSONObject object = null;
        if (callback != null) {
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
            }
            callback.onSuccess(object);
        }
    }

    private static void initSdk(Context context) {
        // Runs before the first prefetch, so the helper is configured before login is called.
        if (!sdkInitialized) {
            UniAccountHelper helper = UniAccountHelper.getInstance();
            helper.init(context, getAppId(), getAppKey());
            helper.setLogEnable(LogUtils2.isDebugEnabled());
            sdkInitialized = true;
        }
    }

    private static String getAppId() {
        return PassportConfigHolder.getInstance().getConfig().unicomAppId;
    }

    private static String getAppKey() {
        return PassportConfigHolder.getInstance().getConfig().unicomAppKey;
    }
}
