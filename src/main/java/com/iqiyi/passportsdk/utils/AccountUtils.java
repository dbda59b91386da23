package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.login.UserSession;

import org.json.JSONObject;

/**
 * Keeps what a P02040 answer (the account must be verified on its security phone) says, for the
 * verify pages that follow: the masked security phone with its area code, the account typed and
 * the token the verification goes on with.
 */
public class AccountUtils {

    public static void saveAccountData(JSONObject data, String areaCode, String account) {
        UserSession session = UserSession.getInstance();
        String phone = JsonUtils.getString(data, "phone");
        if (!phone.isEmpty()) {
            session.setSecurityPhone(areaCode == null || areaCode.isEmpty() ? phone : "+" + areaCode + " " + phone);
        }
        session.setAccountName(account);
        session.setTempToken(JsonUtils.getString(data, "token"));
    }
}
