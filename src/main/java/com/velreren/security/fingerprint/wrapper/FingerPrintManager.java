/*
 * Process-wide entry point that installs a FingerPrintConfig into the static holders used by the
 * fingerprint wrapper. The single instance is created eagerly in a static initializer.
 */
package com.velreren.security.fingerprint.wrapper;

import android.content.Context;

import com.velreren.security.fingerprint.FingerprintContext;
import com.velreren.security.fingerprint.wrapper.user.UserInfoHolder;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.wrapper.executor.ExecutorHolder;
import com.velreren.security.fingerprint.wrapper.storage.StorageHolder;

public class FingerPrintManager {

    private static final FingerPrintManager instance;

    static {
        instance = new FingerPrintManager();
    }

    private FingerPrintManager() {
    }

    public static FingerPrintManager getInstance() {
        return instance;
    }

    public void configure(Context context, FingerPrintConfig config) {
        // Runs even when config is null, so configure(context, null) still records the application
        // context. The context itself must not be null, or this dereference throws
        // NullPointerException.
        FingerprintContext.appContext = context.getApplicationContext();
        if (config != null) {
            StorageHolder.setStorage(config.getStorage());
            LogHelper.setLogger(config.getLogger());
            ExecutorHolder.setExecutor(config.getExecutor());
            UserInfoHolder.setUserInfoSource(config.getUserInfoSource());
        }
    }
}
