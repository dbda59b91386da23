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
        String dim = FingerprintManager.getInstance().getDim(QyContext.getAppContext());
        return dim;
    }

    @Override
    public JSONObject getDeviceInfo() {
        JSONObject obj = FingerprintManager.getInstance().getDeviceInfo(QyContext.getAppContext());
        return obj;
    }

    @Override
    public String getSavedDfp(){
        // Reads prefs only, with no file fallback, unlike getDfp.
        String dfp = FingerprintManager.getInstance().getSavedDfp(QyContext.getAppContext());
        return dfp;
    }

    @Override
    public String getDfp(){
        String dfp = FingerprintManager.getInstance().getDfp(QyContext.getAppContext());
        return dfp;
    }

    @Override
    public void getDfpOrRequest(final Callback callback) {
        // The callback may run before this returns or later, after a background request. reportBi
        // runs only on success.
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
                FingerprintState.reportBi(QyContext.getAppContext(), dfp);
            }
        });
    }
}
