package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.passportsdk.stub.CarrierGateway;

/**
 * Stand-in for the China Unicom one-key login SDK (a carrier service on the phone, not served).
 * login answers with the SIM's own number, masked, plus a one-off access code that lasts an
 * hour ("resultData": mobile, accessCode, expires); with no number on the SIM it answers with a
 * non-zero "resultCode" and no data.
 */
public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private Context context;

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLogEnable(boolean enable) {
    }

    public void login(int timeoutMs, ResultListener listener) {
        String number = simNumber();
        JSONObject result = new JSONObject();
        try {
            if (number == null) {
                result.put("resultCode", "1").put("resultMsg", "no SIM number");
            } else {
                result.put("resultCode", "0").put("resultMsg", "ok").put("resultData", new JSONObject()
                        .put("mobile", number.substring(0, 3) + "****" + number.substring(number.length() - 4))
                        .put("accessCode", CarrierGateway.issue("CUCC", number))
                        .put("expires", 3600));
            }
        } catch (JSONException ignored) {
        }
        listener.onResult(context, number == null ? 1 : 0, result.toString());
    }

    private String simNumber() {
        try {
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return null;
            }
            number = number.replaceAll("\\D", "");
            if (number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            return number.length() >= 7 ? number : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
