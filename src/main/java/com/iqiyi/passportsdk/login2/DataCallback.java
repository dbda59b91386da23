/*
 * Reports a data request's start, typed result, or coded failure.
 */
package com.iqiyi.passportsdk.login2;

public interface DataCallback<T> {

    void onStart();
    void onSuccess(T response);
    void onFailure(String code, String msg);

}
