/*
 * Static entry point for reading device identifiers and network facts: device ID, IMEI, subscriber
 * ID, Android ID, Wi-Fi MAC, per-interface MAC, BSSID and network type. Each of these getters
 * returns "" (or -1 for the network type) on a null context, calls registerContentObserver, then
 * asks PrivacyGuard.isAuthorized: when true it reads through PrivacyApi2, otherwise it queries
 * QiyiApiProvider with a fixed path and casts the result. Registration state lives in the static
 * registered flag and observer, shared by all callers in the process. isBlocked returns true, so
 * the wrappers that consult it return "" and never reach the reading getters.
 */
package com.velreren.baselib.privacy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velreren.baselib.privacy.provider.QiyiApiProvider;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.utils.ExceptionLogger;

/**
 * 适配隐私协议API
 */
@SuppressWarnings("unused")
public class PrivacyApi {
    /**
     * 以下值认为是无效Mac地址
     */
    public static final List<String> invalidMacs = new ArrayList<>();

    static {
        // Placeholder values treated as no MAC; PrivacyHelper tests candidates against this list
        // and falls back to its other lookup on a match.
        invalidMacs.add("02:00:00:00:00:00");
        invalidMacs.add("00:00:00:00:00:00");
        invalidMacs.add("0");
    }

    /**
     * Null guard for every reading getter; it logs and returns false, and the caller then returns
     * its empty result.
     */
    private static boolean checkContext(Context context) {
        if (context == null) {
            DebugLog.error("PrivacyApi", "check Context is NULL!");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Warms the network type through PrivacyApi2; a null context makes this a no-op.
     */
    public static void prefetch(Context context) {
        if (!checkContext(context)) {
            return;
        }
        PrivacyApi2.updateNetworkType(context);
    }

    /**
     * Ignores the context and returns true, so getWifiMacSafe and getMacByInterface take their
     * empty branch.
     */
    public static boolean isBlocked(Context context) {
        return true;
    }

    public static String getWifiMacSafe(Context context) {
        if (isBlocked(context)) {
            return "";
        } else {
            return getWifiMac(context);
        }
    }

    //获取手机设备号
    public static String getPhoneDevId(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        // Called before the read; it returns at once when authorized or already registered, so
        // repeat calls are cheap.
        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getDeviceId(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getPhDevId");
        }
    }

    public static String getWhiteMacByInterface(Context context, String interfaceName) throws SocketException {
        // An empty interface name returns "" before any observer registration or lookup.
        if (!checkContext(context) || TextUtils.isEmpty(interfaceName)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getMacByInterface(interfaceName);
        } else {
            // The interface name travels as a query parameter, e.g. wlan0 gives
            // "string/getPhWhiteMac?interfaceName=wlan0".
            return (String) QiyiApiProvider.queryValue(context, "string/getPhWhiteMac?interfaceName=" + interfaceName);
        }
    }

    public static String getWifiMac(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getWifiMacAddress(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getPhWifiMac");
        }
    }

    public static String getMacByInterface(Context context, String interfaceName) throws SocketException {
        if (isBlocked(context)) {
            return "";
        } else {
            return getWhiteMacByInterface(context, interfaceName);
        }
    }

    public static String getBssid(Context context) {

        if (!checkContext(context)) {
            return "";
        }
        registerContentObserver(context);
        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getWifiBssid(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getBSSID");
        }

    }

    public static String getImei(Context context) {

        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getImei(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getPhIme");
        }
    }

    public static String getSubscriberId(Context context) {

        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getSubscriberId(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getPhSubId");
        }
    }

    public static String getPhoneAndId(Context context) {

        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getAndroidId(context);
        } else {
            return (String) QiyiApiProvider.queryValue(context, "string/getPhAndId");
        }
    }

    /**
     * The && true has no effect; the result equals PrivacyGuard.isLicensed(), which is true while
     * no config is set.
     */
    public static boolean isLicensed() {
        return PrivacyGuard.isLicensed() && true;
    }

    public static int getNetType(Context context) {

        if (!checkContext(context)) {
            // -1 marks a null context, distinct from the 0 used when the provider value is empty
            // or unparsable.
            return -1;
        }

        registerContentObserver(context);

        if (PrivacyGuard.isAuthorized(context)) {
            return PrivacyApi2.getNetworkType(context);
        } else {
            String result = (String) QiyiApiProvider.queryValue(context, "string/getPhNetType");
            // Example: result "13" yields 13; "" or null stays 0; "4G" throws
            // NumberFormatException, which is reported and leaves 0.
            int type = 0;
            try {
                if (!TextUtils.isEmpty(result)) {
                    type = Integer.parseInt(result);
                }
            } catch (Exception e) {
                ExceptionLogger.report(e);
            }
            return type;
        }
    }

    /**
     * Current process name, filled on first lookup; an empty result is not treated as cached, so
     * the next call asks PrivacyApi2 again.
     */
    private volatile static String cachedId = null;

    public static String getCachedId(Context context) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        cachedId = PrivacyApi2.getCurrentProcessName(context);
        return cachedId;
    }

