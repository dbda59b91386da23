/*
 * Derives a string that names the current network, used as the namespace for DNS cache entries.
 * Wi-Fi keys combine the SSID and BSSID, mobile keys use the SIM operator, and any other or
 * unreadable network gives null. getCurrentKey returns the stored key: it refreshes synchronously
 * when the key is old and asks a background handler thread to refresh it when the key is only
 * ageing. updateCurrentKey writes the key and its time together.
 */
package org.velreren.net.dns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.net.HttpManager;
import org.velreren.net.Logger;
import org.velreren.net.util.NetworkUtils;

/**
 * 根据当前网络更新 Dns 解析标识
 */
public class NetworkKeyManager {
    /**
     * getCurrentKey reads both without locking. keyUpdateTime 0 makes the first call refresh
     * synchronously once elapsedRealtime exceeds ten minutes.
     */
    private volatile String currentKey = null;
    private volatile long keyUpdateTime = 0;
    private HandlerThread handlerThread;
    private Handler handler;
    private Context context;

    public NetworkKeyManager(Context ctx) {
        context = ctx;
        handlerThread = new HandlerThread("NetworkKeyManager");
        handlerThread.start();
        // Messages with what 1 carry an elapsedRealtime value and refresh the key on the handler
        // thread.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    long currentTime = (Long) msg.obj;
                    refreshKey(currentTime);
                }
            }
        };
    }

    private String getKeyForNetwork(Context ctx, NetworkUtils.NetworkType networkType) {
        if (networkType == NetworkUtils.NetworkType.WIFI) {
            return getWifiNetworkKey(ctx);
        } else if (networkType == NetworkUtils.NetworkType.MOBILE_4G ||
                networkType == NetworkUtils.NetworkType.MOBILE_3G ||
                networkType == NetworkUtils.NetworkType.MOBILE_5G) {
            return getMobileNetworkKey(ctx);
        }
        return null;
    }

    private String getMobileNetworkKey(Context ctx) {
        if (ctx != null) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    return "[MOBILE_NETWORK]_" + operator;
                }
            }
        }
        return null;
    }

    private String getWifiNetworkKey(Context context) {
        if (context != null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = null;
                try {
                    info = wm.getConnectionInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    String wifiName = info.getSSID();
                    String wifiMac = info.getBSSID();
                    // A missing BSSID yields no key. A null SSID becomes empty, which gives a key
                    // of an underscore followed by the BSSID.
                    if (TextUtils.isEmpty(wifiMac)) {
                        return null;
                    }
                    if (wifiName == null) {
                        wifiName = "";
                    }
                    return wifiName + "_" + wifiMac;
                }
            }
        }
        return null;
    }

    public String getCurrentKey() {
        long current = SystemClock.elapsedRealtime();
        // 超过 10 分钟强制更新
        if (current - keyUpdateTime > 10 * 60 * 1000) {
            // Example: for a key written at 0, a read at 700000 ms differs by more than 600000, so
            // the caller waits for the refresh; a read at 40000 ms gets the old key while the
            // handler updates it.
            refreshKey(current);
        } else if (current - keyUpdateTime > 30 * 1000) {
            // 超过 30 秒异步更新
            requestKeyUpdate(current);
        }
        Logger.log("getCurrentKey costs %s", SystemClock.elapsedRealtime() - current);
        return currentKey;
    }

    public void requestKeyUpdate(long current) {
        // Until the handler runs, keyUpdateTime stays unchanged, so each getCurrentKey call in
        // between posts another message.
        handler.sendMessage(Message.obtain(handler, 1, current));
    }

    public void refreshKey(long current) {
        updateCurrentKey(current, NetworkUtils.getNetworkType(context));
    }

    /**
     * Uses HttpManager's context rather than the stored one, and writes the key and its time
     * together under the lock.
     */
    public void updateCurrentKey(long current, NetworkUtils.NetworkType networkType) {
        String key = getKeyForNetwork(HttpManager.getInstance().getContext(), networkType);
        synchronized (this) {
            currentKey = key;
            keyUpdateTime = current;
        }
        Logger.log("updateCurrentKey costs %s", SystemClock.elapsedRealtime() - current);
    }
}
