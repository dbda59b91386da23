package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.host.request.ResponseParser;
import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.mdevice.model.DeviceStatus;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceListParser;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;

import org.json.JSONObject;

/**
 * The account's device requests (primary device, device lock and trusted devices, online devices),
 * sent for the signed-in user through the passport's HTTP path like the other API classes. A
 * request that needs an SMS check carries the code sent to the user's own phone (getSmsCode).
 */
public class MdeviceApiNew {

    /**
     * The endpoints, built by ApiProxyFactory.
     */
    interface Endpoints {
        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/status.action")
        HttpRequest<JSONObject> status(@ApiParam("authcookie") String authcookie);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/change_phone.action")
        HttpRequest<JSONObject> changePhone(@ApiParam("authcookie") String authcookie, @ApiParam("bind") int bind,
                                            @ApiParam("token") String token, @ApiParam("area_code") String areaCode,
                                            @ApiParam("cellphoneNumber") String phone);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/set_primary.action")
        HttpRequest<JSONObject> setPrimary(@ApiParam("authcookie") String authcookie, @ApiParam("requestType") int requestType,
                                           @ApiParam("area_code") String areaCode, @ApiParam("authCode") String authCode,
                                           @ApiParam("cellphoneNumber") String phone);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/unset_primary.action")
        HttpRequest<JSONObject> unsetPrimary(@ApiParam("authcookie") String authcookie, @ApiParam("requestType") int requestType,
                                             @ApiParam("area_code") String areaCode, @ApiParam("authCode") String authCode,
                                             @ApiParam("cellphoneNumber") String phone);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/online_devices.action")
        HttpRequest<JSONObject> onlineDevices(@ApiParam("authcookie") String authcookie);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/online_detail.action")
        HttpRequest<JSONObject> onlineDetail(@ApiParam("authcookie") String authcookie, @ApiParam("device_id") String deviceId);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/kick_device.action")
        HttpRequest<JSONObject> kickDevice(@ApiParam("authcookie") String authcookie, @ApiParam("device_id") String deviceId,
                                           @ApiParam("device_name") String deviceName, @ApiParam("authCode") String authCode,
                                           @ApiParam("cellphoneNumber") String phone, @ApiParam("area_code") String areaCode);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/trust_devices.action")
        HttpRequest<JSONObject> trustDevices(@ApiParam("authcookie") String authcookie);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/trust_candidates.action")
        HttpRequest<JSONObject> trustCandidates(@ApiParam("authcookie") String authcookie);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/add_trust.action")
        HttpRequest<JSONObject> addTrust(@ApiParam("authcookie") String authcookie, @ApiParam("device_ids") String deviceIds,
                                         @ApiParam("device_names") String deviceNames);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/init_trust.action")
        HttpRequest<JSONObject> initTrust(@ApiParam("authcookie") String authcookie, @ApiParam("device_ids") String deviceIds);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/delete_trust.action")
        HttpRequest<JSONObject> deleteTrust(@ApiParam("authcookie") String authcookie, @ApiParam("device_id") String deviceId,
                                            @ApiParam("authCode") String authCode, @ApiParam("cellphoneNumber") String phone,
                                            @ApiParam("area_code") String areaCode);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/open_protect.action")
        HttpRequest<JSONObject> openProtect(@ApiParam("authcookie") String authcookie);

        @ApiType(1)
        @ApiPath("https://account.example/apis/mdevice/close_protect.action")
        HttpRequest<JSONObject> closeProtect(@ApiParam("authcookie") String authcookie);
    }

    private static Endpoints api() {
        return PassportFacade.getApi(Endpoints.class);
    }

    private static String authcookie() {
        return VipInfoUtils.getAuthCookie();
    }

