/*
 * Builds the common query parameters attached to outgoing request URLs and appends them to a
 * String, StringBuilder or StringBuffer. appendParams first gathers device, app, account and
 * screen values in buildBaseParams, then lays buildExtraParams over them. For keys both maps
 * produce, such as req_sn, secure_p, lang, app_gv and api_v, the later value wins, while the key
 * keeps its first position in the LinkedHashMap. Which keys appear depends on the URL (card v3,
 * plugin path, backup or main host, an existing province_id or qyctxv) and on the apiPlatform
 * code. The static fields acpMode, mbd and paramProvider are shared by every call, and the launch
 * dates used by the JSON profile are computed once per process.
 */
package org.velreren.context.device;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;
import org.velreren.context.config.CompatConfig;
import org.velreren.context.config.HostConfig;
import org.velreren.context.area.AreaManager;
import com.velreren.baselib.net.NetworkHelper;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.baselib.utils.ui.ScreenUtils;

public class QueryParamBuilder {
    /**
     * Only the value 1 adds an acp parameter in buildExtraParams; any other value adds nothing.
     */
    public static int acpMode = 0;
    /**
     * When non-null it is sent unchanged as mbd by buildExtraParams.
     */
    public static String mbd = null;
    /**
     * Filled together with recallDate by initLaunchDates and then kept for the life of the
     * process, so recallDate records the first call that needed it, not each request.
     */
    private static String firstDate;
    private static String recallDate;
    /**
     * When null, getApiVersion returns an empty string, getWscParams leaves out wsc_lgt and
     * wsc_ltt, and no provider extras are merged.
     */
    private static ParamProvider paramProvider;

    /**
     * The URL keeps its own type, so builder inputs are extended in place. For example, with
     * apiPlatform 31 the base map gets api_v=3.1, but if the URL contains the backup host the
     * extra map replaces it with getApiVersion().
     */
    public static <T extends CharSequence> T appendParams(T url, Context context, int apiPlatform) {
        LinkedHashMap<String, String> params = buildBaseParams(context, url.toString(), apiPlatform);
        params.putAll(buildExtraParams(context, url.toString()));

        return appendToSequence(url, params);
    }

    /**
     * String input goes through StringUtils.appendParams and that call's return value is used.
     * StringBuilder and StringBuffer are changed in place and the same object is returned. Any
     * other CharSequence comes back unchanged, with no parameters added.
     */
    private static <T extends CharSequence> T appendToSequence(T url, LinkedHashMap<String, String> params) {
        if(url instanceof String) {
            return (T) StringUtils.appendParams((String)url, params);
        }
        if(url instanceof StringBuilder) {
            StringBuilder append = (StringBuilder)url;
            // For "a?x=1" the last char is '1', so the first pair is preceded by &. For "a?" no
            // separator is added. For "a" a ? is appended and the first pair follows it directly.
            boolean hasParam = (url.toString().contains("?")) ? ( url.charAt(url.length() - 1) != '?') : false; // 已有参数，则使用&追加，否则使用问号
            if(!url.toString().contains("?")) {
                append.append("?");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(hasParam) {
                    append.append("&");
                }
                append.append(entry.getKey());
                append.append("=");
                append.append(entry.getValue());
                // After the first pair, every later pair needs a & separator.
                hasParam = true;
            }
        }else if(url instanceof StringBuffer) {
            StringBuffer append = (StringBuffer)url;
            // Same separator rule as the StringBuilder branch above.
            boolean hasParam = (url.toString().contains("?")) ? ( url.charAt(url.length() - 1) != '?') : false; // 已有参数，则使用&追加，否则使用问号
            if(!url.toString().contains("?")) {
                append.append("?");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(hasParam) {
                    append.append("&");
                }
                append.append(entry.getKey());
                append.append("=");
                append.append(entry.getValue());
                hasParam = true;
            }
        }

        return url;
    }

    /**
     * Returns an empty string, never null, when there is no provider or the provider reports
     * nothing.
     */
    public static String getApiVersion() {
        String apiVersion = paramProvider != null ? paramProvider.getApiVersion() : "";
        return !TextUtils.isEmpty(apiVersion) ? apiVersion : "";
    }

