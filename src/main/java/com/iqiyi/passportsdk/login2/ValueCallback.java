/*
 * Delivers a typed value, an untyped data object, or a coded failure.
 */
package com.iqiyi.passportsdk.login2;

public interface ValueCallback<T> {

    void onValue(T data);

    void onData(Object data);

    void onFailure(String code, String msg);
}
