/*
 * Builds and sends the two signed JSON requests of the metro SMS flow. One asks the gateway to
 * send a code to a phone number, and the other submits that code together with device identifiers.
 * Each signature is a hash of the signed text followed by the app key and then the secret.
 * Requests go through the passport HTTP executor with caching off, and responses reach the
 * caller's ResponseCallback.
 */
package com.iqiyi.pbui.metro;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.CryptoUtils;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.context.QyContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MetroSmsService {

    private static final String metroAppKey = "APP_KEY_PLACEHOLDER";
    private static final String metroAppSecret = "APP_SECRET_PLACEHOLDER";
    private static final String metroUrlImp = "metro-gateway.example";
    /**
     * Both request URLs extend this gateway base path.
     */
    private static final String METRO_ENDPOINT = "https://" + metroUrlImp + "/gateway/partner";
    private static final String METRO_VERIFY_URL = METRO_ENDPOINT + "/mobileSendSMS";
    private static final String METRO_VERIFY_PASS_URL = METRO_ENDPOINT + "/mobileAccessControl";

    /**
     * The signature covers phone, key and secret in that order, and the body carries only mobileno
     * and sign.
     */
    public void sendSmsCode(String phone, ResponseCallback<JSONObject> responseCallback) {
        // metro 签名
        String sign = CryptoUtils.hash(phone + metroAppKey + metroAppSecret);
        // 请求参数
        JSONObject dataObject = new JSONObject();
        JsonUtils.putValue(dataObject, "mobileno", phone);
        JsonUtils.putValue(dataObject, "sign", sign);
        // The JSON text and the application/json content type are handed to the request through
        // setApiKey.
        HttpRequest httpRequest = HttpRequest.create(JSONObject.class)
                .setMethod(1)
                .setUrl(METRO_VERIFY_URL)
                .setApiKey(dataObject.toString(), "application/json")
                .setNoCache();
        httpRequest.setCallback(responseCallback);
        PassportFacade.getHttpExecutor().sendRequest(httpRequest);
    }

    public void verifySmsCode(String phone, String code, ResponseCallback<JSONObject> responseCallback) {
        // 请求参数
        JSONObject dataObject = new JSONObject();
        // The inner data names the device by its UUID and MAC address, alongside the phone and
        // code.
        String appid = StringUtils.getDeviceUuid();
        String mac = QyContext.getMacAddress(PassportFacade.getContext());
        JsonUtils.putValue(dataObject, "guid", appid);
        JsonUtils.putValue(dataObject, "mac", mac);
        JsonUtils.putValue(dataObject, "mobileno", phone);
        JsonUtils.putValue(dataObject, "code", code);
        String sdata = dataObject.toString();
        // The hash covers the exact serialized sdata string, which is then sent as a string field
        // rather than a nested object, so the receiver can hash the same text. Any change to these
        // fields or their order changes the signature.
        String sign = CryptoUtils.hash(sdata + metroAppKey + metroAppSecret);
        JSONObject requestData = new JSONObject();
        JsonUtils.putValue(requestData, "sdata", sdata);
        JsonUtils.putValue(requestData, "sign", sign);
        Map<String, String> map = new HashMap<>();
        HttpRequest httpRequest = HttpRequest.create(JSONObject.class)
                .setMethod(1)
                .setUrl(METRO_VERIFY_PASS_URL)
                .setApiKey(requestData.toString(), "application/json")
                .setHeaders(map)
                .setNoCache();
        httpRequest.setCallback(responseCallback);
        PassportFacade.getHttpExecutor().sendRequest(httpRequest);
    }
}
