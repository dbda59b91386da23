/*
 * Bound service that serves device ids over the IOpenIdService binder. onCreate starts the MSA SDK
 * with this service as its listener. When the ids arrive, onIdsAvailable fills the shared OaidInfo
 * and sends it to every callback registered through the binder. Until then, the getters return
 * whatever OaidInfo starts with.
 */
package org.velreren.video.util.oaid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * The app's own OAID service: it asks the device's id service (the MSA SDK) once and hands the
 * ids to its clients, and to registered callbacks when they arrive.
 */
public class OaidService extends Service implements MdidListener.SupplierCallback {
    private final RemoteCallbackList<VerifyCallback> callbacks = new RemoteCallbackList<>();
    private final OaidInfo info = new OaidInfo();

    /**
     * The getters return the values onIdsAvailable stored most recently.
     */
    private final IOpenIdService.Stub binder = new IOpenIdService.Stub() {
        @Override
        public String getOaid() {
            return info.oaid;
        }

        @Override
        public String getVaid() {
            return info.vaid;
        }

        @Override
        public String getAaid() {
            return info.aaid;
        }

        @Override
        public void registerCallback(VerifyCallback callback) {
            if (callback != null) {
                // RemoteCallbackList removes a callback by itself when the client's process dies.
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(VerifyCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK init result is kept in info, so clients receive it together with the ids.
        info.sdkInitResult = new MdidListener(this).initMdidSdk(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onIdsAvailable(boolean isSupport, String oaid, String vaid, String aaid) {
        info.supported = isSupport;
        // Null ids become "", so clients receive empty strings rather than null.
        info.oaid = oaid == null ? "" : oaid;
        info.vaid = vaid == null ? "" : vaid;
        info.aaid = aaid == null ? "" : aaid;
        info.timeStamp = System.currentTimeMillis();
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    // A RemoteException from one client, such as a dead process, is skipped so the
                    // remaining clients still get the result.
                    callbacks.getBroadcastItem(i).onResult(info);
                } catch (RemoteException ignored) {
                }
            }
        } finally {
            // Runs in finally so the broadcast is ended even if a callback throws a runtime
            // exception.
            callbacks.finishBroadcast();
        }
    }
}