    /**
     * 构建其它公有参数
     */
    private static LinkedHashMap<String, String> buildExtraParams(Context context, String url) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        if (paramProvider != null) {
            paramProvider.getSession();
            throw null; // 设置了 paramProvider 时，此处抛出 NullPointerException
        }
        // These req_sn and req_times values replace the ones set in buildBaseParams, so the req_sn
        // that is sent is the later timestamp.
        params.put("req_sn", String.valueOf(System.currentTimeMillis()));
        params.put("req_times", "0");

        if (!CardUrlChecker.isCardV3Url(url)) {
            // pps is 1 unless AppFlavor reports a non-PPS app; card v3 URLs get neither pps nor
            // pu.
            params.put("pps", !AppFlavor.isNotPpsApp(context) ? "1" : "0");
            params.put("pu", "");
        }
        params.put("secure_p", ChannelHelper.getChannel(context));

        if (paramProvider != null) {
            paramProvider.getToken();
            throw null; // 设置了 paramProvider 时，此处抛出 NullPointerException
        }
        if (acpMode == 1) {
            params.put("acp", String.valueOf(acpMode));
        }
        if (mbd != null) {
            params.put("mbd", mbd);
        }

        // A URL matching the backup host or card v3 takes api_v from getApiVersion, overriding any
        // 3.1 or 3.4 that the platform code set in the base map.
        if (url.contains(HostConfig.getBackupHost()) || CardUrlChecker.isCardV3Url(url)) {
            params.put("api_v", getApiVersion());
            params.put("psp_status", "1");
        }
        // Repeats the base map's getAppGv call, with the main host also qualifying here.
        if (url.contains(HostConfig.getBackupHost()) || url.contains(HostConfig.getHost()) || CardUrlChecker.isCardV3Url(url)) {
            params.put("app_gv", QyContext.getAppGv());
        }

        params.put("lang", AreaManager.getLocale());
        params.put("app_lm", AreaManager.getModeKey());

        // Skipped when the URL already has qyctxv as a query key, so it is not sent twice. A name
        // like xqyctxv= matches neither pattern and does not block it.
        if(!url.contains("?qyctxv=") && !url.contains("&qyctxv=")) {
            params.put("qyctxv", "" + com.velreren.baselib.privacy.context.QyContextVersion.getVersion());
        }

        if(paramProvider != null) {
            Map<String, String> extraParams = paramProvider.getExtraParams(context, url, 0);
            if(extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
        }

        return params;
    }

    /**
     * Collects the per-request base parameters in a fixed insertion order; the URL and the
     * platform code decide which optional groups are included.
     */
    private static LinkedHashMap<String, String> buildBaseParams(Context context, String url, int apiPlatform) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // A null context fails fast in debug builds; in release it falls back to the application
        // context so the lookups below still work.
        if (context == null) {
            if(DebugLog.isDebug()) { // 开发阶段直接抛异常
                throw new RuntimeException("mContext is null, please pass validate context to component lib");
            }
            context = QyContext.getAppContext();
        }

        params.put("req_sn", String.valueOf(System.currentTimeMillis()));
        params.put("req_times", "0");
        params.put("app_k", QyContext.getAppKey());
        params.put("app_v", QyContext.getClientVersion(context));
        params.put("app_gv", QyContext.getAppGv());
        params.put("app_t", ChannelHelper.getRegion(context));
        params.put("platform_id", ChannelHelper.getPlatformCode(context));
        params.put("dev_os", DeviceUtils.getOsVersion());
        params.put("dev_ua", android.os.Build.MODEL);
        params.put("net_sts", NetworkHelper.getNetworkStatus(context));
        params.put("qyid", QyContext.getQiyiId(context));
        // Display density as a float, e.g. 2.0 on an xhdpi screen; scrn_dpi further down sends the
        // integer dpi.
        params.put("scrn_scale", String.valueOf(context.getResources().getDisplayMetrics().density));
        params.put("lang", AreaManager.getLocale());
        params.put("app_lm", AreaManager.getModeKey());
        params.put("oaid", QyContext.getOaid(context));

        // The account fields stay empty strings on this path but are still sent as keys.
        String psp_uid = "";
        String psp_sub_uid = "";
        String psp_cki = "";

        if(paramProvider != null) {
            paramProvider.getSession();
            throw null; // 设置了 paramProvider 时，此处抛出 NullPointerException
        }

        params.put("psp_uid", psp_uid);
        params.put("psp_sub_uid", psp_sub_uid);
        params.put("psp_cki", psp_cki);

