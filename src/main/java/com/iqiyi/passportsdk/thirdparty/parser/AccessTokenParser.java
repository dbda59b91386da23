/*
 * Parses a third-party token answer, returning its status code and, on success, saving the session
 * on the current user; the inherited parse always returns null.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.account.SessionInfo;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.psdk.base.PassportFacade;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser extends AbsParser<String> {
    @Override
    public String parse(JSONObject object) {
        return null;
    }

    /**
     * Null input gives null, and text that is not a JSON object gives "". On "A00000" the session
     * goes into the current user's vipMap under the type as text, e.g. 2 as "2", replacing any
     * earlier entry.
     */
    public String parseTokenResponse(int type, String response) {
        if (response == null) return null;
        String code = "";
        try {
            JSONObject object = new JSONObject(response);
            code = getString(object, "code");
            if ("A00000".equals(code)) {
                JSONObject data = getJsonObject(object, "data");
                SessionInfo sessionInfo = new SessionInfo();
                sessionInfo.setAccessToken(getString(data, "access_token"));
                sessionInfo.setType(type);
                sessionInfo.setOpenUid(getString(data, "ouid"));
                sessionInfo.setOpenUserName(getString(data, "ouname"));
                if (PassportFacade.getCurrentUser().vipMap == null)
                    PassportFacade.getCurrentUser().vipMap = new HashMap<>();
                PassportFacade.getCurrentUser().vipMap.put(type + "", sessionInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
