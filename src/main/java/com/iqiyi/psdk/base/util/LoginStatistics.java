/*
 * Sends login and verification pingbacks through QosContract, building their parameters from two
 * shared holders: LoginStatContext for plogin flows and LoginVerifyInfo for pverify checks. A
 * login flow opens with onLoginStart, which resets the context and starts a trace. Pages, actions
 * and errors are appended while the flow runs. onLoginSuccess, onLoginFailed or onLoginCancel then
 * sends a begin pingback followed by the result pingback, notifies TraceManager and resets the
 * context. The verify success and failed senders reset LoginVerifyInfo after sending.
 */
package com.iqiyi.psdk.base.util;

import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.psdk.base.trace.TraceManager;

import org.velreren.basecore.utils.DebugLog;

import org.velreren.android.pingback.contract.QosContract;

import java.util.HashMap;
import java.util.Map;

public class LoginStatistics {

    /**
     * Every pingback goes out with type code "11", the given category and setSecure(true),
     * followed by a debug log line.
     */
    private static void sendPingback(String pbCode, String qosPb, Map<String, String> param) {
        QosContract.obtain()
            .setTypeCode(pbCode)
            .setCategory(qosPb)
            .addParams(param)
            .setSecure(true)
            .send();
        DebugLog.logInfo("deliveToQos", "pingback send");
    }

    /**
     * hot login success/failed
     *
     * @param code      result code
     * @param msg       message
     * @param actionUrl action
     */
    public static void onHotLoginResult(String code, String msg, String actionUrl) {
        // Always appends the result to the context first. "A00000" reports success with rPage
        // "HotLogin" plus the code, for example "HotLoginA00000". A non-success code reaches the
        // failure path only when AuthChecker.isLoginFailureCode accepts it; otherwise nothing is
        // sent.
        LoginStatContext.getInstance().appendResult(code, msg, actionUrl);
        String errCode = code;
        if ("A00000".equals(errCode)) {
            onHotLoginSuccess("HotLogin" + code);
        } else {
            if (AuthChecker.isLoginFailureCode(errCode)) {
                onHotLoginFailed("HotLogin");
            }
        }
    }

    /**
     * send finger pingback
     */
    public static void sendFingerPingback(String flfr, String sc) {
        LogUtils2.log("PBLoginStatistics--->", "sendFingerPingback");
        Map<String, String> map = new HashMap<>(2);
        map.put("flfr", flfr);
        map.put("sc", sc);
        map.put("p1", "8_84_840");
        sendPingback("11", "flfr", map);
    }

    public static void onHotLoginFailed(String rPage) {
        // Hot-login results are dropped unless the current bType is "photlogin", so a hot-login
        // result cannot close another kind of flow.
        if (!"photlogin".equals(LoginStatContext.getInstance().getBType())) {
            return;
        }
        onLoginFailed(rPage);
    }

    public static void onHotLoginSuccess(String rPage) {
        if (!"photlogin".equals(LoginStatContext.getInstance().getBType())) {
            return;
        }
        onLoginSuccess(rPage);
    }

    /**
     * Returns early when biz is "pverify" or when bType is "photlogin" or empty, and in those
     * cases the context is not reset. Otherwise the cancel pingback carries the context's biz
     * rather than a fixed "plogin", and the trace is closed with finishTrace.
     */
    public static void onLoginCancel(String rPage) {
        LoginStatContext context = LoginStatContext.getInstance();
        String biz = context.getBiz();
        if ("pverify".equals(biz)) {
            LogUtils2.log("PBLoginStatistics--->", "biz is not match");
            return;
        }
        String bType = context.getBType();

        if ("photlogin".equals(bType)) {
            LogUtils2.log("PBLoginStatistics--->", "bType is not match");
            return;
        }

        if (StringUtils.isEmpty(bType)) {
            LogUtils2.log("PBLoginStatistics--->", "bType is null");
            return;
        }

        context.appendRpage(rPage);

        String action = context.getActions();
        String rpages = context.getRpages();
        // The begin pingback is sent only now, at the end of the flow and just before the result,
        // with empty error fields.
        sendLoginPingback(rpages, "plogin", bType, "psdk_begin", "", "", "");
        sendLoginPingback(rpages, biz, bType, "psdk_cancel", context.getErrCodes(), context.getErrInfos(), action);

        TraceManager.getInstance().finishTrace(context);
        context.reset();
    }



    /**
     * bType is not checked here. When it is empty, sendLoginPingback drops both pingbacks, but
     * onDataParsed and reset still run.
     */
    public static void onLoginFailed(String rPage) {
        LoginStatContext context = LoginStatContext.getInstance();
        context.appendRpage(rPage);
        String bType = context.getBType();

        String action = context.getActions();
        String code = context.getErrCodes();
        String info = context.getErrInfos();
        String rpages = context.getRpages();

        sendLoginPingback(rpages, "plogin", bType, "psdk_begin", "", "", "");
        sendLoginPingback(rpages, "plogin", bType, "psdk_failed", code, info, action);

        TraceManager.getInstance().onDataParsed(context);
        context.reset();
    }