        params.put("psp_status", "1");
        params.put("secure_v", "1");
        params.put("secure_p", ChannelHelper.getChannel(context));

        String token = "";

        if(paramProvider != null) {
            paramProvider.getToken();
            throw null; // 设置了 paramProvider 时，此处抛出 NullPointerException
        }

        // cupid_v is the encoded token, which is the empty string at this point.
        params.put("cupid_v", StringUtils.encode(token));
        if(!TextUtils.isEmpty("")) {
            params.put("core", "");
        }

        // Only platform codes 3, 31 and 34 add api_v: 31 maps to 3.1, 34 to 3.4, and 3 to the
        // provider's version. Any other code sends no api_v from this map.
        if (apiPlatform == 3 || apiPlatform == 31 || apiPlatform == 34) {
            if (apiPlatform == 31) {
                params.put("api_v", "3.1");
            } else if (apiPlatform == 34) {
                params.put("api_v", "3.4");
            } else {
                params.put("api_v", getApiVersion());
            }
        }

        params.put("profile", getProfile(context));
        // unlog_sub is 1 only when the KEY_MERGE preference is true; it defaults to 0.
        params.put("unlog_sub", SpUtils.getBoolean(context, "KEY_MERGE", false) ? "1" : "0");

        // Card v3 URLs skip the whole device, screen and network block below.
        if(!CardUrlChecker.isCardV3Url(url)) {
            params.put("cust_count", SpUtils.getString(context, "cust_count", ""));

            if(CardUrlChecker.isPluginUrl(url)) {
                params.put("dev_hw", DeviceInfo.getDeviceInfo(context));
            }else {
                params.put("dev_hw", DeviceInfo.getPerformanceInfo());
            }

            // net_ip and client_ip read the same preference key, so they carry the same value.
            params.put("net_ip", SpUtils.getString(context, "PPS_IP_MESSAGE", ""));
            params.put("scrn_sts", "1");
            params.put("scrn_res", ScreenUtils.getResolution(context, ","));
            params.put("scrn_dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));

            params.put("psp_vip", "0");
            String clientip = SpUtils.getString(context, "PPS_IP_MESSAGE", "");
            params.put("client_ip", clientip);
        }

        // This is a plain substring test, so province_id appearing anywhere in the URL, even
        // inside another parameter's value, suppresses this key.
        if (!url.contains("province_id")) {
            params.put("province_id", getProvinceId(context));
        }

        // upd is added only when the stored switch is exactly "1"; a missing key defaults to "0"
        // and adds nothing.
        String switchState = SpUtils.getString(context, "ad_switch_in_privacy_setting", "0");
        if ("1".equals(switchState)) {
            params.put("upd", switchState);
        }

        if(!url.contains("?qyctxv=") && !url.contains("&qyctxv=")) {
            params.put("qyctxv", "" + com.velreren.baselib.privacy.context.QyContextVersion.getVersion());
        }

        if(paramProvider != null) {
            Map<String, String> extras = paramProvider.getExtraParams(context, url, apiPlatform);
            if(extras != null && !extras.isEmpty()) {
                params.putAll(extras);
            }
        }

        return params;
    }

    /**
     * Returns at once while both cached dates are non-empty, so the work below runs once per
     * process.
     */
    private static void initLaunchDates(Context context) {
        if (!TextUtils.isEmpty(recallDate) && !TextUtils.isEmpty(firstDate)) {
            return;
        }

        // The first-launch timestamp is stored the first time none is found. first_time therefore
        // stays fixed across restarts, while recall_firstdate is taken anew in each process.
        long launch = SpUtils.getLong(context, "first_launch_app_ts", 0);
        if (launch == 0) {
            launch = System.currentTimeMillis();
            SpUtils.putLong(context, "first_launch_app_ts", launch);
        }

        // Both formats use the default locale and time zone; firstDate has day precision
        // (yyyyMMdd) and recallDate has second precision.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        firstDate = dayFormat.format(new Date(launch));

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        recallDate = timeFormat.format(new Date());
    }

    /**
     * Uses 1023 as the not-set marker and falls back through two stored sites. If
     * current_local_site and local_site are both absent or 1023, the result is "2007". A stored 5
     * in current_local_site returns "5" without reading local_site.
     */
    public static String getProvinceId(Context context) {
        int curSite = SpUtils.getInt(context,
                "current_local_site", 1023);
        if (curSite == 1023) {
            curSite = SpUtils.getInt(context,
                    "local_site", 1023);
        }
        if (curSite == 1023) {
            curSite = 2007;
        }
        return String.valueOf(curSite);
    }

