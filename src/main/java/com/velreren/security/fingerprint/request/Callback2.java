/*
 * Two-outcome callback, with one method for failure and one for success, each receiving a value of
 * type T.
 */
package com.velreren.security.fingerprint.request;

public interface Callback2<T> {
    void onFailure(T data);

    void onSuccess(T data);
}