    /**
     * Sends nothing when bType is empty. Because of this, verify pingbacks are sent only when
     * LoginVerifyInfo has a mode. purl carries the action chain for login results and the verify
     * token for verify pingbacks.
     */
    private static void sendLoginPingback(String rpage, String biz, String bType, String bresult, String errCode, String errInfo, String purl) {
        if (StringUtils.isEmpty(bType)) {
            return;
        }
        LogUtils2.log("PBLoginStatistics--->", "sendLoginPingback");
        Map<String, String> map = new HashMap<>(8);
        map.put("rpage", rpage);
        map.put("biz", biz);
        map.put("btype", bType);
        map.put("bresult", bresult);
        map.put("errcode", errCode);
        map.put("errinfo", errInfo);
        map.put("purl", purl);
        map.put("p1", "2_22_222");
        map.put("app_pkg", StringUtils.getCurrentPackageName());
        map.put("sdk_v", "12.12.0");
        sendPingback("11", "paspserv", map);
    }



    /**
     * for plogin action start
     */
    public static void onLoginStart(String rPage, String bType) {
        LoginStatContext context = LoginStatContext.getInstance();
        context.reset();
        context.startPlogin(bType);
        // The start page becomes the first entry of the rpage chain. For example, a start at
        // "login" and success at "sms" send rpage "login_sms_".
        context.appendRpage(rPage);
        TraceManager.getInstance().startTrace(bType);
    }

    public static void onLoginSuccess(String rPage) {
        LoginStatContext context = LoginStatContext.getInstance();
        context.appendRpage(rPage);
        String bType = context.getBType();
        // Unlike onLoginFailed, an empty bType returns before tracing and reset, leaving the
        // just-appended page in the context.
        if (StringUtils.isEmpty(bType)) {
            return;
        }
        String rpages = context.getRpages();
        sendLoginPingback(rpages, "plogin", bType, "psdk_begin", "", "", "");
        sendLoginPingback(rpages, "plogin", bType, "psdk_success", context.getErrCodes(), context.getErrInfos(), context.getActions());

        TraceManager.getInstance().onViewCreated(context);
        context.reset();
    }

    /**
     * The caller's bizType becomes the pingback category, and resultCode is sent as btype.
     */
    public static void sendPrefetchPingback(String resultCode, String result, String bizType) {
        Map<String, String> map = new HashMap<>(8);
        map.put("biz", "prefetchphone");
        map.put("btype", resultCode);
        map.put("app_pkg", StringUtils.getCurrentPackageName());
        map.put("sdk_v", "12.12.0");
        map.put("p1", "2_22_222");
        map.put("bresult", result);
        String bizCategory = bizType;
        sendPingback("11", bizCategory, map);
    }

    public static void sendInitPingback() {
        Map<String, String> map = new HashMap<>(8);
        map.put("biz", "appfactory");
        map.put("btype", "pinit");
        map.put("app_pkg", StringUtils.getCurrentPackageName());
        map.put("sdk_v", "12.12.0");
        map.put("p1", "2_22_222");
        sendPingback("11", "passinit", map);
    }

    /**
     * verify pingback
     */
    public static void sendVerifyFailed(String rPage, String phone, String errMsg) {
        // The second argument is sent as errcode. When it is empty, the stored phone value is used
        // instead, and an empty errMsg falls back to the stored extra. The info is reset
        // afterwards.
        LoginVerifyInfo info = LoginVerifyInfo.getInstance();
        String errCode = phone;
        if (StringUtils.isEmpty(errCode)) {
            errCode = info.getPhone();
        }
        if (StringUtils.isEmpty(errMsg)) {
            errMsg = info.getExtra();
        }
        sendLoginPingback(rPage, "pverify", info.getMode(), "psdk_verify_failed", errCode, errMsg, info.getToken());
        info.reset();
    }

    /**
     * Uses the fixed bType "psdk_provider", so it is sent even when no verify mode has been set.
     */
    public static void sendProviderVerifyFailed(String code, String info) {
        LoginVerifyInfo verifyInfo = LoginVerifyInfo.getInstance();
        sendLoginPingback("", "pverify", "psdk_provider", "psdk_verify_failed", code, info, "");
        verifyInfo.reset();
    }

    /**
     * Does not reset the info, so the later success or failed pingback reuses the same mode and
     * token.
     */
    public static void sendVerifyBegin(String rpage) {
        LoginVerifyInfo info = LoginVerifyInfo.getInstance();
        sendLoginPingback(rpage, "pverify", info.getMode(), "psdk_verify_begin", "", "", info.getToken());
    }

    public static void sendVerifySuccess(String rPage) {
        LoginVerifyInfo info = LoginVerifyInfo.getInstance();
        String btype = info.getMode();
        String token = info.getToken();
        String extra = info.getExtra();
        String phone = info.getPhone();

        // The stored phone is sent as errcode and extra as errinfo, and the info is reset
        // afterwards.
        sendLoginPingback(rPage, "pverify", btype, "psdk_verify_success", phone, extra, token);
        info.reset();
    }

}
