/*
 * No-op communication: reads log and return null, sends only log, and the module name is "empty";
 * ModuleManager returns it when a requested module cannot be found.
 */
package org.velreren.video.module.icommunication;

import org.velreren.video.module.utils.LogUtils;

public class EmptyCommunication<T extends ModuleBean> extends BaseCommunication<T> {
    private final static String TAG = "EmptyCommunication";

    @Override
    public <V> V getDataFromModule(T module) {
        LogUtils.i(TAG, "EmptyCommunication->getMessage!");
        return null;
    }

    @Override
    public <V> void sendDataToModule(T module, Callback<V> callback) {
        LogUtils.i(TAG, "EmptyCommunication-->sendMessage!");
    }

    @Override
    public String getModuleName() {
        return "empty";
    }

}
