/*
 * Turns the JSON answer of a device-list request into a DeviceListResponse. The top-level code and
 * message are read first, and the phone, the selection limit and the devices only when a data
 * object is present. Every value is read through the getters inherited from AbsParser.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.DeviceListResponse;
import com.iqiyi.passportsdk.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a device list answer: code and msg always, then from data the phone the check goes to,
 * how many devices may be chosen (max) and the devices.
 */
public class OnlineDeviceListParser extends AbsParser<DeviceListResponse> {

    @Override
    public DeviceListResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceListResponse response = new DeviceListResponse();
        response.code = getString(json, "code");
        response.message = getString(json, "msg");
        // Once json is not null, deviceList is always a list, never null, so callers get an empty
        // list when data or devices is missing.
        response.deviceList = new ArrayList<>();
        JSONObject data = getJsonObject(json, "data");
        // An answer without data, for example an error answer, keeps only code and message;
        // phoneNumber stays null and maxSelectCount stays 0.
        if (data == null) {
            return response;
        }
        response.phoneNumber = getString(data, "phone");
        response.maxSelectCount = getInt(data, "max");
        JSONArray devices = getJsonArray(data, "devices");
        // The null check sits in the loop condition, so a missing devices array gives zero passes.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject item = getJsonObjectAt(devices, i);
            // An entry read as null is skipped, so the list can be shorter than the array: three
            // entries with one null give two devices.
            if (item == null) {
                continue;
            }
            DeviceListResponse.DeviceInfo info = new DeviceListResponse.DeviceInfo();
            info.deviceId = getString(item, "device_id");
            info.deviceName = getString(item, "device_name");
            info.iconUrl = getString(item, "icon");
            info.platform = getString(item, "platform");
            info.version = getString(item, "version");
            info.platformCode = getString(item, "platform_code");
            info.primary = getInt(item, "primary");
            info.online = getInt(item, "online");
            info.playing = getInt(item, "playing");
            info.lastVisitTime = getString(item, "last_visit_time");
            info.lastVisitPlace = getString(item, "last_visit_place");
            info.lastLoginTime = getString(item, "last_login_time");
            info.lastLoginPlace = getString(item, "last_login_place");
            response.deviceList.add(info);
        }
        return response;
    }
}
