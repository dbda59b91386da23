/*
 * Parses a social-login answer and routes its data into the LoginManager singleton according to
 * the status code. The returned LoginResponse carries only the code and message. The user data of
 * a successful login travels through applyLoginResult, while verify or switch answers store
 * tokens, phone, area code or email through the manager's setters. The inherited parse always
 * returns null.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.psdk.base.util.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsLoginParser extends AbsParser<UserInfo.LoginResponse> {
    @Override
    public UserInfo.LoginResponse parse(JSONObject data) {
        return null;
    }

    /**
     * A null response yields an empty LoginResponse; invalid JSON is logged and yields whatever
     * code and message were set before the failure.
     */
    public UserInfo.LoginResponse parseSnsLogin(String response) {
        UserInfo.LoginResponse userInfo = new UserInfo.LoginResponse();
        if (response == null) return userInfo;
        try {
            UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
            JSONObject object = new JSONObject(response);
            String code = getString(object, "code");
            String msg = getString(object, "msg");
            userInfo.resultCode = code;
            // The server message is kept in the email field of the returned object.
            userInfo.email = msg;
            JSONObject data = getJsonObject(object, "data");
            // Codes other than the five handled here change nothing beyond the returned code and
            // message.
            switch (code) {
                // Success fills a second LoginResponse from userinfo, cookie_qencry and, when
                // present, guidResult. applyLoginResult then clears the pending phone state and
                // keeps that response for getLoginResult.
                case "A00000": {
                    JSONObject cookie_qencry = getJsonObject(data, "cookie_qencry");
                    JSONObject account = getJsonObject(data, "userinfo");
                    JSONObject userVerify = getJsonObject(data, "guidResult");
                    loginResponse.setUid( getString(account, "uid"));
                    loginResponse.cookieQencry = getString(cookie_qencry, "value");
                    loginResponse.uname = getString(account, "nickname");
                    loginResponse.phoneNumber = getString(account, "phoneno");
                    if (userVerify != null) {
                        loginResponse.gender = getString(userVerify, "privilege_content");
                        loginResponse.city = getString(userVerify, "choose_content");
                        loginResponse.address = getString(userVerify, "accept_notice");
                        loginResponse.zone = getString(userVerify, "bind_type");
                    }
                    LoginManager.getInstance().applyLoginResult(loginResponse);
                    break;
                }
                // Verification is needed. The token goes to UserSession's phone-number slot
                // through saveTokenWithFlag with true, next to the phone and area code, each read
                // with "" as the default.
                case "P00801":{
                    if (data != null) {
                        LoginManager.getInstance().saveTokenWithFlag(getStringOrDefault(data, "token", ""), true);
                        LoginManager.getInstance().setPhone(getStringOrDefault(data, "phone", ""));
                        LoginManager.getInstance().setAreaCode(getStringOrDefault(data, "area_code", ""));
                    }
                    break;
                }
                // Like P00801, but an email address takes the place of the phone and area code.
                case "P00803":{
                    if (data != null) {
                        LoginManager.getInstance().saveTokenWithFlag(getStringOrDefault(data, "token", ""), true);
                        LoginManager.getInstance().setEmail(getStringOrDefault(data,"email", ""));
                    }
                    break;
                }
                case "P00807":{
                    if (data != null) {
                        // P00807 tokens go to the local field read by getToken; P01118 tokens go
                        // to UserSession, read by getLoginToken.
                        LoginManager.getInstance().setToken(getStringOrDefault(data, "token", ""));
                    }
                    break;
                }
                case "P01118":{
                    if (data != null) {
                        LoginManager.getInstance().setLoginToken(getStringOrDefault(data, "token", ""));
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            LogUtils2.log("SNSLoginParser---->",e.getMessage());
        }
        return userInfo;
    }
}
