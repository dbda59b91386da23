/*
 * Handles connectivity and foreground broadcasts by reading the current NetworkType and sending it
 * as a message to a Handler on the main looper. That handler passes the type to updateNetworkType,
 * which notifies registered listeners only when the type differs from the last one recorded. After
 * each update, while listenerKeys is non-empty, a one-minute polling message re-reads the type, so
 * changes that no broadcast reports still reach listeners. Connectivity broadcasts also refresh
 * the cached primary and secondary states and, in the main process, may trigger a privacy
 * prefetch.
 */
package com.velreren.baselib.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velreren.baselib.utils.process.ProcessUtils;
import com.velreren.baselib.privacy.PrivacyApi;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import org.velreren.basecore.utils.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听网络变化广播及回到前台的广播，更新当前网络类型并通知监听器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * An update message carries the already-read NetworkType in obj, while a polling message
     * carries nothing and reads the type itself.
     */
    private static final int MSG_WHAT_UPDATE_NET_WORK_TYPE = 0;
    private static final int MSG_WHAT_POLLING = 1;

    /**
     * 60 * 1000 ms, so one minute between polls.
     */
    private static final long POLL_INTERVAL = 60 * 1000;
    // 监听器集合
    private Map<String, ConnectionListener> listeners = new ConcurrentHashMap<String, ConnectionListener>();

    /**
     * hasListeners checks this set rather than the map, so polling is rescheduled only while the
     * set has entries.
     */
    private CopyOnWriteArraySet<String> listenerKeys = new CopyOnWriteArraySet<String>();

    /**
     * Stays null until the first update arrives, then holds the last type seen, which is used to
     * suppress repeat notifications.
     */
    private NetworkType currentNetworkType;

    /**
     * Per-instance flag that makes updateNetworkTypeOnChange skip only the first connectivity
     * broadcast this receiver handles.
     */
    private boolean firstTriggerDone = false;

    private Context appContext;

    private boolean hasListeners() {
        return listenerKeys.size() > 0;
    }

    /**
     * Clearing any queued poll before scheduling a new one keeps at most one poll pending.
     */
    private void cancelDelayedUpdate(final Handler handler) {
        handler.removeMessages(MSG_WHAT_POLLING);
    }

    /**
     * 是否不需要在当前线程中继续执行后续内容（监听器为空，或已转到主线程执行）
     */
    private boolean postIfNotMainThread(final NetworkType networkType, final ConnectionListener listener) {
        if (null == listener) {
            return true;
        }
        // The posted runnable re-enters notifyConnectionListener on the main thread, where this
        // check then returns false and dispatch proceeds.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 确保监听器的回调都运行在主线程
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyConnectionListener(networkType, listener);
                }
            });
            return true;
        }
        return false;
    }

    private void dispatchTypeCallbacks(NetworkType networkType, NetworkCallbackAdapter listener) {
        if (postIfNotMainThread(networkType, listener)) {
            return;
        }

        // Example orders: MOBILE_4G gives onConnectionChanged(true), onNetworkTypeChanged,
        // onMobileNetwork, onMobile4G, onConnectedNetwork, onNonWifiNetwork; OFF gives
        // onConnectionChanged(false), onNetworkTypeChanged, onNetworkOff.
        NetworkType off = NetworkType.OFF;
        listener.onConnectionChanged(off != networkType);
        listener.onNetworkTypeChanged(networkType);

        NetworkType wifi = NetworkType.WIFI;
        if (wifi == networkType) {
            listener.onWifi(networkType);
        }

        if (off == networkType) {
            listener.onNetworkOff(networkType);
        }

        NetworkType mobile2G = NetworkType.MOBILE_2G;
        if (mobile2G == networkType
                || NetworkType.MOBILE_3G == networkType
                || NetworkType.MOBILE_4G == networkType
                || NetworkType.MOBILE_5G == networkType) {
            listener.onMobileNetwork(networkType);
        }
        if (mobile2G == networkType) {
            listener.onMobile2G(networkType);
        }

        if (NetworkType.MOBILE_3G == networkType) {
            listener.onMobile3G(networkType);
        }

        if (NetworkType.MOBILE_4G == networkType) {
            listener.onMobile4G(networkType);
        }

        if (NetworkType.MOBILE_5G == networkType) {
            listener.onMobile5G(networkType);
        }

        // OTHER reports connected=true to onConnectionChanged but is excluded here, so it only
        // reaches onNonWifiNetwork among the category hooks.
        if (off != networkType
                && NetworkType.OTHER != networkType) {
            listener.onConnectedNetwork(networkType);
        }

        if (off != networkType
                && wifi != networkType) {
            listener.onNonWifiNetwork(networkType);
        }
    }

    /**
     * 通知网络变更事件监听方法
     *
     * @param listener 网络连接监听器
     */
    private void notifyConnectionListener(NetworkType networkType, ConnectionListener listener) {
        if (postIfNotMainThread(networkType, listener)) {
            return;
        }
        if (listener instanceof NetworkCallbackAdapter) {
            dispatchTypeCallbacks(networkType, (NetworkCallbackAdapter) listener);
        } else {
            // Plain listeners receive only the boolean, and every type except OFF counts as on.
            listener.onConnectionChanged(NetworkType.OFF != networkType);
        }
    }

    private void updateNetworkType(NetworkType networkType) {
        // For example, if the first message carries WIFI, that type is recorded silently, and a
        // later MOBILE_4G then notifies listeners.
        if (null == currentNetworkType) {
            // 首次只记录当前网络类型，不通知监听器
            currentNetworkType = networkType;
            return;
        }
        // Enum compareTo returns 0 only for the same constant, so repeated broadcasts and polls
        // with an unchanged type notify no one.
        if (currentNetworkType.compareTo(networkType) == 0) {
            return;
        }
        // The new type is recorded before notifying, so a listener that triggers another update
        // with the same type does not cause a second notification.
        currentNetworkType = networkType;

        // 通知所有监听器
        for (Map.Entry<String, ConnectionListener> entry : listeners.entrySet()) {
            if (null != entry.getValue()) {
                notifyConnectionListener(networkType, entry.getValue());
            }
        }
    }

    private void scheduleDelayedUpdate(final Handler handler) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_POLLING;
        handler.sendMessageDelayed(msg, POLL_INTERVAL);
    }

    @SuppressLint("MissingPermission")
    private void updateNetworkTypeOnChange(Context context, Intent intent) {
        // 首次收到网络变化广播时跳过
        if (!firstTriggerDone) {
            firstTriggerDone = true;
            DebugLog.d("NetworkChangeReceiver", "first time trig connectivity broadcast,skip update network type");
            return;
        }
        // 只主进程去触发prefetch，其他的子进程都不用管
        if (!ProcessUtils.isMainProcess()) {
            DebugLog.d("NetworkChangeReceiver", "not main process,skip update network type:" + android.os.Process.myPid());
            return;
        }
        Bundle bundle = intent.getExtras();

        NetworkInfo netInfo = null;
        if (bundle != null) {
            // The NetworkInfo comes from the broadcast's "networkInfo" extra; if the bundle or
            // that extra is missing, no prefetch happens.
            netInfo = (NetworkInfo) bundle.get("networkInfo");
        }

        if (netInfo == null) {
            DebugLog.d("NetworkChangeReceiver", "net info is null,skip update network type");
            return;
        }
        NetworkInfo.State state = netInfo.getState();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isConnected = state == NetworkInfo.State.CONNECTED;
        boolean isTypeMismatch = activeNetInfo != null && activeNetInfo.getType() != netInfo.getType();
        DebugLog.log("NetworkChangeReceiver", "isConnected:" + isConnected);
        DebugLog.log("NetworkChangeReceiver", "isTypeMismatch:" + isTypeMismatch);
        DebugLog.logKeyValue("NetworkChangeReceiver", "activeNetInfo.getType:", activeNetInfo == null ? "unknown" : activeNetInfo.getType());
        DebugLog.logKeyValue("NetworkChangeReceiver", "netInfo.getType:", netInfo.getType());

        // Skips when the broadcast reports a connected network whose type differs from the active
        // one, for example mobile connected while wifi is active. A disconnected state, a matching
        // type or a null active network all continue to the prefetch.
        if (isConnected && isTypeMismatch) {
            DebugLog.d("NetworkChangeReceiver", "condition not satisfied,skip update network type");
            return;
        }

        DebugLog.log("NetworkChangeReceiver", "update network type realtime");

        PrivacyApi.prefetch(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // A null or empty action becomes "", so neither action comparison matches and the
        // broadcast is ignored.
        String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
        appContext = context.getApplicationContext();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "org.velreren.video.action.ENTER_FOREGROUND".equals(action)) {
            // Dropping any queued update means only the most recently read type is delivered when
            // several broadcasts arrive close together.
            handler.removeMessages(MSG_WHAT_UPDATE_NET_WORK_TYPE);

            NetworkType networkType = NetworkHelper.getNetworkType(context);

            if (DebugLog.isDebug()) {
                DebugLog.i("NetworkChangeReceiver", "onReceive: ", action, " ", networkType);
            }
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_UPDATE_NET_WORK_TYPE;
            msg.obj = networkType;
            // The handler runs on the main looper, so the listener notification happens there,
            // separate from this receive call.
            handler.sendMessage(msg);
            // The cached states are refreshed for both the connectivity and the foreground action.
            NetworkHelper.cachePrimaryState(NetworkHelper.fetchPrimaryState(context));
            NetworkHelper.cacheSecondaryState(NetworkHelper.fetchSecondaryState(context));

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                try {
                    updateNetworkTypeOnChange(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both message kinds end by rescheduling a poll while listenerKeys is non-empty, so polling
     * repeats indefinitely. Once the set is empty, no new poll is queued and the chain stops.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATE_NET_WORK_TYPE: {
                    NetworkType networkType = (NetworkType) msg.obj;
                    if (null != networkType) {
                        updateNetworkType(networkType);
                    }
                    if (hasListeners()) {
                        cancelDelayedUpdate(this);
                        scheduleDelayedUpdate(this);
                    }
                }
                break;

                case MSG_WHAT_POLLING: {
                    // Polls are first queued from an update message, which onReceive sends only
                    // after it sets appContext.
                    NetworkType networkType = NetworkHelper.getNetworkType(appContext);
                    if (null != networkType) {
                        updateNetworkType(networkType);
                    }
                    if (hasListeners()) {
                        cancelDelayedUpdate(this);
                        scheduleDelayedUpdate(this);
                    }
                }
                break;
            }
        }
    };

}
