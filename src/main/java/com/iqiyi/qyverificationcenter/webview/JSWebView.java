/*
 * Web view that lets page scripts call native code and sends results back to the page. Scripts
 * send JSON messages through a bridge object. Each message's type selects a handler in
 * JSBridgeRegistry, and the built-in close-page handler finishes the hosting activity and reports
 * the result to a callback shared by all instances. Native code answers with a JSON payload
 * holding the bio switch state and a token, which it either passes to a core callback or injects
 * into the page as a JavaScript call. Navigations stay inside the view, and page finish and error
 * events go to an optional UrlLoadCallback.
 */
package com.iqiyi.qyverificationcenter.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.utils.Utils;
import com.iqiyi.qyverificationcenter.clound.CloudConfig;
import com.iqiyi.qyverificationcenter.interfaces.JSBridgeHandler;
import com.iqiyi.qyverificationcenter.interfaces.JSResponseCallback;
import com.iqiyi.qyverificationcenter.interfaces.UrlLoadCallback;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面的webview，支持和前端交互
 */
@Keep
public class JSWebView extends WebView {
    /**
     * Optional per-instance listener for page finish and load errors; while it is null those
     * events are not reported.
     */
    private UrlLoadCallback mCallBackUrlLoad;
    /**
     * Static, so one callback serves every JSWebView; each setJSResponseCallback call replaces it,
     * and the close-page handler reads it when a page asks to close.
     */
    private static JSResponseCallback mJSResponseCallback;

