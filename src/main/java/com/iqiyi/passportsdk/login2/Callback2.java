/*
 * Generic result callback: typed success, coded failure, or thrown error.
 */
package com.iqiyi.passportsdk.login2;

public interface Callback2<T> {
    void onSuccess(T response);

    void onFailure(String code,String msg);

    void onException(Throwable throwable);
}
