/*
 * Login hooks: success, raw response object, coded failure, coded warning.
 */
package com.iqiyi.passportsdk.login2;

public interface LoginCallback2 {

    void onSuccess();
    void onData(Object response);
    void onFailure(String code, String msg);
    void onWarning(String code, String msg);
}
