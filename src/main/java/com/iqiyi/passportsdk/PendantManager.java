package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.PassportFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pendant the signed-in user wears over the avatar: the profile's icon_pendant object, which
 * the user parser keeps as JSON text in the login response's mobileArea.
 */
public class PendantManager {

    /** The pendant image's URL ("url"), or "" when the user has none. */
    public static String getPendantIconUrl() {
        UserInfo user = PassportFacade.getCurrentUser();
        String pendant = user == null || user.getLoginResponse() == null ? null : user.getLoginResponse().mobileArea;
        if (pendant == null || pendant.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(pendant).optString("url");
        } catch (JSONException e) {
            return "";
        }
    }
}
