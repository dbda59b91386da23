package lib.quicklogin.cmcc.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.passportsdk.stub.CarrierGateway;

/**
 * Stand-in for the China Mobile quick-login SDK (a carrier service on the phone, not served).
 * It reads the SIM's own number from TelephonyManager: prefetchPhone answers with the masked
 * number ("securityphone"), mobileAuth with a one-off token. With no number on the SIM both
 * answer with a non-zero "resultCode" and no phone or token.
 */
public class CmccAuthClient {
    private static CmccAuthClient instance;
    private final Context context;

    private CmccAuthClient(Context context) {
        this.context = appContext(context);
    }

    public static synchronized CmccAuthClient getInstance(Context context) {
        // A new application (another process start) gets a client over its own context.
        if (instance == null || instance.context != appContext(context)) {
            instance = new CmccAuthClient(context);
        }
        return instance;
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void prefetchPhone(String appId, String appKey, CmccResultListener listener) {
        String number = simNumber();
        JSONObject result = new JSONObject();
        try {
            if (number == null) {
                result.put("resultCode", "1").put("desc", "no SIM number");
            } else {
                result.put("resultCode", "0").put("desc", "ok")
                        .put("securityphone", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
            }
        } catch (JSONException ignored) {
        }
        listener.onResult(result);
    }

    public void mobileAuth(String appId, String appKey, CmccResultListener listener) {
        String number = simNumber();
        JSONObject result = new JSONObject();
        try {
            if (number == null) {
                result.put("resultCode", "1").put("desc", "no SIM number");
            } else {
                result.put("resultCode", "0").put("desc", "ok").put("token", CarrierGateway.issue("CMCC", number));
            }
        } catch (JSONException ignored) {
        }
        listener.onResult(result);
    }

    private String simNumber() {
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
