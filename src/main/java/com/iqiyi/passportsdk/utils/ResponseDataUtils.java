package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.login.UserSession;

import org.json.JSONObject;

/**
 * Keeps what a P02040 answer (merge with a sports account) to a third-party login says: the merge
 * bean, the token the flow goes on with, and the third party's token and id it was asked with.
 */
public class ResponseDataUtils {

    public static void saveData(JSONObject data, String thirdToken, String thirdId) {
        UserSession session = UserSession.getInstance();
        session.setTempToken(JsonUtils.getString(data, "token"));
        session.setThirdToken(thirdToken);
        session.setAccountId(thirdId);
        AccountUtils.saveMergeBean(data);
    }
}
