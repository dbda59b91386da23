/*
 * Fetches the signed-in user's task list with a single request that carries the authcookie. The
 * reply is routed to the Callback2: onSuccess gets the whole reply, onFailure gets the server's
 * code and msg, and onException gets a transport failure. The request is built in full, callback
 * included, before it is handed to the host's HTTP executor.
 */
package com.iqiyi.passportsdk.task;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.Callback2;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in user's points tasks (groups of tasks, each with its channelCode, such as
 * "Portrait" or "Nickname"), as the profile page asks for them to offer points for the avatar and
 * nickname.
 */
public class GrowthTaskFetcher {
    private static final String TASK_LIST = "https://account.example/apis/growth/task_list.action";

    public void fetchTaskList(final Callback2<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        String authCookie = VipInfoUtils.getAuthCookie();
        // With no cookie the parameter is still sent, as an empty string, rather than left out.
        params.put("authcookie", authCookie == null ? "" : authCookie);
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).setMethod(1).setUrl(TASK_LIST)
                .setParams(params).setNoCache().setCallback(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject reply) {
                        // Only "A00000" counts as success. For example,
                        // {"code":"P00001","msg":"x"} gives onFailure("P00001", "x"), and a null
                        // reply gives onFailure("", "").
                        if (reply != null && "A00000".equals(reply.optString("code"))) {
                            callback.onSuccess(reply);
                        } else {
                            callback.onFailure(reply == null ? "" : reply.optString("code"),
                                    reply == null ? "" : reply.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // A non-Throwable error is wrapped in an Exception whose message is its
                        // String.valueOf, so a null error becomes an Exception with the message
                        // "null".
                        callback.onException(error instanceof Throwable ? (Throwable) error
                                : new Exception(String.valueOf(error)));
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
