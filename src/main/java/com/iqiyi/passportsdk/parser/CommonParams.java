/*
 * Assembles the shared parameters that passport calls carry: device and app identifiers, the
 * session values s2 to s4, the fingerprint, and SDK settings read from PassportFacade. Map-based
 * callers go through fillParams, which fills the map, encodes every value and then signs it. GET
 * callers use appendParamsForGet, which appends an already-encoded query string, then app_version,
 * then a signature. buildTauthCookieUrl wraps a callback URL in a cookie-generation request when
 * the host and login state allow it, and otherwise hands the callback back unchanged. The class
 * keeps no state of its own; each call reads the current config, session and device values.
 */
package com.iqiyi.passportsdk.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.sign.SignHelper;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    /**
     * 生成TAuth Cookie的URL
     */
    public static String buildTauthCookieUrl(String callbackUrl) {

        // Every early return in this method hands back the callback exactly as given. Only a
        // supported host, with both an auth cookie and a fingerprint present, gets the wrapped
        // URL.
        if (TextUtils.isEmpty(callbackUrl)) {
            // 回调URL为空的时候，直接返回
            return callbackUrl;
        }

        Uri uri = Uri.parse(callbackUrl);

        String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            // 域名不能为空
            return callbackUrl;
        }

        // This is a suffix match that includes the leading dot, so the host must be a subdomain
        // under one of the three domains. The bare domain itself does not match and is returned
        // unchanged.
        if (!host.endsWith(".iqiyi.com") && !host.endsWith(".pps.tv") && !host.endsWith(".ptqy.gitv.tv")) {
            // 当前域名不在支持的域名内
            return callbackUrl;
        }

        // Without an auth cookie there is nothing to send as authcookie, so the callback comes
        // back unchanged.
        String uid = VipInfoUtils.getAuthCookie();
        if (TextUtils.isEmpty(uid)) {
            return callbackUrl;
        }

        String dfp = FingerPrintHelper.getFingerPrint();
        if (TextUtils.isEmpty(dfp)) {
            // dfp不能为空
            return callbackUrl;
        }

        StringBuilder builder = new StringBuilder("https://passport.iqiyi.com:443/apis/reglogin/generate_tauthcookie.action");

        // The values up to app_version are appended raw. cb_url and the fields after it go through
        // StringUtils.encode. The callback must be encoded, because its own '?' and '&' would
        // otherwise split into this URL's query.
        builder.append("?");
        builder.append("authcookie");
        builder.append("=");
        builder.append(uid);

        builder.append("&");
        builder.append("agenttype");
        builder.append("=");
        builder.append(PassportFacade.getPassportConfig().getAgentType());

        builder.append("&");
        builder.append("qyid");
        builder.append("=");
        builder.append(StringUtils.getQyid());

        builder.append("&");
        builder.append("hfvc");
        builder.append("=");
        builder.append("95");

        builder.append("&");
        builder.append("ptid");
        builder.append("=");
        builder.append(PassportFacade.getPassportConfig().getPtid());

        builder.append("&");
        builder.append("dfp");
        builder.append("=");
        builder.append(dfp);

        builder.append("&");
        builder.append("sdk_version");
        builder.append("=");
        builder.append("12.12.0");

        builder.append("&");
        builder.append("app_version");
        builder.append("=");
        builder.append(StringUtils.getAppVersion(PassportFacade.getContext()));

        builder.append("&");
        builder.append("cb_url");
        builder.append("=");
        builder.append(StringUtils.encode(callbackUrl));

        builder.append("&");
        builder.append("biqid");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getBiqid()));

        builder.append("&");
        builder.append("iqid");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getIqid()));

        builder.append("&");
        builder.append("hui_version");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getHuiVersion()));
        // ehp is optional and is appended only when non-empty, so an empty value never leaves a
        // bare 'ehp=' in the URL.
        String ehp = StringUtils.getEhp();
        if (!StringUtils.isEmpty(ehp)) {
            builder.append("&");
            builder.append("ehp");
            builder.append("=");
            builder.append(StringUtils.encode(ehp));
        }

        return builder.toString();
    }

    /**
     * 给定的地址，在后面增加app_version的参数
     *
     * @param url 地址
     * @return 地址
     */
    public static String appendAppVersion(String url) {
        // The check is a plain substring test. Any existing 'app_version=' anywhere in the URL,
        // including at the end of a longer parameter name, stops a second one being added. Null or
        // empty URLs are returned as they are.
        if (!TextUtils.isEmpty(url) && !url.contains("app_version=")) {
            url = StringUtils.appendParam(url, "app_version=" + StringUtils.encode(StringUtils.getAppVersion(PassportFacade.getContext())));
        }
        return url;
    }

    /**
     * 增加公共参数
     *
     * @param params 公共信息参数
     */
    public static void addCommonParams(Map<String, String> params) {
        // This only delegates, so callers of either method get the same filled, encoded and signed
        // map.
        fillParams(params);
    }

    /**
     * 增加公共参数，对参数值encode后签名
     *
     * @param params 存放公共参数的动态表
     */
    public static void fillParams(Map<String, String> params) {
        // Order matters here. First, the base values overwrite the caller's keys of the same name,
        // except app_version. Next, every value in the map, the caller's own included, is encoded
        // and written back over the raw one. Only then is the map signed, so the signature covers
        // the encoded values. Call this once per map: a second call would encode the caller's
        // already-encoded values again.
        putBaseParams(params);
        Map<String, String> encoded = encodeValues(params);
        params.putAll(encoded);
        SignHelper.sign(params);
    }

    /**
     * 设置一些公共参数
     *
     * @param params 存放公共参数的动态表
     */
    private static void putBaseParams(Map<String, String> params) {
        // Each put replaces any value the caller had already set under that key.
        params.put("agenttype", PassportFacade.getPassportConfig().getAgentType());
        params.put("qyid", StringUtils.getQyid());
        params.put("hfvc", "95");
        params.put("device_name", StringUtils.getDeviceName());
        params.put("device_type", StringUtils.getDeviceType());
        params.put("lang", PassportFacade.getPassportConfig().getLang());
        params.put("app_lm", PassportFacade.getPassportConfig().getAppLm());
        params.put("qyidv2", StringUtils.getQyidV2());
        params.put("ptid", PassportFacade.getPassportConfig().getPtid());
        params.put("s2", UserSession.getInstance().getS2());
        params.put("s3", UserSession.getInstance().getS3());
        params.put("s4", UserSession.getInstance().getS4());
        params.put("dfp", FingerPrintHelper.getFingerPrint());
        // ua and device_type carry the same value, both taken from getDeviceType.
        params.put("ua", StringUtils.getDeviceType());
        params.put("QC005", PassportLoginManager.getInstance().getDeviceSessionId());

        // 已经存在app_version参数，那么不添加该参数
        if (!params.containsKey("app_version")) {
            // A caller-supplied app_version wins; the app's own version is only a default.
            params.put("app_version", StringUtils.getAppVersion(PassportFacade.getContext()));
        }

        params.put("sdk_version", "12.12.0");
        params.put("fromSDK", StringUtils.getFromSdk());
        params.put("biqid", StringUtils.getBiqid());
        params.put("iqid", StringUtils.getIqid());
        params.put("hui_version", StringUtils.getHuiVersion());
        // The same rule as in the URL builders applies: ehp is absent rather than empty.
        String ehp = StringUtils.getEhp();
        if (!StringUtils.isEmpty(ehp)) {
            params.put("ehp", ehp);
        }
    }

    /**
     * 把paramsB中key不为空的项放入paramsA
     *
     * @param paramsA 目标表
     * @param paramsB 来源表
     */
    public static void mergeMap(Map<String, String> paramsA, Map<String, String> paramsB) {
        if (paramsB == null) {
            return;
        }
        if (paramsA == null) {
            paramsA = new HashMap<String, String>();
        }
        // Entries with a null key are skipped and null values are copied through. A key present in
        // both maps ends with paramsB's value.
        for (Map.Entry<String, String> entry : paramsB.entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                paramsA.put(key, entry.getValue());
            }
        }
    }

    /**
     * 对参数表中的每个Value进行encode操作
     *
     * @param params 存放公共参数的动态表
     */
    private static Map<String, String> encodeValues(Map<String, String> params) {
        // A null map gives a fresh empty map, and an empty map is returned as the same instance.
        // Otherwise a new map of encoded values is returned. fillParams copies the result back
        // with putAll, so either way each key ends up with its encoded value.
        if (params == null) {
            return new HashMap<String, String>();
        }
        if (params.size() == 0) {
            return params;
        }
        Map<String, String> newParams = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            newParams.put(entry.getKey(), StringUtils.encode(entry.getValue()));
        }
        return newParams;
    }

    public static String appendParamsForGet(String url) {
        // The query from buildQueryParams includes QC005 but never app_version, so
        // appendAppVersion adds it unless the URL already has one. The signature is appended last,
        // after every other parameter.
        String query = buildQueryParams(url);
        url = StringUtils.appendParam(url, query);
        url = appendAppVersion(url);
        url = SignHelper.appendSign(url);
        LogUtils2.log("CommonParams-->", "appendParamsForGet: " + url);
        return url;
    }

    private static String buildQueryParams(String url) {
        // Passing the URL through lets buildQueryString choose the fixed ptid for the profile info
        // call.
        return buildQueryString(url, true);
    }

    public static String buildDefaultQueryString(boolean hasQc005) {
        // With an empty URL, the profile ptid override below can never apply.
        return buildQueryString("", hasQc005);
    }

    private static String buildQueryString(String url, boolean hasQc005) {
        String ptid = PassportFacade.getPassportConfig().getPtid();
        // profile/info 接口在满足条件时使用固定的ptid
        if (StringUtils.isPassportMobile(PassportFacade.getContext()) &&
                !PassportFacade.getAccountManager().isAccountSwitched()
                &&
                !StringUtils.isEmpty(url) &&
                url.contains("passport.iqiyi.com/apis/profile/info.action")) {
            // The override applies only when isPassportMobile holds, the account has not been
            // switched, and the URL targets the profile info path. Secondary mode picks the first
            // constant; otherwise the second is used.
            ptid = PassportFacade.getAccountManager().isSecondaryMode() ? "02022001010010000000" : "02022001010000000000";
        }
        PassportFacade.getPassportConfig().prepare();
        // Unlike buildTauthCookieUrl, every value here is encoded. The string has no leading '?'
        // or '&', so joining it to a URL is left to the caller.
        StringBuilder builder = new StringBuilder();
        builder.append("agenttype");
        builder.append("=");
        builder.append(StringUtils.encode(PassportFacade.getPassportConfig().getAgentType()));

        builder.append("&");
        builder.append("lang");
        builder.append("=");
        builder.append(StringUtils.encode(PassportFacade.getPassportConfig().getLang()));

        builder.append("&");
        builder.append("app_lm");
        builder.append("=");
        builder.append(StringUtils.encode(PassportFacade.getPassportConfig().getAppLm()));

        builder.append("&");
        builder.append("qyid");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getQyid()));

        builder.append("&");
        builder.append("hfvc");
        builder.append("=");
        builder.append(StringUtils.encode("95"));

        builder.append("&");
        builder.append("device_name");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getDeviceName()));

        builder.append("&");
        builder.append("device_type");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getDeviceType()));

        builder.append("&");
        builder.append("qyidv2");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getQyidV2()));

        builder.append("&");
        builder.append("ptid");
        builder.append("=");
        builder.append(StringUtils.encode(ptid));

        builder.append("&");
        builder.append("s2");
        builder.append("=");
        builder.append(StringUtils.encode(UserSession.getInstance().getS2()));

        builder.append("&");
        builder.append("s3");
        builder.append("=");
        builder.append(StringUtils.encode(UserSession.getInstance().getS3()));

        builder.append("&");
        builder.append("s4");
        builder.append("=");
        builder.append(StringUtils.encode(UserSession.getInstance().getS4()));

        builder.append("&");
        builder.append("dfp");
        builder.append("=");
        builder.append(StringUtils.encode(FingerPrintHelper.getFingerPrint()));

        builder.append("&");
        builder.append("fromSDK");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getFromSdk()));

        builder.append("&");
        builder.append("ua");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getDeviceType()));

        builder.append("&");
        builder.append("sdk_version");
        builder.append("=");
        builder.append(StringUtils.encode("12.12.0"));

        builder.append("&");
        builder.append("biqid");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getBiqid()));

        builder.append("&");
        builder.append("iqid");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getIqid()));

        builder.append("&");
        builder.append("hui_version");
        builder.append("=");
        builder.append(StringUtils.encode(StringUtils.getHuiVersion()));
        String ehp = StringUtils.getEhp();
        if (!StringUtils.isEmpty(ehp)) {
            builder.append("&");
            builder.append("ehp");
            builder.append("=");
            builder.append(StringUtils.encode(ehp));
        }

        // QC005 comes last and only on request; appendParamsForGet always asks for it.
        if (hasQc005) {
            builder.append("&");
            builder.append("QC005");
            builder.append("=");
            builder.append(StringUtils.encode(PassportLoginManager.getInstance().getDeviceSessionId()));
        }

        return builder.toString();
    }

}
