/*
 * Converts the sign endpoint's JSON reply into a DeviceInfo on success or a TokenInfo carrying an
 * error text.
 */
package com.velreren.security.fingerprint.request;

import android.text.TextUtils;

import com.velreren.security.fingerprint.entity.DeviceInfo;
import com.velreren.security.fingerprint.entity.InfoBase;
import com.velreren.security.fingerprint.entity.TokenInfo;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;

import org.json.JSONObject;

public class ResponseParser {
    public static InfoBase parse(JSONObject jSONObject) {
        LogHelper.log("FingerPrint", "parseData data : ", jSONObject);
        if (jSONObject == null) {
            return null;
        }
        // Success needs code equal to "0" and a result object whose dfp, expireAt and ttl are all
        // non-empty; optString also turns a numeric 0 into "0". Example: a result of dfp "a",
        // expireAt "", ttl "60" fails this check and falls through to the error branch.
        if (jSONObject.has("code") && "0".equals(jSONObject.optString("code")) && jSONObject.has("result") && jSONObject.optJSONObject("result") != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("result");
            String optString = optJSONObject.optString("dfp");
            String optString2 = optJSONObject.optString("expireAt");
            String optString3 = optJSONObject.optString("ttl");
            if (!(TextUtils.isEmpty(optString) || TextUtils.isEmpty(optString2) || TextUtils.isEmpty(optString3))) {
                return new DeviceInfo(optString, optString2, optString3);
            }
        }
        // Any non-success reply gives a TokenInfo, using message when present and "Unknown error"
        // otherwise; only a null argument returns null.
        if (jSONObject.has("message")) {
            return new TokenInfo(jSONObject.optString("message"));
        }
        return new TokenInfo("Unknown error");
    }
}
