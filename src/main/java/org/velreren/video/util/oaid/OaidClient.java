/*
 * Gathers OAID, VAID and AAID from three sources and keeps the merged result in oaidInfo. The
 * sources are the MDID SDK via MdidListener, a vendor service bound only when
 * DeviceUtils.isHuawei() is true, and the app's own OaidService reached over IOpenIdService.
 * start() runs requestOaid, which loads the persisted copy and starts the SDK and vendor requests.
 * Their results go through saveOaidInfo, which persists them and notifies the OaidCallback.
 * getOaidInfo instead binds OaidService and reads the IDs over IPC, merging them both into
 * oaidInfo and into the caller's origin object.
 */
package org.velreren.video.util.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.velreren.basecore.utils.DebugLog;
import lib.base.common.store.prefs.OaidPreferences;
import lib.base.common.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.basecore.stats.StatsReporter;

import vendor.huawei.opendevice.aidl.HuaweiOpenIdService;

public class OaidClient {
    /**
     * saveOaidInfo treats an OAID found in this list the same as an empty one.
     */
    private static final List<String> INVALID_OAIDS = new ArrayList<>();

    static {
        INVALID_OAIDS.add("00000000-0000-0000-0000-000000000000");
        INVALID_OAIDS.add("00000000000000000000000000000000");
    }

    private Context context;

    private OaidCallback callback;
    /**
     * This is the single merged result, written by the SDK callback, the timer thread, the vendor
     * connection and the OaidService callbacks.
     */
    private volatile OaidInfo oaidInfo = null;
    /**
     * Once requestOaid has set this and an OAID is known, later requestOaid calls return without
     * contacting any source.
     */
    private volatile boolean fetching = false;
    private boolean enabled = false;

    private OaidServiceConnection serviceConnection = null;
    /**
     * This is true from bindRemoteService until onServiceConnected or onServiceDisconnected, so
     * getOaidInfo does not start a second bind while one is pending.
     */
    private volatile boolean binding = false;

