/*
 * Fetches the signed-in user's third-party binding list from the passport bind-info endpoint and
 * hands it to the caller as SnsBindInfo objects. getSnsBindInfo builds a no-cache request carrying
 * the auth cookie and sends it through the passport HTTP executor. Its inner callback turns the
 * JSON answer into a list; a missing or non-success answer and transport errors go to the caller's
 * onFailure.
 */
package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which third-party accounts (WeChat 29, QQ 4) the signed-in user has bound, as the account page
 * shows them. The answer's data is a list of {sns_type, is_bind, nickname}; a refused answer
 * reaches onFailure with its msg.
 */
public class SnsBindApi {

    private static final String BIND_INFO = "https://passport.example/apis/thirdparty/bind_info.action";

    public static void getSnsBindInfo(final ResponseCallback<List<SnsBindInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        String authcookie = VipInfoUtils.getAuthCookie();
        // A missing auth cookie is sent as an empty value, so the parameter is always present.
        params.put("authcookie", authcookie == null ? "" : authcookie);
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).setMethod(1).setUrl(BIND_INFO)
                .setParams(params).setNoCache().setCallback(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject json) {
                        // Any code other than A00000 counts as refused. A null body reaches
                        // onFailure with null, otherwise onFailure gets the answer's msg, which is
                        // empty when absent.
                        if (json == null || !"A00000".equals(json.optString("code"))) {
                            callback.onFailure(json == null ? null : json.optString("msg"));
                            return;
                        }
                        List<SnsBindInfo> list = new ArrayList<>();
                        JSONArray data = json.optJSONArray("data");
                        // A missing data array still ends in onSuccess2, with an empty list rather
                        // than a failure.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than data.
                            if (item == null) {
                                continue;
                            }
                            SnsBindInfo info = new SnsBindInfo();
                            // Absent fields fall back to the opt defaults: sns_type 0, is_bind
                            // false, nickname empty.
                            info.snsType = item.optInt("sns_type");
                            info.isBind = item.optBoolean("is_bind");
                            info.nickname = item.optString("nickname");
                            list.add(info);
                        }
                        callback.onSuccess2(list);
                    }

                    @Override
                    public void onFailure(Object error) {
                        // Transport errors pass through to the caller unchanged.
                        callback.onFailure(error);
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
