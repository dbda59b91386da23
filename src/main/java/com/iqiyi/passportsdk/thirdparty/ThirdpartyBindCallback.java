/*
 * Receives a bind's start, and then either its failure or its success.
 */
package com.iqiyi.passportsdk.thirdparty;

public interface ThirdpartyBindCallback {
    void onBindStart();

    void onBindFailed();

    void onSuccess();
}
