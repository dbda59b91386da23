/*
 * Generic callback that hands one result of type T to onResult.
 */
package com.iqiyi.passportsdk.login;

public interface ResultCallback<T> {
    void onResult(T result);
}
