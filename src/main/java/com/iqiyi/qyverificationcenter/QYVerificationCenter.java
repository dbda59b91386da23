/*
 * Runs a verification flow through static methods and state. init or initData sets up cloud
 * config, pingback and three JS bridge handlers, and alreadyInit makes that happen only once.
 * verification reads bio data and then, on a worker thread, either opens WebViewActivity directly
 * for non-auto captcha types or parses the server response and branches on its code. The current
 * callback and the captcha data live in static fields, so a newer call replaces the callback that
 * pending work, JS responses and userCancel report to. Results reach the caller only through
 * onSuccess, onCaptcha or onFail.
 */
package com.iqiyi.qyverificationcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.QYBioDetector;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.utils.Utils;
import com.iqiyi.qyverificationcenter.bean.http.ResponseBean;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.clound.CloudReadyListener;
import com.iqiyi.qyverificationcenter.clound.CloudConfig;
import com.iqiyi.qyverificationcenter.interfaces.JSBridgeHandler;
import com.iqiyi.qyverificationcenter.interfaces.JSResponseCallback;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;
import com.iqiyi.qyverificationcenter.util.VerifyResponseParser;
import com.iqiyi.qyverificationcenter.webview.JSBridgeRegistry;
import com.iqiyi.qyverificationcenter.webview.JSWebView;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class QYVerificationCenter {

    /**
     * Set by the first initVerify call and never cleared, so cloud config init, pingback and
     * bridge registration run at most once per process.
     */
    private static boolean alreadyInit;

    /**
     * Callback of the most recent doVerification. The worker thread, the JS response callback and
     * userCancel read it at the moment they report, so an older request's result goes to the newer
     * caller.
     */
    private static VerifyCallBack mVerifyCallBackCurr;
    /**
     * Holds the response desc of a B00008 result, which is the JSON that carries captchaType. It
     * is returned to the H5 page on INITPAGEDATA and stays null until such a result arrives.
     */
    private static String mDataCaptcha;

    /**
     * Reads bio data on the calling thread, then sends the request on a worker thread; a throw
     * there is printed and reported to the callback through onFail.
     */
    private static void doVerification(final VerifiyConfig config, VerifyCallBack verifyCallBack) {
        VerifyPingBackManager.setConfig(config);

        //收集生物数据
        String bioData = "";
        // Bio data is read only when cloud config enables it for this scene. Otherwise an empty
        // string goes to the request.
        if (CloudConfig.getInstance().isBioEnabled(config.getScene())) {
            bioData = QYBioDetector.getBioData("720");
        }
        LogMgr.i("verify bioData: " + bioData);
        // Uses the same scene check, so active collection is stopped only if it was read from
        // above.
        if (CloudConfig.getInstance().isBioEnabled(config.getScene())) {
            QYBioDetector.stopActiveCollect("720");
        }

        // Stored before the thread starts, so that safeVerify and the catch below can report to
        // it.
        mVerifyCallBackCurr = verifyCallBack;

        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final String bioDataCopy = bioData;
        Utils.startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //在子线程中请求验证
                    safeVerify(config, bioDataCopy);
                } catch (Throwable e) {
                    e.printStackTrace();
                    VerifyCallBack callBack = mVerifyCallBackCurr;
                    if (callBack != null) {
                        callBack.onFail("E400", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 初始化生物探针库sdk的密钥和ptid，并初始化二次验证
     */
    public static void init(Application app, String appKey, String appSecret, String ptid) {
        // The detector is given the app and keys before the ptid is cached and before initVerify
        // runs the one-time registration.
        QYBioDetector.init(app, appKey, appSecret);
        BioCacheManager.getInstance().setPtid(ptid);
        initVerify();
    }

    /**
     * 入口，初始化uid和dfp，云控就绪后开始收集数据
     */
    public static void initData(final Activity activity, String uid, String dfp) {
        // A null activity returns before anything else, so initVerify is skipped too.
        if (activity == null) {
            return;
        }

        //未设置application时使用当前activity
        BioCacheManager bioCacheManager = BioCacheManager.getInstance();
        // The activity is kept as the application only when none was set, so an Application passed
        // to init always wins.
        if (bioCacheManager.getApplication() == null) {
            bioCacheManager.setApplication(activity);
        }

        // Runs after the application is set so that initVerify can find a context for pingback.
        // Once alreadyInit is true, pingback setup is not tried again in this process.
        initVerify();

        //更新uid和dfp
        QYBioDetector.initUidAndDfp(uid, dfp);

        //更新云控后启动收集
        CloudConfig.getInstance().registerListener(new CloudReadyListener() {
            @Override
            public void onCloudReady() {
                LogMgr.d("", "onCloudReady 1");
                // The listener checks readiness again when it fires. Collection for "720" starts
                // only if the config is ready, and onCloudError only logs.
                if (CloudConfig.getInstance().isReady()) {
                    QYBioDetector.startActiveCollect(activity, "720");
                }
            }

            @Override
            public void onCloudError() {
                LogMgr.d("", "onCloudReady 2");
            }
        });
    }

    private static void initVerify() {
        if (alreadyInit) {
            return;
        }
        alreadyInit = true;

        CloudConfig.getInstance().init();

        // Pingback is set up only if an application with a context is already cached at this
        // point.
        if (BioCacheManager.getInstance().getApplication() != null && BioCacheManager.getInstance().getApplication().getApplicationContext() != null) {
            VerifyPingBackManager.initPingBack(BioCacheManager.getInstance().getApplication().getApplicationContext());
        }

        // Registers the same three bridge names with the container, using empty callbacks. Any
        // throw there is printed and does not stop the JS registry setup below.
        registerWithQYContainer();

        //向H5注册bridger
        JSBridgeRegistry.getInstance().register("JSBRIDGE_VERIFYCENTER_STARTBIODETECTOR", new JSBridgeHandler() {
            @Override
            public void handle(JSONObject jsonObject, JSWebView jsWebView) {
                LogMgr.d("JSBridgerRegister 1");
                //收集生物数据
                jsStartCollectBioData(jsWebView);
            }
        });
        JSBridgeRegistry.getInstance().register("JSBRIDGE_VERIFYCENTER_BIODATA", new JSBridgeHandler() {
            @Override
            public void handle(JSONObject jsonObject, JSWebView jsWebView) {
                LogMgr.d("JSBridgerRegister 2");
                jsGetBioData(jsWebView);
            }
        });
        // Replies with mDataCaptcha, which is null if no B00008 response has arrived yet.
        JSBridgeRegistry.getInstance().register("JSBRIDGE_VERIFYCENTER_INITPAGEDATA", new JSBridgeHandler() {
            @Override
            public void handle(JSONObject jsonObject, JSWebView jsWebView) {
                LogMgr.d("JSBridgerRegister 3");
                //返回数据
                jsWebView.callJSMethod("JSBRIDGE_VERIFYCENTER_INITPAGEDATA", 1, null, mDataCaptcha);
            }
        });

        // A single static callback shared by every JSWebView. Errors are reported to the current
        // callback as E400, and successes pass on the "token" field of the returned JSON.
        JSWebView.setJSResponseCallback(new JSResponseCallback() {
            @Override
            public void onError(String errorMsg) {
                VerifyPingBackManager.verifyError("B10006", "JS_LOAD_ERROR", errorMsg);
                if (mVerifyCallBackCurr != null) {
                    mVerifyCallBackCurr.onFail("E400", "js response err");
                }
            }
            @Override
            public void onSuccess(String jsonData) {
                // If the JSON has no "token" or fails to parse, onSuccess is still called, with an
                // empty token.
                String token = "";
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    token = jsonObject.getString("token");
                } catch (JSONException e) {
                    VerifyPingBackManager.verifyError("B10005", "PARSE_DATA_ERROR", e.getMessage());
                }
                if (mVerifyCallBackCurr != null) {
                    mVerifyCallBackCurr.onSuccess(token);
                }
            }
        });
    }

    /**
     * H5主动调用这个方法获取bioData
     */
    private static void jsGetBioData(JSWebView jsWebView) {
        //返回之前确保cloudConfig已经ready
        String bioData = null;
        // Nothing is sent back unless cloud config is ready and the bio data is non-empty. The
        // page gets no reply in that case.
        if (CloudConfig.getInstance().isReady()) {
            //收集数据
            bioData = QYBioDetector.getBioData("720");
            LogMgr.d("jsGetBioData bioData:" + bioData);
        }
        //把数据回传给H5页面
        if (jsWebView != null && bioData != null && !bioData.isEmpty()) {
            LogMgr.d("jsGetBioData webView:" + bioData);
            jsWebView.callJSMethod("JSBRIDGE_VERIFYCENTER_BIODATA", 1, null, bioData);
        }
    }

    /**
     * H5主动调用这个方法开启bioData收集
     */
    private static void jsStartCollectBioData(JSWebView jsWebView) {
        LogMgr.d("", "======jsStartCollectBioData 1");
        // Collection is started only from an Activity context, and it uses empty uid and dfp.
        if (jsWebView != null && jsWebView.getContext() instanceof Activity) {
            LogMgr.d("", "======jsStartCollectBioData 2");
            initData(((Activity) (jsWebView.getContext())), "", "");
        }
    }

    /**
     * 在qyContainer注册这几个方法
     */
    private static void registerWithQYContainer() {
        try {
            QYWebviewCoreBridgerAgent.shareIntance().register("JSBRIDGE_VERIFYCENTER_STARTBIODETECTOR", new QYWebviewCoreBridgerAgent.Callback() {
            });
            QYWebviewCoreBridgerAgent.shareIntance().register("JSBRIDGE_VERIFYCENTER_BIODATA", new QYWebviewCoreBridgerAgent.Callback() {
            });
            QYWebviewCoreBridgerAgent.shareIntance().register("JSBRIDGE_VERIFYCENTER_INITPAGEDATA", new QYWebviewCoreBridgerAgent.Callback() {
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void safeVerify(final VerifiyConfig config, String bioData) {
        //非自动验证，直接打开验证页面
        if (!config.getCaptchaType().equals("auto")) {
            // For any captcha type other than "auto", the page opens at once and the caller gets
            // onCaptcha with an empty string. No server request is made.
            startWebViewActivity(config);
            if (mVerifyCallBackCurr != null) {
                mVerifyCallBackCurr.onCaptcha("");
            }
            return;
        }

        ResponseBean responseBean = VerifyResponseParser.parse(bioData, config);
        String code = responseBean.code;
        // A00000 passes desc to onSuccess, B00008 opens the captcha page, and any other code goes
        // to onFail with the code and desc.
        if (code.equals("A00000")) {
            if (mVerifyCallBackCurr != null) {
                mVerifyCallBackCurr.onSuccess(responseBean.desc);
            }
        } else if (code.equals("B00008")) {
            try {
                // desc is kept for INITPAGEDATA before parsing. For example,
                // {"captchaType":"slide"} sets the config type to slide, and the URL then carries
                // captchaType=slide. A missing key gives an empty type.
                mDataCaptcha = responseBean.desc;
                JSONObject jsonObject = new JSONObject(mDataCaptcha);
                String capchatType = jsonObject.optString("captchaType");
                config.setCaptchaType(capchatType);
                startWebViewActivity(config);
            } catch (Exception e) {
                // A parse failure is reported as B10005 and returns only when a callback is set.
                // With no callback, flow reaches the null check below.
                if (mVerifyCallBackCurr != null) {
                    VerifyPingBackManager.initPageError("B10005", "PARSE_DATA_ERROR", e.getMessage());
                    mVerifyCallBackCurr.onFail("B10005", e.getMessage());
                    return;
                }
            }
            if (mVerifyCallBackCurr != null) {
                mVerifyCallBackCurr.onCaptcha(responseBean.desc);
            }
        } else {
            if (mVerifyCallBackCurr != null) {
                mVerifyCallBackCurr.onFail(responseBean.code, responseBean.desc);
            }
        }
    }


    public static void setIsDebug(boolean isDebug) {
        LogMgr.setIsDebug(isDebug);
    }

    private static void startWebViewActivity(final VerifiyConfig config) {
        // The page is opened from the cached application's context rather than an Activity.
        Context context = BioCacheManager.getInstance().getApplication().getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        // Token and dfp are URL-encoded, captcha type goes in as a raw query value; mode=dark is
        // appended only in dark mode.
        String urlSting = "https://security.verifycenter.example/static/v2/verifycenter/page/native-slide.html?" +
                "token=" + Uri.encode(config.getToken()) + "&" +
                "dfp=" + Uri.encode(config.getDfp()) + "&" + "hasWrapper=true" + "&" + "captchaType="
                + config.getCaptchaType() + (config.isDarkMode() ? "&mode=dark" : "");
        intent.putExtra("url", urlSting);
        // show_type is true only when showType equals 2.
        intent.putExtra("show_type",config.getShowType() == 2);
        intent.putExtra("dark_mode", config.isDarkMode());

        // 适配alignParentRight
        intent.putExtra("align_mode", config.getAlignMode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK is required because startActivity is called from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void userCancel() {
        if (mVerifyCallBackCurr != null) {
            // Reuses code B00008, the same code the server sends for a captcha, so callers can
            // tell a cancel apart only by the "user cancel" message.
            mVerifyCallBackCurr.onFail("B00008", "user cancel");
        }
    }

    public static void verification(VerifiyConfig verifiyConfig, VerifyCallBack verifyCallBack) {
        // Throws on the calling thread, such as a null config, are only printed. The callback is
        // not told about them.
        try {
            doVerification(verifiyConfig, verifyCallBack);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Fixes callType and showType to 2, so the page opens with show_type true.
     */
    @Deprecated
    private static void verification(String scene, String captchaType, String dfp, String token, boolean isDarkMode, VerifyCallBack verifyCallBack) {
        VerifiyConfig.Bulider builder = new VerifiyConfig.Bulider()
                .setDfp(dfp)
                .setToken(token)
                .setScene(scene)
                .setCallType(2)
                .setShowType(2)
                .setCaptchaType(captchaType)
                .setDarkMode(isDarkMode);
        verification(builder.createVerifiyConfig(), verifyCallBack);
    }


}
