/*
 * Turns a device-info JSON response into a DeviceInfo; code and msg are always kept, and the
 * device fields are filled only for code A00000 with a data object.
 */
package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class DeviceInfoParser extends AbsParser<DeviceInfoParser.DeviceInfo> {

    @Override
    public DeviceInfo parse(JSONObject json) {
        String code = getString(json, "code");
        String msg = getString(json, "msg");
        DeviceInfo info = new DeviceInfo();
        info.code = code;
        info.msg = msg;
        // For any other code, or when the data object is missing, the numeric fields stay 0 and
        // the strings stay null.
        if (TextUtils.equals("A00000", code)) {
            JSONObject object = getJsonObject(json, "data");
            if (object != null) {
                info.agentGroup = getInt(object, "agent_group");
                info.deviceName = getString(object, "device_name");
                info.deviceId = getString(object, "device_id");
                info.codeType = getInt(object, "Code_type");
                info.agentType = getInt(object, "agent_type");
                info.city = getString(object, "city");
            }
        }
        return info;
    }

    public class DeviceInfo {
        String code;
        String msg;
        public int agentGroup;
        public String deviceName;
        public int agentType;
        /**
         * code, msg and deviceId are package-private; AccountHelper in this package reads code,
         * msg and deviceId.
         */
        String deviceId;
        public int codeType;
        public String city;

    }
}
