/*
 * Turns an auth-level response into LoginInfo. The code is always copied. On "A00000", the level,
 * secure_page, auth type and token are read from data; otherwise only msg is set.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class AuthLevelParser extends AbsParser<LoginInfo> {
    @Override
    public LoginInfo parse(JSONObject object) {
        LoginInfo info = new LoginInfo();
        info.setCode(getString(object, "code"));
        if ("A00000".equals(info.getCode())) {
            JSONObject dataObject = getJsonObject(object, "data");
            info.setLevel(getInt(dataObject, "level"));
            info.setSecurePage(getInt(dataObject, "secure_page"));
            info.setAuthType(getInt(dataObject, "auth_type"));
            info.setToken(getString(dataObject, "token"));
        } else {
            // On failure, data is not read, so level, auth type and token keep LoginInfo's
            // defaults.
            info.setMsg(getString(object, "msg"));
        }
        return info;
    }
}
