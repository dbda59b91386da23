/*
 * Keeps two static caches, the application context bound by init and the process name, and lets
 * most getters fall back to that context when given null. getProcessName tries
 * Application.getProcessName on Android P and later, then the running-process list matched by pid,
 * then the package name. It caches the answer, and isMainProcess compares that answer with the
 * package name. Device ids come from QyIdUtils, OaidHelper and PrivacyApi, except the install UUID
 * kept in the default preferences. prepareProvider and notifyDataChange reach QyContextProvider by
 * its authority and per-key URIs.
 */
package org.velreren.context;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.device.QyIdUtils;
import org.velreren.context.provider.QyContextProvider;

import com.velreren.baselib.privacy.PrivacyApi;

import org.velreren.video.util.oaid.OaidHelper;

/**
 * The app-wide context: the application context, the current process, the app's own keys and
 * version, and the device ids that requests and pingbacks carry.
 */
public class QyContext {

    /** The platform id the app gives its pingbacks and requests. */
    private static final String PLATFORM_ID = "2_22_121";
    /** The app's own key, the name its pingback tracker is created under. */
    private static final String APP_KEY = "qiyu_vr";

    private static volatile Context sAppContext;
    private static volatile String sProcessName;

    /**
     * Binds the application context; MainApplication calls it before any SDK starts.
     */
    public static void init(Context context) {
        if (context != null) {
            // Prefers the application context, so the static field holds no Activity; it falls
            // back to the given context when getApplicationContext returns null.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getProcessName(Context context) {
        // Only a non-empty name is reused, so an empty result is looked up again on the next call.
        if (!TextUtils.isEmpty(sProcessName)) {
            return sProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        // A null or empty name is stored too, and the check above treats it as not cached.
        sProcessName = name;
        return name;
    }

    public static boolean isMainProcess(Context context) {
        Context ctx = context != null ? context : sAppContext;
        // With no context at all the answer is false, so isSubProcess then reports true.
        return ctx != null && TextUtils.equals(getProcessName(ctx), ctx.getPackageName());
    }

    public static boolean isSubProcess(Context context) {
        return !isMainProcess(context);
    }

    public static String getClientVersion(Context context) {
        Context ctx = context != null ? context : sAppContext;
        if (ctx == null) {
            return "";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName may be null; callers get an empty string for that case and on failure.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return "";
        }
    }

    /** The gray-release version; this app ships none. */
    public static String getAppGv() {
        return "";
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getProductKey(Context context) {
        return APP_KEY;
    }

    public static String getPlatformId() {
        return PLATFORM_ID;
    }

    public static String getAppId() {
        // Empty until init has run.
        return sAppContext == null ? "" : sAppContext.getPackageName();
    }

    /**
     * A random id made once per install and kept in the default preferences.
     */
    public static synchronized String getDeviceUuid(Context context) {
        // The method is synchronized so that two first callers cannot each store a different id.
        Context ctx = context != null ? context : sAppContext;
        String uuid = SpUtils.getString(ctx, "device_uuid", "");
        // Both an empty read and a null context reach this check, but only a context lets a new id
        // be made and stored; with no context the empty default is returned.
        if (TextUtils.isEmpty(uuid) && ctx != null) {
            // Removing the dashes leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            SpUtils.putString(ctx, "device_uuid", uuid);
        }
        return uuid;
    }

    public static String getQiyiId(Context context) {
        return QyIdUtils.getQiyiId(context != null ? context : sAppContext);
    }

    public static String getYYId(Context context) {
        return getQiyiId(context);
    }

    public static String getOaid(Context context) {
        return OaidHelper.getOaid(context != null ? context : sAppContext);
    }

    public static String getImei(Context context) {
        return PrivacyApi.getImei(context != null ? context : sAppContext);
    }

    public static String getMacAddress(Context context) {
        return PrivacyApi.getWifiMac(context != null ? context : sAppContext);
    }

    /**
     * Makes sure the main process's provider is up before another process queries it.
     */
    public static void prepareProvider(Context context) {
        if (context == null) {
            return;
        }
        // Acquiring a client makes the system bring up the provider's process if it is not
        // running; the client is closed at once because only that startup matters.
        android.content.ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(QyContextProvider.getAuthority(context));
        if (client != null) {
            client.close();
        }
    }

    /**
     * Tells the other processes that the value under the key changed.
     */
    public static void notifyDataChange(Context context, String key) {
        if (context != null) {
            // Observers registered for buildUri(key) are told; a null observer means no observer
            // is skipped.
            context.getContentResolver().notifyChange(QyContextProvider.buildUri(context, key), null);
        }
    }
}