    private final Object lock = new Object();
    /**
     * This is set by saveOaidInfo and by the OaidService verify callback. Once it is true,
     * getOaidInfo returns oaidInfo without any IPC.
     */
    private boolean hasResult = false;
    /**
     * This posts the delayed unbindSelf on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public OaidClient(Context context) {
        Context appContext = context.getApplicationContext();
        // Keeping the application context matters because OaidHelper holds this client in a static
        // field, so an Activity context would stay referenced.
        this.context = appContext != null ? appContext : context;
    }

    private void bindRemoteService(Context ctx, OaidInfo origin) {
        // This is set before binding so that concurrent getOaidInfo callers see a bind in
        // progress.
        binding = true;

        Context context = ctx.getApplicationContext();
        serviceConnection = new OaidServiceConnection(context, origin);
        Intent i = new Intent(ctx, OaidService.class);
        i.setPackage(ctx.getPackageName());
        // BIND_AUTO_CREATE starts OaidService if needed. onServiceConnected runs later on the main
        // thread, so the isConnected value logged below is normally false.
        boolean result = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        if (DebugLog.isDebug()) {
            DebugLog.i("QyContext_DeviceId", "bindRemoteService, result=", result,
                    " isConnected=", isServiceConnected(), " origin=", origin, " package=", ctx.getPackageName());
        }
    }

    /**
     * Returns null for empty text, malformed JSON, or JSON holding none of the three IDs; for
     * example, {"sdkInitResult":1} parses but yields null.
     */
    protected static OaidInfo parseOaidInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                OaidInfo info = new OaidInfo(json);
                //从缓存里面读到的数据也需要检查数据有效性
                if (info.hasAnyId()) {
                    return info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initMdidSdk(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The listener callback and the timer share this one object. Whichever saves later
        // therefore carries the SDK's IDs if they have arrived by then.
        final OaidInfo info = new OaidInfo();
        MdidListener listener = new MdidListener(new MdidListener.SupplierCallback() {
            @Override
            public void onIdsAvailable(boolean supported, String oaid, String vaid, String aaid) {
                info.supported = supported;
                info.oaid = oaid;
                info.vaid = vaid;
                info.aaid = aaid;
                info.timeStamp = System.currentTimeMillis();
                info.sdkSign = OaidInfo.getSdkSign(OaidClient.this.context);
                saveOaidInfo(OaidClient.this.context, info);
            }
        });
        // The status is kept so the persisted record holds it, but merge copies it only when it is
        // positive.
        info.sdkInitResult = listener.initMdidSdk(context);
        info.timeStamp = System.currentTimeMillis();
        info.sdkSign = OaidInfo.getSdkSign(this.context);
        // The delayed save guarantees a record and sets hasResult even if the SDK never calls
        // back. java.util.Timer runs it on its own background thread.
        Timer timer = new Timer();
        //一分钟后再次保存信息
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveOaidInfo(context, info);
            }
        }, 60000);
    }

    /**
     * Returns null when OaidService is not connected. Otherwise it reads the three IDs
     * synchronously over IPC, merges them into oaidInfo and returns the fresh values. hasResult is
     * left untouched, and RemoteException reaches the caller.
     */
    private OaidInfo fetchFromService(Context context) throws Exception {
        if (!isServiceConnected()) {
            return null;
        }

        IOpenIdService service = serviceConnection.getService();
        OaidInfo newInfo = new OaidInfo();
        newInfo.oaid = service.getOaid();
        newInfo.vaid = service.getVaid();
        newInfo.aaid = service.getAaid();
        newInfo.sdkSign = OaidInfo.getSdkSign(context);

        if (this.oaidInfo == null) {
            this.oaidInfo = new OaidInfo();
        }
        this.oaidInfo.merge(newInfo);

        return newInfo;
    }

    /**
     * Reads the OAID once on connect, stores it through saveOaidInfo and unbinds straight away.
     * Any failure is printed and is still followed by the unbind.
     */
    private ServiceConnection huaweiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                HuaweiOpenIdService oaidService = HuaweiOpenIdService.Stub.asInterface(service);
                String oaid = oaidService.getOaid();
                oaidService.isTrackLimited();
                OaidInfo info = new OaidInfo();
                info.oaid = oaid;
                info.timeStamp = System.currentTimeMillis();
                info.sdkSign = OaidInfo.getSdkSign(context);
                saveOaidInfo(context, info);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            unbind();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        private void unbind() {
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The bind is skipped unless DeviceUtils.isHuawei() is true. A bind exception is printed and
     * ignored.
     */
    private void bindHuaweiService() {
        if (!DeviceUtils.isHuawei()) {
            return;
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        try {
            context.bindService(intent, huaweiConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the persisted copy first, so the early return below can rely on an OAID that was
     * fetched earlier.
     */
    private void requestOaid() {
        if (oaidInfo == null) {
            oaidInfo = loadCachedOaidInfo(context);
        }
        // Without a known OAID, a repeated call sends the requests to the sources again.
        if (fetching && oaidInfo != null && !TextUtils.isEmpty(oaidInfo.oaid)) {
            return;
        }

        fetching = true;

        // shouldRequestSdk depends on enabled, which start() assigns just before calling this
        // method.
        if (shouldRequestSdk()) {
            try {
                // Throwable is caught so that an SDK failure does not skip the vendor bind below.
                initMdidSdk(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        bindHuaweiService();
    }

    /**
     * binderDied and onServiceDisconnected clear the service, which makes this return false again.
     */
    private synchronized boolean isServiceConnected() {
        return serviceConnection != null && serviceConnection.getService() != null;
    }

    protected static OaidInfo loadCachedOaidInfo(Context context) {
        return parseOaidInfo(OaidPreferences.getOaidInfo(context));
    }

    /**
     * Validates the OAID, merges into oaidInfo, persists the JSON, sets hasResult and notifies the
     * callback. For example, if oaidInfo holds "X" and a placeholder arrives, "oaidClose" is
     * reported and info.oaid becomes "X" before the merge.
     */
    private synchronized void saveOaidInfo(Context context, OaidInfo info) {
        // The report fires for a placeholder OAID, or for an empty OAID when a valid one is
        // already known.
        if ((!TextUtils.isEmpty(info.oaid) && INVALID_OAIDS.contains(info.oaid))
                || (TextUtils.isEmpty(info.oaid) && oaidInfo != null && !TextUtils.isEmpty(oaidInfo.oaid))) {
            StatsReporter.report("oaidClose", new HashMap<>());
        }
        //若信息无效，保留之前的有效信息
        if ((!TextUtils.isEmpty(info.oaid) && INVALID_OAIDS.contains(info.oaid))
                || TextUtils.isEmpty(info.oaid)) {
            if (oaidInfo != null && !TextUtils.isEmpty(oaidInfo.oaid)) {
                info.oaid = oaidInfo.oaid;
            } else {
                // The empty string works because merge skips empty strings, so oaidInfo.oaid stays
                // unchanged.
                info.oaid = "";
            }
        }
        if (oaidInfo == null) {
            oaidInfo = new OaidInfo();
        }
        oaidInfo.merge(info);
        // loadCachedOaidInfo reads this JSON back through parseOaidInfo.
        OaidPreferences.setOaidInfo(context, oaidInfo.toString());
        hasResult = true;
        if (callback != null) {
            // The callback runs on whatever thread delivered the result: the SDK's, the timer's or
            // the main thread.
            callback.onOaidResult(oaidInfo);
        }
        if (DebugLog.isDebug()) {
            DebugLog.i("QyContext_DeviceId", "saveOaidInfo#mOaidInfo:", oaidInfo.toString(), " mOaidCallback=", callback);
        }
    }

    /**
     * Returns the cached object after any result. Otherwise it reads from a connected service, or
     * binds first. The bind is asynchronous, so the first call usually returns null from
     * fetchOaidDirect, and the IDs reach origin later through OaidServiceConnection.
     */
    OaidInfo getOaidInfo(Context context, OaidInfo origin) throws Exception {
        if (hasResult && oaidInfo != null) {
            return oaidInfo;
        }
        if (isServiceConnected()) {
            return fetchFromService(context);
        }
        // The lock makes the check-and-bind atomic. A second caller that arrives during the bind
        // gets the fetch result, which is null until the connection completes.
        synchronized (lock) {
            if (binding) {
                return fetchFromService(context);
            }
            bindRemoteService(context, origin);
        }
        return fetchFromService(context);
    }

    public OaidInfo getCachedOaidInfo() {
        return oaidInfo;
    }

    boolean isReady() {
        return hasResult && oaidInfo != null;
    }

    public boolean start() {
        // This is a snapshot of OaidHelper.disabled; before start() runs, shouldRequestSdk returns
        // false.
        enabled = !OaidHelper.disabled;
        requestOaid();
        return enabled;
    }

    public boolean shouldRequestSdk() {
        return enabled && !OaidHelper.disabled;
    }

    public void setCallback(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * Connection to OaidService that holds the caller's origin object and updates it in place: it
     * updates origin once from the IDs read on connect and again when the service's verify
     * callback fires. After that callback it unregisters and unbinds itself after a delay.
     */
    private final class OaidServiceConnection implements ServiceConnection {
        IOpenIdService service = null;

        /**
         * Clears the service when the remote process dies. getOaidInfo then sees no connection
         * with binding false and binds again with a new connection.
         */
        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                if (service != null) {
                    service.asBinder().unlinkToDeath(this, 0);
                }
                service = null;
            }
        };

        Context context;
        /**
         * This is the origin passed to getOaidInfo (OaidHelper's cachedInfo), so merges here are
         * visible to that caller.
         */
        OaidInfo info;
        private boolean unbound = false;

        /**
         * Runs when OaidService reports a result. It merges that result into the client's state,
         * sets hasResult and copies the merged state into origin before tearing down the
         * connection.
         */
        private VerifyCallback callbackStub = new VerifyCallback.Stub() {
            @Override
            public void onResult(OaidInfo info) throws RemoteException {
                if (oaidInfo == null) {
                    oaidInfo = new OaidInfo();
                }
                oaidInfo.merge(info);

                hasResult = true;

                if (null != OaidServiceConnection.this.info) {
                    OaidServiceConnection.this.info.merge(OaidClient.this.oaidInfo);
                }
                if (DebugLog.isDebug()) {
                    DebugLog.i("QyContext_DeviceId", "IOpenDeviceIdCallback, "
                            , oaidInfo, " mOriginOaidInfo=", OaidServiceConnection.this.info);
                }

                // Passing true unregisters this stub and schedules unbindSelf five seconds later.
                registerCallback(true);
            }
        };

        public OaidServiceConnection(Context context, OaidInfo info) {
            this.context = context;
            this.info = info;
        }

        public IOpenIdService getService() {
            return service;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            service = IOpenIdService.Stub.asInterface(serviceBinder);
            // binding is cleared even when asInterface yields null, so a later getOaidInfo call
            // can try again.
            binding = false;
            if (serviceBinder != null) {
                try {
                    // A RemoteException here means the binder is already dead; it is printed, and
                    // the IDs are still read below.
                    serviceBinder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (service != null) {
                    // Registering before reading the IDs lets the service push a later result
                    // through callbackStub.
                    service.registerCallback(this.callbackStub);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (service != null) {
                    OaidInfo info = new OaidInfo();
                    info.oaid = service.getOaid();
                    info.vaid = service.getVaid();
                    info.aaid = service.getAaid();
                    info.sdkSign = OaidInfo.getSdkSign(this.context);
                    this.info.merge(info);
                    if (DebugLog.isDebug()) {
                        DebugLog.log("QyContext_DeviceId", "onServiceConnected===", this.info);
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            binding = false;
        }

        /**
         * The stub is unregistered first in every case. Only when register is true is the delayed
         * unbind queued.
         */
        private void registerCallback(boolean register) {
            if (service != null) {
                try {
                    service.unregisterCallback(callbackStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (!register) {
                return;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unbindSelf();
                }
            }, 5000);
        }

        /**
         * Unbinds with the same stored context that bindRemoteService used to bind.
         */
        private void unbindSelf() {
            // Skips the unbind if it has already been done.
            if (unbound) {
                return;
            }
            unbound = true;
            Intent i = new Intent(context, OaidService.class);
            i.setPackage(context.getPackageName());
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OaidCallback {
        void onOaidResult(OaidInfo info);
    }
}
