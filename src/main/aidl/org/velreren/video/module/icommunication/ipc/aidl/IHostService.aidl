package org.velreren.video.module.icommunication.ipc.aidl;

import org.velreren.video.module.icommunication.ipc.IpcRequest;
import org.velreren.video.module.icommunication.ipc.IpcResponse;

interface IHostService {
    void sendDataToModule(in IpcRequest ipcRequest);

    IpcResponse getDataFromModule(in IpcRequest ipcRequest);
}
