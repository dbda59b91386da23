package org.velreren.video.module.icommunication;

/**
 * A module endpoint that the ModuleManager hands out by name.
 */
public interface ICommunication<T extends ModuleBean> {

    String getModuleName();

    <V> V getDataFromModule(T module);

    void sendDataToModule(T module);

    <V> void sendDataToModule(T module, Callback<V> callback);
}