    public JSWebView(Context context) {
        super(context);
        init(context);
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Object exposed to page scripts; it keeps its owning view so that handlers receive the view
     * the message came from.
     */
    private static class JSBridge {
        JSWebView hostView;

        JSBridge(JSWebView view) {
            hostView = view;
        }

        /**
         * Called from page JavaScript with JSON text such as
         * {"type":"JSBRIDGE_CLOSE_PAGE","request":{"result":"RESULT_OK"}}. WebView runs it on its
         * own background thread rather than the UI thread, so handlers run there too.
         */
        @JavascriptInterface
        public void invoke(String message) {
            JSONObject messageObj;
            LogMgr.d("", "IqiyiJSBridge invoke " + message);
            try {
                messageObj = new JSONObject(message);
            } catch (JSONException e) {
                LogMgr.d("", "IqiyiJSBridge invoke 2");
                // Text that is not a JSON object is reported with code B10005 and dropped.
                VerifyPingBackManager.verifyError("B10005", "PARSE_DATA_ERROR", e.getMessage());
                return;
            }

            //获取协议类型
            String type = messageObj.optString("type");
            LogMgr.d("", "IqiyiJSBridge invoke 3 ");

            // optString gives an empty string when type is missing, so messages without a type
            // stop here.
            if (type.isEmpty()) {
                return;
            }

            LogMgr.d("", "IqiyiJSBridge invoke 4 " + type);
            //获取请求参数
            JSONObject request = messageObj.optJSONObject("request");

            JSBridgeHandler handler = JSBridgeRegistry.getInstance().getHandler(type);

            LogMgr.d("", "IqiyiJSBridge invoke 5");
            // Types with no registered handler are ignored without any report.
            if (handler != null) {
                LogMgr.d("", "IqiyiJSBridge invoke 6");
                handler.handle(request, hostView);
            }
        }
    }

    /**
     * Only bioToken reaches the payload, which goes to the core callback together with the flag
     * true.
     */
    public static void callJsMethodWithCallback(QYWebviewCoreCallback callback, String requestId, int errorCode, String errorMsg, String bioToken) {
        LogMgr.d("", "callJsMethodWithCallback 1");
        callback.invoke(generateResponseJson(bioToken), true);
        LogMgr.d("", "callJsMethodWithCallback 2");
    }


    /**
     * Builds {bio_status, bio}: bio_status holds Utils.toJson of a map whose switch entry is "1"
     * when the cloud bio switch is on and "0" otherwise, and bio holds the token as given.
     */
    public static JSONObject generateResponseJson(String base64FaceToken) {
        JSONObject responseJson = new JSONObject();
        try {
            LogMgr.d("", "generateResponseJson 1" + base64FaceToken);
            Map<String, String> bioStatus = new HashMap<>();
            bioStatus.put("switch", CloudConfig.getInstance().isBioSwitchEnabled() ? "1" : "0");
            responseJson.put("bio_status", Utils.toJson(bioStatus));

            //返回的采集数据
            responseJson.put("bio", base64FaceToken);
            LogMgr.d("", "generateResponseJson 2 " + Utils.toJson(responseJson));
        } catch (JSONException e) {
            VerifyPingBackManager.verifyError("B10005", "PARSE_DATA_ERROR", e.getMessage());
            LogMgr.d("", "generateResponseJson 3");
        }
        return responseJson;
    }

    private void init(Context context) {
        initSettings();
        setWebViewClient();
        // Use software rendering below Android M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //js注册原生
        resumeTimers();
        // The bridge is added before any page loads, so scripts on the first page can already call
        // invoke; resumeTimers just above restarts JavaScript timers for every WebView in the
        // process.
        addJavascriptInterface(new JSBridge(this), "IqiyiJsBridge");

        //注册关闭页面处理器
        registerClosePageCallBack();
        setBackgroundColor(Color.TRANSPARENT);//webview的背景设为透明
    }

    //关闭页面的处理方法
    private void registerClosePageCallBack() {
        // Registration fails once a close handler exists, so only the first JSWebView's handler is
        // kept until unregisterClosePage removes it. The handler still acts on whichever view sent
        // the message, through its webView parameter.
        JSBridgeRegistry.getInstance().register("JSBRIDGE_CLOSE_PAGE", new JSBridgeHandler() {
            @Override
            public void handle(JSONObject data, JSWebView webView) {
                // The activity is finished before the result is reported; a view whose context is
                // not an Activity is not closed, but its result is still reported.
                if (webView != null) {
                    Context context = webView.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }

                String resultStr = null;
                if (data != null) {
                    resultStr = data.optString("result");
                }

                // Only a result of exactly RESULT_OK sends the whole request JSON to onSuccess.
                // Any other or missing result goes to onFailure with the request JSON, or with an
                // empty string when the request is null.
                if (resultStr != null && resultStr.equals("RESULT_OK")) {
                    if (mJSResponseCallback != null) {
                        mJSResponseCallback.onSuccess(data.toString());
                    }
                } else {
                    if (mJSResponseCallback != null) {
                        if (data != null) {
                            mJSResponseCallback.onFailure(data.toString());
                        } else {
                            mJSResponseCallback.onFailure("");
                        }
                    }
                }
            }
        });
    }

    public static void setJSResponseCallback(final JSResponseCallback callback) {
        mJSResponseCallback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        try {
            // Any exception in this block is reported with code B10006, and every setting after
            // the failing call is skipped.
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // File access is switched off here, and from API 16 for file URLs too; from Lollipop,
            // HTTP content on HTTPS pages is refused.
            webSettings.setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                } catch (Exception e) {
                    LogMgr.e("", e);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Others
            webSettings.setUseWideViewPort(true);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            } else {
                // From KitKat, TEXT_AUTOSIZING is tried, with NORMAL used if setting it throws.
                try {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } catch (Exception e) {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
            }
        } catch (Exception e) {
            VerifyPingBackManager.verifyError("B10006", "JS_LOAD_ERROR", e.getMessage());
        }
    }

    //监听页面状态
    private void setWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The listener is told about the finish before the body background is made
                // transparent.
                if (mCallBackUrlLoad != null) {
                    mCallBackUrlLoad.onLoadFinished();
                }

                view.setBackgroundColor(Color.TRANSPARENT);//webview的背景设为透明
                // Makes the page body transparent as well as the view itself, so what lies behind
                // the view shows through.
                String url1 = "javascript:document.body.style.backgroundColor = 'transparent';void(0);";
                view.loadUrl(url1);
                SensorsDataAutoTrackHelper.loadUrl2(view, url1);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Reported only on API 23 and up. The message joins code, description and URL with
                // no separator: code -2, description timeout and URL u give -2timeout followed by
                // u.
                if (mCallBackUrlLoad != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mCallBackUrlLoad.onLoadError(error.getErrorCode() + error.getDescription().toString() + request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error responses are reported by their reason phrase only.
                if (mCallBackUrlLoad != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mCallBackUrlLoad.onLoadError(errorResponse.getReasonPhrase());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads inside this view, and true is returned so default
                // handling never runs; with a null view or URL the navigation is dropped.
                if (view != null && url != null) {
                    view.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(view, url);
                }
                return true;
            }
        });
    }

    /**
     * Only base64FaceToken is used. The payload reaches window.iqiyi.invoke in the page as one
     * string argument placed between single quotes.
     */
    public void callJSMethod(String requestId, int errorCode, String errorMsg, String base64FaceToken) {
        LogMgr.d("", "callJSMethod 1" + errorMsg);

        //返回前端采集数据
        String url = "javascript:window.iqiyi.invoke('" + generateResponseJson(base64FaceToken).toString() + "')";

        LogMgr.d("", "callJSMethod 2");
        // loadUrl is posted to the view's thread because this method may be called from other
        // threads, such as a bridge handler's.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(JSWebView.this, url);
                LogMgr.d("", "callJSMethod 3 " + url);
            }
        });
    }

    /**
     * Passing null stops load events from being reported.
     */
    public void setUrlLoadCallback(UrlLoadCallback callBack) {
        this.mCallBackUrlLoad = callBack;
    }
}
