/*
 * Adds a cancel outcome to the LoginCallback hooks it extends.
 */
package com.iqiyi.passportsdk.login2;

public interface ExtendedActionCallback extends LoginCallback {

    void onCancel();
}
