/*
 * Subclasses implement onResult and onFailure; onSuccess2 does nothing here.
 */
package com.iqiyi.passportsdk.host.request;

public abstract class TypedCallback<T, M> implements ResponseCallback<T> {
    @Override
    public void onSuccess2(T data) {
    }

    public abstract void onResult(T data, M error);
}
