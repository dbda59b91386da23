package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;

import org.json.JSONObject;

/**
 * The passport endpoint of the login through a sibling app, registered with the other APIs at
 * init: the token the sibling app handed over is exchanged for an authcookie of the same user.
 */
public interface IInterflowApi {

    @ApiType(1)
    @ApiPath("https://account.example/apis/sso/token_login.action")
    HttpRequest<JSONObject> tokenLogin(@ApiParam("token") String token, @ApiParam("envinfo") String envinfo);
}
