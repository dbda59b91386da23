/*
 * Static entry point for OAID lookups. getOaid answers only when licensed: first from memory, then
 * from OaidPreferences, otherwise it starts a fetch that on the main thread runs on ThreadPools
 * and returns an empty string. Fetching uses one shared OaidClient. Either its cached result is
 * read (plugin process, or enabled false), or getOaidInfo binds OaidService. cachedInfo is also
 * passed as the origin, so the service connection fills it in place.
 */
package org.velreren.video.util.oaid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.velreren.baselib.privacy.PrivacyApi;

import org.velreren.basecore.utils.DebugLog;
import lib.base.common.utils.DeviceUtils;
import lib.base.common.utils.ThreadPools;

public class OaidHelper {
    /**
     * This is the single shared client, created lazily by getManager.
     */
    private static volatile OaidClient manager = null;

    /**
     * enabled selects the fetch path in getOaidSynced, and disabled blocks new requests here and
     * SDK use in OaidClient.
     */
    public static boolean enabled = true;
    public static boolean disabled = false;

    private static volatile OaidInfo cachedInfo = null;
    /**
     * After the first getOaidSynced run, a cached OAID is returned directly without contacting the
     * client.
     */
    private static volatile boolean loading = false;

    private static String getOaidAsync(final Context context) {
        // On the main thread the caller gets an empty string now and sees the value only through a
        // later call once cachedInfo is filled.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPools.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    getOaidSynced(context);
                }
            });
            return "";
        } else {
            return getOaidSynced(context);
        }
    }

    public static synchronized String getOaid(Context context) {
        if (!PrivacyApi.isLicensed()) {
            if (DebugLog.isDebug()) {
                DebugLog.d("QyContext_DeviceId", "getOaid NOT licensed");
            }
            return "";
        }
        if (cachedInfo != null && !TextUtils.isEmpty(cachedInfo.oaid)) {
            return cachedInfo.oaid;
        }
        OaidInfo info = OaidClient.loadCachedOaidInfo(context);
        // The persisted OAID is returned at once, but a background refresh still runs. cachedInfo
        // is set first so the refresh merges into this object.
        if (info != null && !TextUtils.isEmpty(info.oaid)) {
            cachedInfo = info;
            getOaidAsync(context);
            return info.oaid;
        }
        // The info passed here is null or has an empty OAID.
        if (!shouldRequest(context, info)) {
            return "";
        }
        return getOaidAsync(context);
    }

    private static String fetchOaidDirect(Context context) {
        OaidClient client = getManager(context, false);
        String oaid = "";
        try {
            if (cachedInfo == null) {
                cachedInfo = new OaidInfo();
            }
            // Because origin is the same object as cachedInfo, IDs that the service connection
            // delivers later appear here.
            OaidInfo origin = cachedInfo;
            OaidInfo result = client.getOaidInfo(context, origin);

            // On the first call the result is usually null, and merge(null) leaves cachedInfo
            // unchanged.
            cachedInfo.merge(result);
            oaid = cachedInfo.oaid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oaid;
    }

    /**
     * Only the first call's startNow matters. If fetchOaidDirect creates the client first, start()
     * is never run through this method.
     */
    private static synchronized OaidClient getManager(Context context, boolean startNow) {
        if (manager == null) {
            manager = new OaidClient(context);
            if (startNow) {
                manager.start();
            }
        }
        return manager;
    }

    private static String getOaidFromManager(Context context, boolean closeIfDisabled) {
        String oaid = "";
        OaidClient client = getManager(context, true);
        // This is false before start() has run or when disabled is set, so the cached IDs are
        // skipped.
        if (client.shouldRequestSdk()) {
            OaidInfo info = client.getCachedOaidInfo();
            if (cachedInfo == null) {
                cachedInfo = new OaidInfo();
            }
            cachedInfo.merge(info);
            oaid = cachedInfo.oaid;
        } else if (closeIfDisabled) {
            stopOaidService(context);
        }

        return oaid;
    }

    /**
     * This shares the class lock with getOaid, so a running background fetch blocks getOaid
     * callers until it returns.
     */
    private static synchronized String getOaidSynced(Context context) {
        if (loading && (cachedInfo != null && !TextUtils.isEmpty(cachedInfo.oaid))) {
            return cachedInfo.oaid;
        }
        loading = true;
        String oaid = "";
        if (enabled) {
            if (isPluginProcess(context)) {
                oaid = getOaidFromManager(context, true);
            } else {
                oaid = fetchOaidDirect(context);
            }
        } else {
            oaid = getOaidFromManager(context, false);
        }
        return oaid;
    }

    private static boolean isPluginProcess(Context context) {
        // True when PrivacyApi.getCachedId equals the package name followed by ":plugin1".
        return TextUtils.equals(PrivacyApi.getCachedId(context),
                context.getPackageName() + ":plugin1");
    }

    private static boolean shouldRequest(Context context, OaidInfo info) {
        if (disabled) {
            return false;
        }
        if (info == null) {
            return true;
        }
        // On these devices a request is made even with a cached record, provided that record has
        // no OAID.
        if (DeviceUtils.isHuawei()) {
            return true;
        }
        // Other devices refetch only when the signature has changed, for example after
        // Build.FINGERPRINT changes.
        return info.isSdkSignChanged(context);
    }

    private static void stopOaidService(Context context) {
        Intent intent = new Intent(context, OaidService.class);
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }
}
