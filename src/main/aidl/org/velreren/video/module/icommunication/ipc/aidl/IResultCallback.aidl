package org.velreren.video.module.icommunication.ipc.aidl;

import org.velreren.video.module.icommunication.ipc.IpcResponse;

interface IResultCallback {
    void onSuccess(in IpcResponse ipcResponse);

    void onFail(in IpcResponse ipcResponse);
}
