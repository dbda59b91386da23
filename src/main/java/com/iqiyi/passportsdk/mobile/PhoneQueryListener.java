/*
 * Same shape as PhoneQueryCallback; SoftCallbackWrapper implements it and forwards.
 */
package com.iqiyi.passportsdk.mobile;

public interface PhoneQueryListener {

    void onPhoneInfo(AuthModels model);

    void onFailure(String code, String msg, String cause);
}
