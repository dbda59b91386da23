/*
 * Runs in the host process as a bound service and routes cross-process requests to modules that
 * ModuleManager looks up by the request's module name. Each bind gets a new stub. sendDataToModule
 * is one-way unless the request carries a binder; in that case the binder becomes a result
 * callback, and the module's answer is packed into an IpcResponse and sent back. getDataFromModule
 * is synchronous and returns the module's value in an IpcResponse. onTransact wraps every incoming
 * call, so runtime exceptions from either method are reported and are rethrown only in debug
 * builds.
 */
package org.velreren.video.module.icommunication.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.IHostService;
import org.velreren.video.module.icommunication.ipc.aidl.IResultCallback;
import org.velreren.video.module.utils.APMUtils;
import org.velreren.video.module.utils.LogUtils;

@Keep
public class HostService extends Service {

    private static final String TAG = "HostService";

    /**
     * Builds a new anonymous stub on each call, so binders share no state of their own; all
     * routing goes through the ModuleManager singleton.
     */
    private IHostService.Stub initBinder() {
        return new IHostService.Stub() {

            @Override
            public void sendDataToModule(final IpcRequest ipcRequest) throws RemoteException {
                // A null request is only logged. The caller gets no answer, because there is no
                // binder to reply through.
                if (ipcRequest == null) {
                    LogUtils.v(TAG, "sendDataToModule but mRequest is null");
                    return;
                }

                LogUtils.v(TAG, "sendDataToModule:", ipcRequest.toString());
                // The request's binder is how a caller asks for a result. Without one, the
                // module's single-argument form is called and nothing flows back.
                if (ipcRequest.getBinder() == null) {
                    //no callback
                    ModuleManager.getInstance().getModule(ipcRequest.getModuleName(), false)
                            .sendDataToModule(ipcRequest.getPayload());
                } else {
                    // asInterface wraps the caller's binder in a proxy, so the onSuccess and
                    // onFail calls below cross back into the calling process.
                    final IResultCallback resultCallback = IResultCallback.Stub
                            .asInterface(ipcRequest.getBinder());

                    ModuleManager.getInstance().getModule(ipcRequest.getModuleName(), false)
                            .sendDataToModule(ipcRequest.getPayload(), new Callback<Object>() {
                                @Override
                                public void onFail(Object errorData) {
                                    IpcResponse ipcResponse = new IpcResponse();
                                    try {
                                        // An error object of any type is sent as its toString
                                        // text, which always fits the serializable slot; a null
                                        // error becomes a fixed message.
                                        ipcResponse.setSerializableData(errorData != null ? errorData.toString() : "unknow error!");
                                        // A RemoteException here means the call back to the caller
                                        // failed, for example because that process has gone. It is
                                        // only logged.
                                        resultCallback.onFail(ipcResponse);
                                    } catch (RemoteException e) {
                                        LogUtils.e(TAG, "error=", e);
                                    }
                                }

                                @Override
                                public void onSuccess(Object responseData) {
                                    if (resultCallback == null) {
                                        return;
                                    }

                                    IpcResponse ipcResponse = new IpcResponse();
                                    // Parcelable is checked before Serializable, so an object that
                                    // implements both travels in the parcelable slot. A null
                                    // result is still delivered, as an IpcResponse with neither
                                    // slot set.
                                    if (responseData != null) {
                                        if (responseData instanceof Parcelable) {
                                            ipcResponse.setParcelableData((Parcelable) responseData);
                                        } else if (responseData instanceof Serializable) {
                                            ipcResponse.setSerializableData((Serializable) responseData);
                                        } else {
                                            LogUtils.e(TAG, "sendDataToModule not support result...", ipcRequest.toString());
                                            // The remote caller is told of this through onFail
                                            // for this request.
                                            onFail("sendDataToModule not support result...");
                                            return;
                                        }
                                    }

                                    try {
                                        resultCallback.onSuccess(ipcResponse);
                                    } catch (RemoteException e) {
                                        LogUtils.e(TAG, "error=", e);
                                    }
                                }
                            });
                }
            }

            @Override
            public IpcResponse getDataFromModule(IpcRequest ipcRequest) throws RemoteException {
                   // Runs inside the caller's blocking binder call, so the caller waits until the
                   // module returns.
                   Object dataObj = ModuleManager.getInstance().getModule(ipcRequest.getModuleName(), false)
                            .getDataFromModule(ipcRequest.getPayload());
                IpcResponse ipcResponse = new IpcResponse();
                if (dataObj != null) {
                    if (dataObj instanceof Parcelable) {
                        ipcResponse.setParcelableData((Parcelable) dataObj);
                    } else if (dataObj instanceof Serializable) {
                        ipcResponse.setSerializableData((Serializable) dataObj);
                    } else {
                        // IllegalArgumentException is a RuntimeException, so onTransact below
                        // catches it, reports it and rethrows it only in debug builds.
                        throw new IllegalArgumentException("getDataFromModule not support result...");
                    }
                }
                return ipcResponse;
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every incoming transaction passes through here, so this one try covers both
                // interface methods.
                try {
                    return super.onTransact(code, data, reply, flags);
                } catch (RuntimeException exception) {
                    APMUtils.reportBizException(exception, "onTransact error");
                    if (LogUtils.isDebug()) {
                        throw exception;
                    }
                }
                // Returning false tells the Binder framework that the transaction was not handled,
                // instead of propagating the exception to the caller.
                return false;
            }
        };

    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.v(TAG, "HostService onBind....");
        return initBinder();
    }

}
