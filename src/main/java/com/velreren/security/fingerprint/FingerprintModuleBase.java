package com.velreren.security.fingerprint;

import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.c_2;
import org.velreren.video.module.utils.LogUtils;

public abstract class FingerprintModuleBase extends BaseCommunication<c_2> implements org.velreren.video.module.b.a
{
    @Override
    public <V> V getDataFromModule(c_2 moduleBean){
        V data = null;
        try {
            if (isFingerprintAction(moduleBean)) {
                data = (V)resolveData(moduleBean);
            }
        }catch(Exception e){
            LogUtils.e("fingerprintModule", "getDataFromModule# error=", e);
            if(LogUtils.isDebug()){
                throw e;
            }
        }finally{
            // Runs on every path, including the debug rethrow, so each bean reaches c_2.f here.
            c_2.f(moduleBean);
        }
        return data;
    }

    protected boolean isFingerprintAction(c_2 moduleBean){
        // Null-safe. Only beans whose e() equals this constant are served.
        boolean isAvailable = moduleBean != null && moduleBean.e() == 46137344;
        return isAvailable;
    }

    private Object resolveData(c_2 moduleBean){
        Object data = null;
        // Code 104 is not served here. It carries a callback and goes through sendDataToModule.
        switch(moduleBean.c()) {
            case 101:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.c());
                data = x1();
                break;
            case 102:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.c());
                data = q2();
                break;
            case 103:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.c());
                data = G0();
                break;
            case 105:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.c());
                data = K2();
                break;
        }
        return data;
    }

    @Override
    public <V> void sendDataToModule(c_2 moduleBean, Callback<V> retCallback){
        try{
            if(isFingerprintAction(moduleBean)){
                handleAction(moduleBean, retCallback);
            }
        }catch (Exception e){
            LogUtils.e("fingerprintModule", "sendDataToModule# error=", e);
            if(LogUtils.isDebug()){
                throw e;
            }
        }finally {
            c_2.f(moduleBean);
        }
    }

    private <V> void handleAction(c_2 moduleBean, Callback<V> retCallback){
        // Any other code is ignored, and the callback is never invoked.
        if(moduleBean.c() == 104){
            LogUtils.d("fingerprintModule", "doAction# action=", moduleBean.c());
            x2((Callback)retCallback);
        }
    }
}
