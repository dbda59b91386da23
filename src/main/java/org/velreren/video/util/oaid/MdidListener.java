/*
 * Adapts the MDID SDK to a plain callback. initMdidSdk hands this object to MdidSdkHelper.InitSdk
 * and returns the SDK's status code. When the SDK later calls OnSupport, the support flag and the
 * three IDs read from the IdSupplier are passed on to the SupplierCallback given at construction.
 */
package org.velreren.video.util.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidListener implements IIdentifierListener {
    private SupplierCallback callback;

    public MdidListener(SupplierCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier or callback ends the call silently, so the callback never fires for such
        // a result.
        if (supplier == null || callback == null) {
            return;
        }
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        callback.onIdsAvailable(isSupport, oaid, vaid, aaid);
    }

    public int initMdidSdk(Context context) {
        long start = System.currentTimeMillis();
        // The IDs arrive later through OnSupport; the returned int is only the init status.
        int ret = MdidSdkHelper.InitSdk(context, true, this);
        long costTime = System.currentTimeMillis() - start;
        String msg = "";
        if (ret == 1008612) {
            msg = "INIT_ERROR_DEVICE_NOSUPPORT";
        } else if (ret == 1008613) {
            msg = "INIT_ERROR_LOAD_CONFIGFILE";
        } else if (ret == 1008611) {
            msg = "INIT_ERROR_MANUFACTURER_NOSUPPORT";
        } else if (ret == 1008614) {
            msg = "INIT_ERROR_RESULT_DELAY";
        } else if (ret == 1008615) {
            msg = "INIT_HELPER_CALL_ERROR";
        }else if(ret == 1008610) {
            msg = "INIT_ERROR_BEGIN";
        } else {
            msg = "unkown";
        }
        String errorMsg = "getIds value:" + ret + " msg:" + msg
                + msg + " time:" + costTime;
        // The raw SDK code is returned unchanged, and OaidClient stores it in
        // OaidInfo.sdkInitResult.
        return ret;
    }

    public interface SupplierCallback {
        void onIdsAvailable(boolean isSupport, String oaid, String vaid, String aaid);
    }
}
