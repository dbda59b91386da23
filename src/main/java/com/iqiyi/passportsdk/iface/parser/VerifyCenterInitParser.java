/*
 * Parses the verification center's init response into VerifyCenterInfo. The code is always set. On
 * "A00000" with a data object, it reads the captcha type, the available captcha names, and the
 * token, second token, content and service number from data.initData. On other codes only msg is
 * set.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.VerifyCenterInfo;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCenterInitParser extends AbsParser<VerifyCenterInfo> {
    @Override
    public VerifyCenterInfo parse(JSONObject object) {
        VerifyCenterInfo response = new VerifyCenterInfo();
        response.setCode(getString(object, "code"));
        if ("A00000".equals(response.getCode())) {
            // data
            JSONObject dataObject = getJsonObject(object, "data");
            if (dataObject != null) {
                response.setCaptchaType(getString(dataObject, "captchaType"));
                JSONArray jsonAvailableCaptchaList = JsonUtils.optArray(dataObject, "availableCaptchaList");
                // Set to a new empty list whenever data is present, so in that case it is non-null
                // even when the array is missing.
                response.setAvailableCaptchaList(new ArrayList<String>());
                if (jsonAvailableCaptchaList != null) {
                    for (int i = 0; i < jsonAvailableCaptchaList.length(); i++) {
                        // An entry that getString rejects is logged and skipped, and the rest are
                        // kept in order.
                        try {
                            response.getAvailableCaptchaList().add(jsonAvailableCaptchaList.getString(i));
                        } catch (JSONException e) {
                            LogUtils2.log("VerifyCenterInitParser ", e.getMessage());
                        }
                    }
                }
                JSONObject jsonInitData = getJsonObject(dataObject, "initData");
                response.setToken(getString(jsonInitData, "token"));
                response.setSecondToken(getString(jsonInitData, "secondToken"));
                response.setContent(getString(jsonInitData, "content"));
                response.setServiceNum(getString(jsonInitData, "serviceNum"));
            }
        } else {
            response.setMsg(getString(object, "msg"));
        }
        return response;
    }
}
