package com.iqiyi.pui.verify;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.pui.login.LoginByQRCodeUI;

/**
 * The new-device check by QR code (page VERIFY_QR_CODE): the QR login page with a code made for
 * the account the page data names ("phoneNumber"), which a phone where that account is logged in
 * scans and confirms.
 */
public class PhoneVerifyQRCodeUI extends LoginByQRCodeUI {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before the QR views are set up, since they request the first code.
        Object data = activity.getPageData();
        if (data instanceof Bundle) {
            phoneNumber = ((Bundle) data).getString("phoneNumber");
            uid = phoneNumber;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 2: a code for the given account (request flag "1").
     */
    @Override
    protected int getQrSource() {
        return 2;
    }

    @Override
    protected String getPageTitle() {
        return "PhoneVerifyQRCodeUI";
    }
}
