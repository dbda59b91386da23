package org.velreren.video.module.icommunication;

/**
 * Result of a module call: onSuccess with the data, or onFail with whatever the module reports.
 */
public abstract class Callback<T> {

    public abstract void onSuccess(T data);

    public void onFail(Object error) {
    }
}