    private volatile static boolean registered = false;

    /**
     * Registers one observer on every provider path, but only in unauthorized processes and only
     * until a full registration succeeds.
     */
    private static void registerContentObserver(Context mContext) {
        if (mContext == null) {
            DebugLog.error("PrivacyApi", "registerContentObserver context is NULL");
            return;
        }
        // Authorized callers read directly through PrivacyApi2 and never query the provider, so
        // they need no observer.
        if (PrivacyGuard.isAuthorized(mContext)) {
            DebugLog.info("PrivacyApi", "main process or observer already registered");
            return;
        }
        if (registered) {
            DebugLog.warn("PrivacyApi", "has register for other process");
            return;
        }

        // Exactly 25 paths; the success check below compares against 25, so the list and that
        // number must change together.
        String[] method = new String[]{
                "string/getPhDevId",
                "string/getDeviceIdIndex",
                "string/getPhDevSoftwareVersion",
                "string/getPhMac",
                "string/getPhWhiteMac",
                "string/getPhIme",
                "string/getPhImeIndex",
                "string/getPhLineNum",
                "string/getPhMei",
                "string/getPhMeiIndex",
                "string/getPhNetType",
                "string/getPhSimSerialNum",
                "string/getPhSubId",
                "string/getPhSubIdIndex",
                "string/getPhVoiceMailNum",
                "string/getPhWifiMac",
                "string/getPhAndId",
                "string/getPhGps",
                "string/getPhBdGps",
                "pmclip/getPhPmClip",
                "pmdes/getPhPmDes",
                "inspkg/getPhInsPkg",
                "insali/getPhInsAli",
                "string/getSSID",
                "string/getBSSID",
        };

        ContentResolver resolver = mContext.getContentResolver();
        // A retry after a partial registration replaces the old observer, so its earlier
        // registrations are dropped before the new set is made.
        if (observer != null && resolver != null) {
            resolver.unregisterContentObserver(observer);
        }
        // onChange only calls super, so a change notification triggers no work here; the Handler
        // runs on the main looper.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
            }
        };

        DebugLog.info("PrivacyApi", "register content observer for other process");

        // Counts successful registrations; a SecurityException or other RuntimeException skips
        // that path, and a null resolver leaves the count at 0.
        int success = 0;
        for (String s : method) {
            Uri uri = QiyiApiProvider.buildUri(mContext, s);
            try {
                if (resolver != null) {
                    resolver.registerContentObserver(uri, false, observer);
                    success += 1;
                }
            } catch (SecurityException e) {
                ExceptionLogger.report(e);
            } catch (RuntimeException e) {
                ExceptionLogger.report(e);
            }
        }
        // Only a full set of 25 marks the process registered; anything less leaves registered
        // false, so the next getter call retries.
        if (success == 25) {
            registered = true;
            DebugLog.debug("PrivacyApi", "register Done");
        }

    }

    /**
     * Held statically so a later registration attempt can unregister it.
     */
    private static ContentObserver observer;
    private static CopyOnWriteArraySet<?> listeners = new CopyOnWriteArraySet<>();

}
