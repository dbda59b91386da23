/*
 * Receives either a request's parsed data or a failure object.
 */
package com.iqiyi.passportsdk.host.request;

public interface ResponseCallback<T> {
    void onSuccess2(T data);

    void onFailure(Object error);
}
