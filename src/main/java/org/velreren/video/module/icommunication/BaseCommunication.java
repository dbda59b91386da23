package org.velreren.video.module.icommunication;

/**
 * Base of the module endpoints: a send without a callback is a send with a null callback.
 */
public abstract class BaseCommunication<T extends ModuleBean> implements ICommunication<T> {

    @Override
    public void sendDataToModule(T module) {
        sendDataToModule(module, null);
    }
}
