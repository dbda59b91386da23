package cn.com.chinatelecom.gateway.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.passportsdk.stub.CarrierGateway;

/**
 * Stand-in for the China Telecom gateway (one-key login) SDK, a carrier service on the phone
 * that is not served. requestPreAuthCode answers with the SIM's own number, masked, plus a
 * one-off access code that lasts an hour ("data": number, accessCode, expiredTime); with no
 * number on the SIM it answers with a non-zero "result" and no data.
 */
public class CtAuth {
    private static TraceLogger logger;

    public static void init(int connTimeout, int readTimeout, int totalTimeout, TraceLogger traceLogger) {
        logger = traceLogger;
    }

    public static void requestPreAuthCode(Context context, String appId, String appSecret, PreCodeListener listener) {
        if (appId == null || appSecret == null) {
            throw new IllegalArgumentException("appId and appSecret are required");
        }
        String number = simNumber(context);
        JSONObject result = new JSONObject();
        try {
            if (number == null) {
                result.put("result", -1).put("msg", "no SIM number");
            } else {
                result.put("result", 0).put("msg", "success").put("data", new JSONObject()
                        .put("result", 0)
                        .put("number", number.substring(0, 3) + "****" + number.substring(number.length() - 4))
                        .put("accessCode", CarrierGateway.issue("CTCC", number))
                        .put("expiredTime", 3600));
            }
        } catch (JSONException ignored) {
        }
        if (logger != null) {
            logger.i("CtAuth", result.toString());
        }
        listener.onGetPreCodeResult(result.toString());
    }

    private static String simNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
