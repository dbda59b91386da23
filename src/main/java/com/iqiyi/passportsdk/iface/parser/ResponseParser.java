/*
 * Builds a fresh LoginResponse with new, empty Vip, TennisVip, FunVip and SportVip objects. It
 * copies "code" into resultCode and "message" into email, then hands the data array to the
 * inherited parseItems to fill in the rest.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser extends AbsParser<UserInfo.LoginResponse> {
    @Override
    public UserInfo.LoginResponse parse(JSONObject jsonObject) {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        UserInfo.Vip vip = new UserInfo.Vip();
        UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
        UserInfo.FunVip funVip = new UserInfo.FunVip();
        UserInfo.SportVip sportVip = new UserInfo.SportVip();
        // Attached before parseItems runs, so each VIP field is non-null when it is called.
        response.vip = vip;
        response.tennisVip = tennisVip;
        response.funVip = funVip;
        response.sportVip = sportVip;
        String nextStep = getString(jsonObject, "code");
        String errorInfo = getString(jsonObject, "message");
        JSONArray data = getJsonArray(jsonObject, "data");
        response.resultCode = nextStep;
        // The server message is kept in the email field.
        response.email = errorInfo;
        parseItems(data, response);
        return response;
    }
}
