/*
 * Declares the youth-mode endpoints as annotated methods with no bodies, so the only code that
 * runs here is getInstance. Each method's @ApiPath gives the endpoint and each @ApiParam names the
 * request parameter its argument is sent as. Every method returns an HttpRequest typed to a
 * JSONObject answer, carries the same @ApiType value and takes authcookie first. The real-name
 * calls and verifyIdentityTailNum also share a process_id parameter, and all appeal calls send
 * stime.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.psdk.base.PassportFacade;

import org.json.JSONObject;

/**
 * The passport endpoints of youth mode (its password and the real-name appeal), built
 * by ApiProxyFactory like the other API interfaces. stime is the time of the call, in ms.
 */
public interface PassportClient {

    /**
     * Asks PassportFacade for the implementation of this interface on each call; no instance is
     * cached in this interface.
     */
    static PassportClient getInstance() {
        return PassportFacade.getApi(PassportClient.class);
    }

    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/has_secret.action")
    HttpRequest<JSONObject> queryIfSetYouthPwd(@ApiParam("authcookie") String authcookie);

    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/set_secret.action")
    HttpRequest<JSONObject> setYouthPwd(@ApiParam("authcookie") String authcookie, @ApiParam("secret") String pwd);

    /**
     * Both passwords go out in one request, the old under old_secret and the new under secret.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/modify_secret.action")
    HttpRequest<JSONObject> modifyYouthPwd(@ApiParam("authcookie") String authcookie,
                                           @ApiParam("old_secret") String oldPwd, @ApiParam("secret") String newPwd);

    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/verify_secret.action")
    HttpRequest<JSONObject> verifyYouthPwd(@ApiParam("authcookie") String authcookie, @ApiParam("secret") String pwd);

    /**
     * The Java names differ from the parameter names: id is sent as card_tail and name as
     * real_name.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/verify_real_name.action")
    HttpRequest<JSONObject> verifyRealName(@ApiParam("authcookie") String authcookie, @ApiParam("process_id") String processId,
                                           @ApiParam("real_name") String name, @ApiParam("card_tail") String id,
                                           @ApiParam("stime") long stime);

    /**
     * The phone goes together with its area_code, and picUrl is sent as pic_url.
     */
    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/check_real_name.action")
    HttpRequest<JSONObject> checkRealName(@ApiParam("authcookie") String authcookie, @ApiParam("process_id") String processId,
                                          @ApiParam("phone") String phone, @ApiParam("area_code") String areaCode,
                                          @ApiParam("pic_url") String picUrl, @ApiParam("stime") long stime);

    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/verify_card_tail.action")
    HttpRequest<JSONObject> verifyIdentityTailNum(@ApiParam("authcookie") String authcookie,
                                                  @ApiParam("process_id") String processId,
                                                  @ApiParam("card_tail") String identityTailNum, @ApiParam("stime") long stime);

    @ApiType(1)
    @ApiPath("https://account.example/apis/youth/appeal_status.action")
    HttpRequest<JSONObject> queryAppealStatus(@ApiParam("authcookie") String authcookie, @ApiParam("stime") long stime);
}