    private static <T> void send(HttpRequest request, ResponseParser<T> parser, ResponseCallback<T> callback) {
        if (parser != null) {
            request.setParser(parser);
        }
        request.setCallback(callback);
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public static void getMdeviceInfo(ResponseCallback<DeviceStatus> callback) {
        getMdeviceInfo(authcookie(), callback);
    }

    /**
     * The primary-device state of the account an authcookie stands for (one not signed in yet,
     * during an inspection, too).
     */
    public static void getMdeviceInfo(String authcookie, ResponseCallback<DeviceStatus> callback) {
        send(api().status(authcookie), new DeviceStatusParser(), callback);
    }

    /**
     * Binds (bind true) or changes the phone of the signed-in account with the verify token of the
     * phone's SMS check.
     */
    public static void changePhone(boolean bind, String token, String areaCode, String phone, ResponseCallback<JSONObject> callback) {
        send(api().changePhone(authcookie(), bind ? 1 : 0, token, areaCode, phone), null, callback);
    }

    /**
     * Makes this device the primary one (requestType 24, or 25 taking it over from another
     * account) once the SMS code is checked.
     */
    public static void setMdevice(int requestType, String areaCode, String authCode, String phone, ResponseCallback<JSONObject> callback) {
        send(api().setPrimary(authcookie(), requestType, areaCode, authCode, phone), null, callback);
    }

    /**
     * Gives up the primary device (requestType 52) once the SMS code is checked.
     */
    public static void unbindMdevice(int requestType, String areaCode, String authCode, String phone, ResponseCallback<JSONObject> callback) {
        send(api().unsetPrimary(authcookie(), requestType, areaCode, authCode, phone), null, callback);
    }

    /**
     * Sends an SMS code for the check of requestType to the signed-in user's phone.
     */
    public static void getSmsCode(int requestType, String phone, String areaCode, String token, ResponseCallback<JSONObject> callback) {
        send(PassportFacade.getPbApi().getSmsCodeNoPhone(requestType, areaCode, "1", authcookie(), "", token, "0"), null, callback);
    }

    public static void getOnlineDevice(ResponseCallback<DeviceListResponse> callback) {
        send(api().onlineDevices(authcookie()), new OnlineDeviceListParser(), callback);
    }

    public static void getOnlineDeviceDetail(String deviceId, ResponseCallback<DeviceListResponse> callback) {
        send(api().onlineDetail(authcookie(), deviceId), new OnlineDeviceListParser(), callback);
    }

    /**
     * Signs a device out; without a verify code the server may ask for one (P00159).
     */
    public static void kickDevice(String deviceId, String deviceName, String authCode, String phone, String areaCode,
                                  ResponseCallback<JSONObject> callback) {
        send(api().kickDevice(authcookie(), deviceId, deviceName, authCode, phone, areaCode), null, callback);
    }

    public static void getTrustDevice(ResponseCallback<DeviceListResponse> callback) {
        send(api().trustDevices(authcookie()), new OnlineDeviceListParser(), callback);
    }

    /**
     * The online devices that may be added as trusted ones.
     */
    public static void getOnlineTrust(ResponseCallback<JSONObject> callback) {
        send(api().trustCandidates(authcookie()), null, callback);
    }

    /**
     * Adds trusted devices; ids and names are comma-separated, in the same order.
     */
    public static void addTrustDevice(String deviceIds, String deviceNames, ResponseCallback<JSONObject> callback) {
        send(api().addTrust(authcookie(), deviceIds, deviceNames), null, callback);
    }

    /**
     * Turns the device lock on with the first trusted devices (comma-separated ids).
     */
    public static void initTrustDevice(String deviceIds, ResponseCallback<JSONObject> callback) {
        send(api().initTrust(authcookie(), deviceIds), null, callback);
    }

    /**
     * Removes a trusted device; without a verify code the server may ask for one (P00159).
     */
    public static void deleteDevice(String deviceId, String authCode, String phone, String areaCode, ResponseCallback<JSONObject> callback) {
        send(api().deleteTrust(authcookie(), deviceId, authCode, phone, areaCode), null, callback);
    }

    /**
     * Asks to turn the device lock on. The server answers with the devices to choose the trusted
     * ones from, or with data.opened when the lock is on at once.
     */
    public static void openDeviceProtect(final OpenDeviceProtectCallback callback) {
        send(api().openProtect(authcookie()), null, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                if (!"A00000".equals(json.optString("code"))) {
                    callback.onError(json.optString("msg"));
                } else if (json.optJSONObject("data") != null && json.optJSONObject("data").optBoolean("opened")) {
                    callback.onSuspended();
                } else {
                    callback.onSuccess(new OnlineDeviceListParser().parse(json));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onNetworkFailure();
            }
        });
    }

    public static void closeDeviceProtect(ResponseCallback<JSONObject> callback) {
        send(api().closeProtect(authcookie()), null, callback);
    }

    /**
     * Reads the primary-device state: code and msg, then from data login_state, user_name,
     * device_name, over_limit and protect_status.
     */
    static class DeviceStatusParser extends AbsParser<DeviceStatus> {
        @Override
        public DeviceStatus parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            DeviceStatus status = new DeviceStatus();
            status.code = getString(json, "code");
            status.message = getString(json, "msg");
            JSONObject data = getJsonObject(json, "data");
            if (data != null) {
                status.loginState = getInt(data, "login_state");
                status.userName = getString(data, "user_name");
                status.deviceName = getString(data, "device_name");
                status.onlineLimit = new DeviceStatus.OnlineLimit();
                status.onlineLimit.isOverLimit = getInt(data, "over_limit");
                status.setProtectStatus(getInt(data, "protect_status") == 1);
            }
            return status;
        }
    }
}
