package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.Pingback2;

/**
 * Statistics of the passport pages that Pingback2 has no single call for: an error code shown on
 * a page (sent as the rseat of a Passport-block pingback on that page), and the taps on the
 * one-key login page, kept in the current login flow's action chain that goes out with the flow's
 * result pingback.
 */
public class PassportStatistics {

    /**
     * An error code shown on page rpage.
     */
    public static void recordError(String rpage, String code) {
        Pingback2.sendPassportPingback(code, rpage);
    }

    /**
     * The same, with an mcnt (the pages pass "1/1" when the one button of the error dialog is tapped).
     */
    public static void recordError(String rpage, String code, String mcnt) {
        Pingback2.sendPingbackWithExtra(code, "Passport", rpage, mcnt);
    }

    /**
     * A tap on the one-key login page: 0 login, 1 back, then the other ways (2 SMS, 3 WeChat,
     * 4 QQ, 5 password).
     */
    public static void recordMobileLoginAction(int action) {
        LoginStatContext.getInstance().appendAction(String.valueOf(action));
    }
}
