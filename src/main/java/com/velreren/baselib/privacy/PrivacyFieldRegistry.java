/*
 * Static registry of one record per guarded value, each built with a key name, a permission string
 * (empty for none), a boolean, an integer level from 1 to 4 and a default value. Levels group the
 * values: 1 for device and subscriber IDs and the hardware address, 2 for the remaining telephony
 * values, the Wi-Fi MAC and Android ID, 3 for clipboard and installed-package data, 4 for SSID,
 * BSSID and network type. Every field is volatile and static, and each getter returns that shared
 * field itself.
 */
package com.velreren.baselib.privacy;

import android.Manifest;

import java.util.ArrayList;

import com.velreren.baselib.privacy.model.AppInfoRecord;
import com.velreren.baselib.privacy.model.ClipDescRecord;
import com.velreren.baselib.privacy.model.ClipRecord;
import com.velreren.baselib.privacy.model.NetworkRecord;
import com.velreren.baselib.privacy.model.PackageRecord;
import com.velreren.baselib.privacy.model.PhoneInfoRecord;

/**
 * Holds no instance state; all access goes through the static getters.
 */
public class PrivacyFieldRegistry {
    /**
     * 对应phone.getDeviceId()
     */
    private volatile static PhoneInfoRecord deviceId = new PhoneInfoRecord(
            "deviceId",
            Manifest.permission.READ_PHONE_STATE,
            false,
            1,
            "");

    /**
     * Returns the deviceId record: READ_PHONE_STATE, boolean false, level 1, empty default; the
     * other telephony records follow this pattern with their own levels.
     */
    public static PhoneInfoRecord getDeviceId() {
        return deviceId;
    }

    /**
     * 对应phone.getDeviceId(int)
     */
    private volatile static PhoneInfoRecord deviceIdIndex = new PhoneInfoRecord(
            "deviceIdIndex",
            Manifest.permission.READ_PHONE_STATE,
            true,
            1,
            "");

    /**
     * The index variant differs from deviceId only in its boolean, true here, as with every Index
     * record below.
     */
    public static PhoneInfoRecord getDeviceIdIndex() {
        return deviceIdIndex;
    }

    /**
     * 对应phone.getSubscriberId()
     */
    private volatile static PhoneInfoRecord subscriberId = new PhoneInfoRecord(
            "subscriberId",
            Manifest.permission.READ_PHONE_STATE,
            false,
            1,
            "");

    /**
     * subscriberId repeats deviceId's settings exactly, level 1 included.
     */
    public static PhoneInfoRecord getSubscriberId() {
        return subscriberId;
    }

    /**
     * 对应phone.getSubscriberId(int)
     */
    private volatile static PhoneInfoRecord subscriberIdIndex = new PhoneInfoRecord(
            "subscriberIdIndex",
            Manifest.permission.READ_PHONE_STATE,
            true,
            1,
            "");

    public static PhoneInfoRecord getSubscriberIdIndex() {
        return subscriberIdIndex;
    }

    /**
     * 对应networkInterface.getHardwareAddress()
     */
    private volatile static PhoneInfoRecord hardwareAddress = new PhoneInfoRecord(
            "hardwareAddress",
            "",
            true,
            1,
            "");

    /**
     * hardwareAddress is the only level-1 record with an empty permission string.
     */
    public static PhoneInfoRecord getHardwareAddress() {
        return hardwareAddress;
    }

    /**
     * 对应wifiInfo.getMacAddress()
     */
    private volatile static PhoneInfoRecord wifiMacAddress = new PhoneInfoRecord(
            "wifiMacAddress",
            Manifest.permission.ACCESS_WIFI_STATE,
            false,
            2,
            "02:00:00:00:00:00");

    /**
     * The only string record with a non-empty default, "02:00:00:00:00:00", which is also the
     * first entry of PrivacyApi.invalidMacs, so a caller filtering on that list treats this
     * default as no MAC.
     */
    public static PhoneInfoRecord getWifiMacAddress() {
        return wifiMacAddress;
    }

