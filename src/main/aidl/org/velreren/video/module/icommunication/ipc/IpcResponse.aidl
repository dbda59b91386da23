package org.velreren.video.module.icommunication.ipc;

parcelable IpcResponse;
