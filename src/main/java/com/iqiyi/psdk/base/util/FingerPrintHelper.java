/*
 * Supplies a device fingerprint string. A non-empty value from the passport config wins, and only
 * when that value is empty is the fingerprint module asked directly for a return value.
 * requestFingerPrint instead asks the same module through a callback and only logs the outcome.
 */
package com.iqiyi.psdk.base.util;

import com.iqiyi.psdk.base.PassportFacade;

import org.velreren.video.module.fingerprint.model.FingerPrintCallback;
import org.velreren.video.module.fingerprint.model.FingerPrintRequest;
import org.velreren.video.module.icommunication.ModuleManager;

public class FingerPrintHelper {

    public static String getFingerPrint() {
        String fingerprint = PassportFacade.getPassportConfig().getFingerPrint();
        if (StringUtils.isEmpty(fingerprint)) {
            fingerprint = fetchFingerPrintFromModule();
        }
        return fingerprint;
    }

    private static String fetchFingerPrintFromModule() {
        try {
            FingerPrintRequest action = new FingerPrintRequest(101);
            action.context = PassportFacade.getContext();
            // A RuntimeException from the module lookup or call is logged and turned into "", so
            // getFingerPrint can return an empty string but does not throw a RuntimeException from
            // this path.
            return (String)ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(action);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return "";
    }

    public static void requestFingerPrint() {
        FingerPrintRequest action = new FingerPrintRequest(104);
        action.context = PassportFacade.getContext();
        // Neither the success value nor the failure message is kept: both branches only write a
        // log line.
        action.callback = new FingerPrintCallback() {
            @Override
            public void onFailed(String message) {
                LogUtils2.log("GphoneClient", "[FingerPrint] getFingerPrint failed!");
            }

            @Override
            public void onSuccess(String fingerPrint) {
                LogUtils2.log("GphoneClient", "[FingerPrint] getFingerPrint success!");
            }
        };

        ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(action);
    }

    public static String getFallbackFingerPrint() {
        return "";
    }

}
