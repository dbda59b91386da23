/*
 * Client-side singleton that, in processes other than the host, binds to HostService and keeps its
 * IHostService proxy for later requests. ensureConnected starts a bind only when not connected.
 * The connection callback stores the proxy, releases any older binding, notifies the listener and
 * links a death recipient. When the host process dies, the recipient clears the state and rebinds,
 * up to MAX_RETRY_COUNT times over the connector's lifetime. fetchData and sendRequest forward
 * requests through the stored proxy and do nothing useful while it is null.
 */
package org.velreren.video.module.icommunication.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.IHostService;
import org.velreren.video.module.utils.APMUtils;
import org.velreren.video.module.utils.LogUtils;

public class HostServiceConnector {

    private static class SingletonHolder {
        private static final HostServiceConnector instance = new HostServiceConnector();
    }

    public static HostServiceConnector getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Public and non-final, so other code can change the retry limit at runtime.
     */
    public static int MAX_RETRY_COUNT = 5;

    /**
     * Only incremented, at each death-triggered rebind. With the limit of 5, a sixth host death
     * leaves the connector disconnected until ensureConnected is called again.
     */
    private int retryCount = 0;

    /**
     * Volatile because the connection and death callbacks write it while the request methods read
     * it, and the two sides share no lock.
     */
    private volatile IHostService remoteService = null;

    /**
     * Set and cleared together with remoteService; isConnected needs both to be non-null.
     */
    private ServiceConnection connection = null;

    /**
     * The binding currently held with the host service, kept until it is replaced or rebound.
     */
    private volatile ServiceConnection boundConnection = null;

    public interface ConnectListener {
        void onSuccess();
    }

    /**
     * The same recipient instance is linked to each new host binder, so it must unlink itself from
     * the dead one before the state is dropped.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            LogUtils.v("BaseCommunication", "bindToHostProcess host process die...");
            if (remoteService != null && remoteService.asBinder() != null) {
                remoteService.asBinder().unlinkToDeath(this, 0);
            }
            remoteService = null;
            connection = null;

            //try to reconnect to HostProcess
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount++;

                LogUtils.v("BaseCommunication", "bindToHostProcess host process die, try to reconnect to host service, retry_time=", retryCount);
                // Rebinds with no listener, so no one is told when the reconnection succeeds.
                bindToHostProcess(null);
            }
        }
    };

    private void bindToHostProcess(final ConnectListener listener) {
        if (LogUtils.isDebug()) {
            LogUtils.v("BaseCommunication", "bindToHostProcess and processName:", ModuleManager.getInstance().getProcessName());
        }

        Context context = ModuleManager.getInstance().getGlobalContext();
        if (context == null) {
            APMUtils.reportBizException(new RuntimeException("context is null"), "HostServiceManager#bindToHostProcess");
            return;
        }

        // Releases any earlier binding before starting a new one, so the process does not hold two
        // bindings to the service.
        ServiceConnection previousBinding = boundConnection;
        if (previousBinding != null) {
            boundConnection = null;
            unbindQuietly(previousBinding);
        }

        //ensure start the IPC server(HostService)
        final Intent intent = new Intent(context, HostService.class);

        //ensure the hostProcess connect is established, and get the remoteService
        final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder serviceBin) {
                LogUtils.v("BaseCommunication", "bindToHostProcess->onServiceConnected..");
                remoteService = IHostService.Stub
                        .asInterface(serviceBin);
                connection = this;

                // A new binding replaces an older one that may still be registered; that older one
                // is unbound unless it is this same connection, which happens when the framework
                // reconnects it.
                ServiceConnection previousBinding = boundConnection;
                boundConnection = this;
                if (previousBinding != null && previousBinding != this) {
                    unbindQuietly(previousBinding);
                }

                if (listener != null) {
                    listener.onSuccess();
                }

                //watch for the host process dying
                try {
                    // linkToDeath throws RemoteException if the binder is already dead. That is
                    // only logged, so no reconnect is triggered for that case.
                    serviceBin.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    LogUtils.e("BaseCommunication", "error=", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.v("BaseCommunication", "bindToHostProcess->onServiceDisconnected..");
                // The binding itself stays registered in boundConnection, and Android calls
                // onServiceConnected again on this connection if the service comes back.
                remoteService = null;
                connection = null;
            }
        };

        // Any exception from starting or binding is logged, and the connector stays disconnected
        // with no retry scheduled.
        try {
            //startService firstly to ensure the HostService is not destroied.
            ModuleManager.getInstance().getGlobalContext().startService(intent);
            ModuleManager.getInstance().getGlobalContext().bindService(intent,
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils.e("BaseCommunication", "error=", e);
        }
    }

    /**
     * unbindService throws for a connection that is not registered, so release failures are caught
     * and only logged.
     */
    private void unbindQuietly(ServiceConnection serviceConnection) {
        try {
            ModuleManager.getInstance().getGlobalContext().unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtils.e("BaseCommunication", "error=", e);
        }
    }

    public boolean isConnected() {
        return remoteService != null && connection != null;
    }

    public void ensureConnected(ConnectListener listener) {
        // In the host process there is nothing to bind to, so the method returns without calling
        // the listener.
        if (ModuleManager.getInstance().isHostProcess()) {
            return;
        }

        // When already connected, the listener is not called either. It only fires from a new
        // bind's onServiceConnected.
        if (!isConnected()) {
            bindToHostProcess(listener);
        }
    }

    /**
     * Synchronized, so IPC calls from this process go out one at a time. The field is copied first
     * so that a concurrent death cannot null it between the check and the call. Returns null when
     * disconnected or when the call fails.
     */
    public synchronized <V extends ModuleBean> IpcResponse fetchData(IpcRequest<V> ipcRequest) {
        IHostService service = remoteService;
        if (service != null) {
            LogUtils.d("BaseCommunication", "getDataFromModule, IPC request=", ipcRequest);

            try {
                return service.getDataFromModule(ipcRequest);
            } catch (RemoteException e) {
                LogUtils.e("BaseCommunication", "getDataFromModule IPC failed ! error=", e);
            }
        }

        return null;
    }

    /**
     * Same pattern as fetchData. While disconnected, the request is dropped without notice.
     */
    public synchronized  <V extends ModuleBean> void sendRequest(IpcRequest<V> ipcRequest) {
        IHostService service = remoteService;
        if (service != null) {
            LogUtils.d("BaseCommunication", "sendDataToModule, IPC request=", ipcRequest);

            try {
                service.sendDataToModule(ipcRequest);
            } catch (RemoteException e) {
                LogUtils.e("BaseCommunication", "sendDataToModule IPC failed ! error=", e);
            }
        }
    }

}
