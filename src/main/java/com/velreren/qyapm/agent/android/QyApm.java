/*
 * Keeps the agent's process-wide state in static fields: feature switches, sampling limits and
 * rates, and the app, device and session strings attached to reports. The static initializer sets
 * defaults, and start() runs once to capture the application context, package, version, label,
 * device model, brand, OS release and a random session id. It also registers NetworkReceiver and
 * turns the web, network and crash-monitor switches on. Other classes read everything through the
 * static getters, while NetworkReceiver rewrites networkType whenever a connectivity broadcast
 * arrives.
 */
package com.velreren.qyapm.agent.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class QyApm {

    /**
     * Set at the very end of start(); a true value makes every later start() call return at once.
     */
    private static boolean started;
    /**
     * Null until start() succeeds, so getContext() returns null before then.
     */
    private static Context context;
    private static String protocol;
    private static boolean foreground;
    private static boolean enabled;
    private static boolean crashEnabled;
    private static int cpuSampleLimit;
    private static int memSampleLimit;
    private static boolean fpsEnabled;
    private static boolean traceEnabled;
    private static boolean startupEnabled;
    private static boolean webEnabled;
    private static boolean netEnabled;
    private static boolean logEnabled;
    private static boolean crashMonitor;

    /**
     * Copy-on-write lists let readers iterate while another thread adds an entry, without a
     * ConcurrentModificationException.
     */
    private static List<String> ignoredUrls;
    private static long sessionTimeoutMs;
    private static  List<Pattern> urlPatterns;
    private static HashSet<String> ignoredUrlSet;
    private static long backgroundTimeoutMs;

    private static int uploadBatchSize;
    private static boolean anrEnabled;
    private static boolean collectStackTrace;
    private static int netSampleRate;
    private static int timeoutMs;
    private static int fpsSampleRate;
    private static int fpsSampleLimit;
    private static boolean memoryEnabled;
    private static int tracePrecision;
    private static int traceTimeoutMs;
    private static int memSampleRate;
    private static int netSampleLimit;
    private static boolean handleErrorEnabled;
    private static int launchCount;
    private static int pageSampleRate;
    private static int minApi;
    private static int maxApi;
    private static float sampleThreshold;
    private static boolean debugMode;
    private static int maxRetryCount;
    private static int pageSampleLimit;
    private static boolean uploadOnWifi;
    private static boolean blockEnabled;
    private static boolean threadEnabled;

    private static String appName;
    private static String sdkVersion;
    private static String userId;
    private static String appVersion;
    private static String channelId;
    private static String deviceModel;
    private static String osVersion;
    private static String imei;
    private static String brand;
    private static String packageName;
    private static String ipAddress;
    /**
     * Numeric code kept as text and written by NetworkReceiver: 0 means not connected, 1 Wi-Fi,
     * cellular radio types have their own codes, -1 an unlisted radio type and -999 a failed
     * query.
     */
    private static String networkType;
    private static String carrier;
    private static String traceId;
    private static String sessionId;

    private static boolean limited;

    static {
        // These defaults stay in force after start(), which replaces only the app and device
        // strings, the session id and three switches.
        protocol = "http";
        enabled = true;
        cpuSampleLimit = 100;
        memSampleLimit = 100;
        startupEnabled = true;
        ignoredUrls = new CopyOnWriteArrayList<String>();
        // 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
        sessionTimeoutMs = 30 * 60 * 1000L;
        urlPatterns = new CopyOnWriteArrayList<Pattern>();
        ignoredUrlSet = new HashSet<String>();
        // 10 minutes: 10 * 60 * 1000 = 600,000 ms.
        backgroundTimeoutMs = 10 * 60 * 1000L;
        uploadBatchSize = 1;
        anrEnabled = false;
        collectStackTrace = false;
        netSampleRate = 1;
        timeoutMs = 10000;
        fpsSampleRate = 1;
        fpsSampleLimit = 100;
        memoryEnabled = false;
        tracePrecision = 1;
        traceTimeoutMs = 10000;
        memSampleRate = 1;
        netSampleLimit = 100;
        handleErrorEnabled = false;
        launchCount = 0;
        pageSampleRate = 100;
        minApi = 26;
        maxApi = 28;
        sampleThreshold = 0.9f;
        debugMode = false;
        maxRetryCount = 1;
        pageSampleLimit = 100;
        uploadOnWifi = false;
        blockEnabled = false;
        threadEnabled = false;
        appName = "";
        sdkVersion = "";
        userId = "";
        appVersion = "";
        channelId = "";
        deviceModel = "";
        osVersion = "";
        imei = "";
        brand = "";
        packageName = "";
        ipAddress = "";
        // networkType starts at 0, the code NetworkReceiver uses for no connection, so reports
        // sent before the first broadcast read as disconnected.
        networkType = "0";
        carrier = "0";
        traceId = "";
        sessionId = "";
        limited = false;
    }

    /**
     * Starts the agent where the app starts its SDKs: keeps the application context, reads the app
     * and device fields that every report carries, listens for network changes and switches the
     * business-trace reports (traces and their summaries) on. Later calls do nothing.
     */
    public static synchronized void start(Context appContext) {
        // The synchronized method plus the started flag make a repeated or concurrent call return
        // immediately; a null context returns without setting started, so a later call can still
        // succeed.
        if (started || appContext == null) {
            return;
        }
        // Prefers the application context, which lives as long as the process, so the static
        // reference does not keep an Activity alive.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // A null versionName is stored as an empty string rather than null. If getPackageInfo
            // throws, appVersion keeps its empty default and appName falls back to the package
            // name.
            appVersion = info.versionName == null ? "" : info.versionName;
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            appName = packageName;
        }
        // Build fields can be null on some devices, so each is replaced by an empty string.
        deviceModel = Build.MODEL == null ? "" : Build.MODEL;
        brand = Build.BRAND == null ? "" : Build.BRAND;
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        // The session id is assigned here and in the static initializer, so it holds a single
        // random UUID for as long as the process runs.
        sessionId = UUID.randomUUID().toString();
        try {
            context.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (RuntimeException e) {
            // no network updates: networkType stays "0"
        }
        // Only these three switches change here; traceEnabled, fpsEnabled, crashEnabled and
        // logEnabled keep their false defaults.
        webEnabled = true;
        netEnabled = true;
        crashMonitor = true;
        // Set only after every field above has been assigned.
        started = true;
    }

    public static boolean isNetEnabled() {
        return netEnabled;
    }

    public static boolean isWebEnabled() {
        return webEnabled;
    }

    public static boolean isCrashMonitor() {
        return crashMonitor;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isStackTraceEnabled() {
        return collectStackTrace;
    }

    public static boolean isStartupEnabled() {
        return startupEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static boolean isFpsEnabled() {
        return fpsEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isCrashEnabled() {
        return crashEnabled;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getImei() {
        return imei;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static int getMaxRetry() {
        return maxRetryCount;
    }

    public static int getPageLimit() {
        return pageSampleLimit;
    }

    /**
     * Returns null until start() has succeeded.
     */
    public static Context getContext() {
        return context;
    }

    public static String getCarrier() {
        return carrier;
    }

    public static int getFpsSampleRate() {
        return fpsSampleRate;
    }

    public static int getFpsSampleLimit() {
        return fpsSampleLimit;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getNetworkType() {
        return networkType;
    }

    /**
     * Returns the live shared list, not a copy, so a caller that adds a pattern changes what every
     * other reader sees.
     */
    public static List<Pattern> getUrlPatterns() {
        return urlPatterns;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getProtocol() {
        return protocol;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public synchronized static String getTraceId() {
        return traceId;
    }

    /**
     * Synchronized on the class like start(), so a thread that reads the id after start() returns
     * sees the value start() wrote.
     */
    public synchronized static String getSessionId() {
        return sessionId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static int getCpuSampleLimit() {
        return cpuSampleLimit;
    }

    public static int getMemSampleLimit() {
        return memSampleLimit;
    }

    public static String getBrand() {
        return brand;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Recomputes the networkType code on each connectivity broadcast it receives.
     */
    public static class NetworkReceiver extends BroadcastReceiver {

        public NetworkReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the broadcast to the Sensors Data auto-track helper before doing its own
            // handling.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // No active network and a network that is not connected both map to 0. Connected
                // types other than Wi-Fi and mobile, such as Ethernet, match no branch and leave
                // the previous code in place.
                if(activeNetInfo == null || !activeNetInfo.isConnected()) {
                    QyApm.networkType = "0";
                } else if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    QyApm.networkType = "1";
                } else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For cellular connections the radio technology picks the code; for example,
                    // LTE sets 14 and GPRS sets 2.
                    TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    switch(telMan.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            QyApm.networkType = "11";
                            return;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            QyApm.networkType = "8";
                            return;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            QyApm.networkType = "3";
                            return;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            QyApm.networkType = "15";
                            return;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            QyApm.networkType = "9";
                            return;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            QyApm.networkType = "10";
                            return;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            QyApm.networkType = "13";
                            return;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            QyApm.networkType = "2";
                            return;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            QyApm.networkType = "5";
                            return;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            QyApm.networkType = "7";
                            return;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            QyApm.networkType = "12";
                            return;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            QyApm.networkType = "6";
                            return;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            QyApm.networkType = "16";
                            return;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            QyApm.networkType = "14";
                            return;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            QyApm.networkType = "4";
                            return;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            QyApm.networkType = "17";
                            return;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            QyApm.networkType = "19";
                            return;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            QyApm.networkType = "18";
                            return;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            QyApm.networkType = "20";
                            return;
                        // Any radio type not listed above, including an unknown one, gives -1.
                        default:
                            QyApm.networkType = "-1";
                    }
                }
            } catch(Exception e) {
                // Any exception, for example a SecurityException from the telephony query, records
                // -999 instead of failing the broadcast.
                QyApm.networkType = "-999";
            }
        }
    }
}
