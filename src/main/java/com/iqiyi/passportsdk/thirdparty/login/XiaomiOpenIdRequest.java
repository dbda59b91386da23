/*
 * Queries Xiaomi's open account service for the openId that matches an app id and access token.
 * getUrl builds the query without the common passport parameters. parse returns the openId only
 * when code is 0 and a data object is present, and null otherwise.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class XiaomiOpenIdRequest extends AbsParser<String> {

    public String getUrl(String appId, String accessToken) {
        StringBuilder urlBuilder = new StringBuilder("https://open.account.xiaomi.com/user/openidV2");
        urlBuilder.append("?");
        urlBuilder.append("agenttype").append("=").append("21").append("&");
        urlBuilder.append("clientId").append("=").append(appId).append("&");
        urlBuilder.append("token").append("=").append(accessToken);
        return urlBuilder.toString();
    }

    @Override
    public String parse(JSONObject data) {
        // A missing code defaults to -1, so a reply without one counts as a failure.
        long code = getLongOrDefault(data, "code", -1L);
        if (code != 0) {
            return null;
        }
        JSONObject dataObj = getJsonObject(data, "data");
        if (dataObj != null) {
            return getStringOrDefault(dataObj, "openId", null);
        }
        return null;
    }
}
