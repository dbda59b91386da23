/*
 * Finishes the token login on the main thread by passing the stored token to loginWithToken.
 */
package com.iqiyi.pui.lite;

class TokenLoginRunnable implements Runnable{
    final PhoneLoginCallback callback;

    TokenLoginRunnable(PhoneLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.ui.loginWithToken(callback.token);
    }
}