    /**
     * 对应phone.getImei()
     */
    private volatile static PhoneInfoRecord imei = new PhoneInfoRecord(
            "imei",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    /**
     * Level 2 and READ_PHONE_STATE, like the other telephony records from here through
     * voiceMailNumber.
     */
    public static PhoneInfoRecord getImei() {
        return imei;
    }

    /**
     * 对应phone.getImei(int)
     */
    private volatile static PhoneInfoRecord imeiIndex = new PhoneInfoRecord(
            "imeiIndex",
            Manifest.permission.READ_PHONE_STATE,
            true,
            2,
            "");

    public static PhoneInfoRecord getImeiIndex() {
        return imeiIndex;
    }

    /**
     * 对应phone.getDeviceSoftwareVersion()
     */
    private volatile static PhoneInfoRecord deviceSoftwareVersion = new PhoneInfoRecord(
            "deviceSoftwareVersion",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    public static PhoneInfoRecord getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    /**
     * 对应phone.getLine1Number()
     */
    private volatile static PhoneInfoRecord line1Number = new PhoneInfoRecord(
            "line1Number",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    public static PhoneInfoRecord getLine1Number() {
        return line1Number;
    }

    /**
     * 对应phone.getMeid()
     */
    private volatile static PhoneInfoRecord meid = new PhoneInfoRecord(
            "meid",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    /**
     * meid and meidIndex mirror imei and imeiIndex: same permission, level 2, booleans false and
     * true.
     */
    public static PhoneInfoRecord getMeid() {
        return meid;
    }

    /**
     * 对应phone.getMeid(int)
     */
    private volatile static PhoneInfoRecord meidIndex = new PhoneInfoRecord(
            "meidIndex",
            Manifest.permission.READ_PHONE_STATE,
            true,
            2,
            "");

    public static PhoneInfoRecord getMeidIndex() {
        return meidIndex;
    }

    /**
     * 对应phone.getSimSerialNumber()
     */
    private volatile static PhoneInfoRecord simSerialNumber = new PhoneInfoRecord(
            "simSerialNumber",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    public static PhoneInfoRecord getSimSerialNumber() {
        return simSerialNumber;
    }

    /**
     * 对应phone.getVoiceMailNumber()
     */
    private volatile static PhoneInfoRecord voiceMailNumber = new PhoneInfoRecord(
            "voiceMailNumber",
            Manifest.permission.READ_PHONE_STATE,
            false,
            2,
            "");

    public static PhoneInfoRecord getVoiceMailNumber() {
        return voiceMailNumber;
    }

    /**
     * 对应 Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
     */
    private volatile static PhoneInfoRecord androidId = new PhoneInfoRecord(
            "androidId",
            "",
            false,
            2,
            "");

    /**
     * androidId is level 2 but, unlike the telephony records, has an empty permission string.
     */
    public static PhoneInfoRecord getAndroidId() {
        return androidId;
    }

    /**
     * 对应 clipboardManager.getPrimaryClip()
     */
    private volatile static ClipRecord primaryClip = new ClipRecord(
            "primaryClip",
            "",
            false,
            3,
            null);

    /**
     * Clipboard records default to null rather than an empty value, unlike the string records.
     */
    public static ClipRecord getPrimaryClip() {
        return primaryClip;
    }

    /**
     * 对应 clipboardManager.getPrimaryClipDescription()
     */
    private volatile static ClipDescRecord primaryClipDescription = new ClipDescRecord(
            "primaryClipDescription",
            "",
            false,
            3,
            null);

    /**
     * Same settings as primaryClip: empty permission, boolean false, level 3, null default.
     */
    public static ClipDescRecord getPrimaryClipDescription() {
        return primaryClipDescription;
    }

    /**
     * 对应 pm.getInstalledPackages(0)
     */
    private volatile static PackageRecord installedPackages = new PackageRecord(
            "installedPackages",
            "",
            true,
            3,
            new ArrayList<>());

    /**
     * Its default is an empty list created once at class load.
     */
    public static PackageRecord getInstalledPackages() {
        return installedPackages;
    }

    /**
     * 对应 pm.getInstalledApplications(0)
     */
    private volatile static AppInfoRecord installedApplications = new AppInfoRecord(
            "installedApplications",
            "",
            true,
            3,
            new ArrayList<>());

    /**
     * Like installedPackages: empty permission, boolean true, level 3, default an empty list.
     */
    public static AppInfoRecord getInstalledApplications() {
        return installedApplications;
    }

    /**
     * 对应 wifiInfo.getSSID()
     */
    private volatile static PhoneInfoRecord ssid = new PhoneInfoRecord(
            "ssid",
            "",
            false,
            4,
            "");

    /**
     * Wi-Fi SSID and BSSID share level 4 and need no permission string.
     */
    public static PhoneInfoRecord getSsid() {
        return ssid;
    }

    /**
     * 对应 wifiInfo.getBssid()
     */
    private volatile static PhoneInfoRecord bssid = new PhoneInfoRecord(
            "bssid",
            "",
            false,
            4,
            "");

    public static PhoneInfoRecord getBssid() {
        return bssid;
    }

    /**
     * 对应 telephonyManager.getNetworkType()
     */

    private volatile static NetworkRecord networkType = new NetworkRecord(
            "networkType",
            Manifest.permission.READ_PHONE_STATE,
            false,
            4,
            0);

    /**
     * Default 0 matches the value PrivacyApi.getNetType returns when the provider gives an empty
     * or unparsable result.
     */
    public static NetworkRecord getNetworkType() {
        return networkType;
    }
}