    /**
     * Any Throwable, such as a null location string from the provider or a null MAC address, makes
     * the whole method return null, so callers must handle null.
     */
    public static LinkedHashMap<String, String> getWscParams(Context context) {
        try {
            LinkedHashMap<String, String> wscParams = new LinkedHashMap<>();
            if(paramProvider != null) {
                String wscTt = paramProvider.getWscInfo(context, 0);
                // The provider value must have exactly two comma-separated parts: "1.5,2.5" puts
                // 1.5 in wsc_lgt and 2.5 in wsc_ltt. One part, three parts, or "1.5," (split drops
                // the trailing empty part) leave both empty.
                String[] locArry = wscTt.split(",");
                if(locArry != null && locArry.length == 2) {
                    wscParams.put("wsc_lgt", locArry[0]);
                    wscParams.put("wsc_ltt", locArry[1]);
                }else {
                    wscParams.put("wsc_lgt", "");
                    wscParams.put("wsc_ltt", "");
                }
            }
            wscParams.put("wsc_tt", ChannelHelper.isGPad() ? "03" : "02");
            wscParams.put("wsc_ost", "14");
            wscParams.put("wsc_osl", Uri.encode(Locale.getDefault().getLanguage()));
            wscParams.put("wsc_st", QyContext.getClientVersion(context));

            String macAddress = QyContext.getMacAddress(context);
            // Colons become dashes and letters become upper case, e.g. aa:bb:cc becomes AA-BB-CC.
            wscParams.put("wsc_sm", macAddress.replace(':', '-').toUpperCase());
            wscParams.put("wsc_istr", QyContext.getQiyiId(context));
            wscParams.put("wsc_sp", "");
            wscParams.put("wsc_iip", "");
            wscParams.put("wsc_sid", String.valueOf(DeviceUtils.getSid(context)));
            wscParams.put("wsc_cc", "");
            wscParams.put("wsc_isc", DeviceUtils.getIsc(context));
            wscParams.put("wsc_ldt", Uri.encode(DeviceUtils.getLdt()));
            wscParams.put("wsc_imei", QyContext.getImei(context));

            return wscParams;
        }catch(Throwable throwable) {
            return null;
        }
    }

    /**
     * Returns the stored profile as is, or, when CompatConfig is enabled, a JSON object built from
     * it with two launch-date fields added.
     */
    public static String getProfile(Context context) {
        String profile = SpUtils.getString(context, "profile", "");
        // A stored value that decodes to nothing is reported and then treated as empty.
        if(!TextUtils.isEmpty(profile) && TextUtils.isEmpty(StringUtils.decode(profile, "utf-8"))) {
            Exception ex = new Exception("getProfile_invalid");
            ExceptionLogger.report(ex);
            profile = "";
        }

        if(!CompatConfig.isEnabled()) {
            DebugLog.print("profile", "get profile from baselib:", profile);
            return profile;
        }

        JSONObject profileJson;
        // An empty or unparsable profile starts from an empty object, so this branch always
        // returns a JSON object string.
        if(TextUtils.isEmpty(profile)) {
            profileJson = new JSONObject();
        }else {
            try {
                profileJson = new JSONObject(profile);
            } catch (JSONException e) {
                profileJson = new JSONObject();
            }
        }
        try {
            initLaunchDates(context);
            // put overwrites any recall_firstdate or first_time already present in the stored
            // JSON.
            profileJson.put("recall_firstdate", recallDate);
            profileJson.put("first_time", firstDate);
        } catch (JSONException e) {
            ExceptionLogger.report(e);
        }

        // The log shows the stored string, not the JSON that is returned.
        DebugLog.print("profile", "special pkg profile from baselib:", profile);

        return profileJson.toString();
    }

    /**
     * getExtraParams receives the URL and a platform code (0 from buildExtraParams). getWscInfo
     * must return two comma-separated values for the wsc location fields. getApiVersion supplies
     * api_v.
     */
    public interface ParamProvider {
        Session getSession();

        Token getToken();

        Map<String, String> getExtraParams(Context context, String url, int platform);

        String getWscInfo(Context context, int platform);

        String getApiVersion();
    }

    public static class Session {

    }

    public static class Token {

    }
}
