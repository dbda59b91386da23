/*
 * Supplies the accessors that FingerprintModuleBase dispatches to, each delegating to the
 * FingerprintManager singleton, so the base class's action switch ends in the manager's cache,
 * storage and request logic. getDfpOrRequest adapts the module Callback to the manager's
 * Callback2, mapping onFailure to onFail and reporting the value through FingerprintState.reportBi
 * after a success.
 */
package com.velreren.security.fingerprint;

import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;

import com.velreren.security.fingerprint.request.Callback2;
import com.velreren.security.fingerprint.util.FingerprintState;

/**
 * Binds the base dispatch methods to FingerprintManager, always passing QyContext.getAppContext() as the
 * context.
 */
public abstract class FingerprintDataModule extends FingerprintModuleBase {
    public FingerprintDataModule() {
        super();
    }

    @Override
    public String getDim() {
        // The manager returns "" rather than null when nothing is stored, and may start a
        // background generation.
        return FingerprintManager.getInstance().getDim(QyContext.getAppContext());
    }

    @Override
    public JSONObject getDeviceInfo() {
        return FingerprintManager.getInstance().getDeviceInfo(QyContext.getAppContext());
    }

    @Override
    public String getSavedDfp(){
        // Reads prefs only, with no file fallback, unlike getDfp.
        return FingerprintManager.getInstance().getSavedDfp(QyContext.getAppContext());
    }

    @Override
    public String getDfp(){
        // Checks memory, then prefs, then the file; a storage exception is logged and gives "".
        return FingerprintManager.getInstance().getDfp(QyContext.getAppContext());
    }

    @Override
    public void getDfpOrRequest(final Callback callback) {
        // onSuccess runs on this thread when a value is already available; otherwise the callback
        // is handed to the manager's request thread.
        FingerprintManager.getInstance().getDfpOrRequest(QyContext.getAppContext(), new Callback2<String>() {
            @Override
            public void onFailure(String s) {
                if(callback != null){
                    callback.onFail(s);
                }
            }

            @Override
            public void onSuccess(String dfp) {
                if(callback != null){
                    callback.onSuccess(dfp);
                }
                // Reported even when callback is null, after the caller has been notified.
                FingerprintState.reportBi(QyContext.getAppContext(), dfp);
            }
        });
    }
}
