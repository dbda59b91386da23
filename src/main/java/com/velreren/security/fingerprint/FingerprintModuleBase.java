/*
 * Provides generic ModuleBean dispatch for the fingerprint module: beans with the matching event
 * code are routed by action to the abstract accessors that FingerprintDataModule implements, with
 * 101, 102, 103 and 105 on the get path and 104 on the send path. Both entry points log any
 * exception and rethrow it only when LogUtils.isDebug() is true, so outside debug a failure
 * reaches the caller as null or as no effect.
 */
package com.velreren.security.fingerprint;

import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.LogUtils;

public abstract class FingerprintModuleBase extends BaseCommunication<ModuleBean> implements org.velreren.video.module.b.IFingerprintApi
{
    @Override
    public <V> V getDataFromModule(ModuleBean moduleBean){
        // Stays null when the bean is not a fingerprint action, when the action has no case, or
        // when an exception is swallowed outside debug.
        V data = null;
        try {
            if (isFingerprintAction(moduleBean)) {
                // The cast to V is erased, so a caller expecting the wrong type gets a
                // ClassCastException at its own assignment, not here.
                data = (V)resolveData(moduleBean);
            }
        }catch(Exception e){
            LogUtils.e("fingerprintModule", "getDataFromModule# error=", e);
            if(LogUtils.isDebug()){
                // Rethrowing Exception compiles because the try body throws only unchecked
                // exceptions, so precise rethrow applies.
                throw e;
            }
        }finally{
            // Runs on every path, including the debug rethrow, so each bean reaches ModuleBean.recycle here.
            ModuleBean.recycle(moduleBean);
        }
        return data;
    }

    protected boolean isFingerprintAction(ModuleBean moduleBean){
        // Null-safe. Only beans whose getEventCode() equals this constant are served.
        return moduleBean != null && moduleBean.getEventCode() == 46137344;
    }

    private Object resolveData(ModuleBean moduleBean){
        Object data = null;
        // 104 has no case here; it is served through sendDataToModule.
        switch(moduleBean.getAction()) {
            case 101:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                data = getDfp();
                break;
            case 102:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                data = getSavedDfp();
                break;
            case 103:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                data = getDim();
                break;
            case 105:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                data = getDeviceInfo();
                break;
        }
        return data;
    }

    @Override
    public <V> void sendDataToModule(ModuleBean moduleBean, Callback<V> retCallback){
        try{
            if(isFingerprintAction(moduleBean)){
                // retCallback may be null; FingerprintDataModule checks for null before each call
                // on it.
                handleAction(moduleBean, retCallback);
            }
        }catch (Exception e){
            LogUtils.e("fingerprintModule", "sendDataToModule# error=", e);
            if(LogUtils.isDebug()){
                throw e;
            }
        }finally {
            ModuleBean.recycle(moduleBean);
        }
    }

    private <V> void handleAction(ModuleBean moduleBean, Callback<V> retCallback){
        // Any other action is ignored without logging.
        if(moduleBean.getAction() == 104){
            LogUtils.d("fingerprintModule", "doAction# action=", moduleBean.getAction());
            getDfpOrRequest(retCallback);
        }
    }
}
