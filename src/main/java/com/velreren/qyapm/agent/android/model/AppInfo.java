/*
 * Device and app fields shared by every info record. Each field is seeded from a QyApm static
 * getter when the object is built and can be overwritten through its setter. Subclasses such as
 * JsonInfo and QosInfo use the setters to restore these values after reading them from a Parcel.
 */
package com.velreren.qyapm.agent.android.model;

import com.velreren.qyapm.agent.android.QyApm;

public class AppInfo {
    // device info
    private String sessionId = QyApm.getSessionId();
    /**
     * Several fields are seeded from getters with other names: deviceId from getUserId, platform
     * from getChannelId, channel from getDeviceModel, resolution from getOsVersion and
     * manufacturer from getBrand. Check the source getter before relying on a field's name.
     */
    private String deviceId = QyApm.getUserId();
    private String packageName = QyApm.getPackageName();
    private String platform = QyApm.getChannelId();
    private String channel = QyApm.getDeviceModel();
    private String osVersion = QyApm.getOsVersion();
    private String appVersion = QyApm.getAppVersion();
    private String resolution = QyApm.getOsVersion();
    private String imei = QyApm.getImei();
    private String manufacturer = QyApm.getBrand();
    private String networkType = QyApm.getNetworkType();

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public void setPlatform(String platform) { this.platform = platform; }

    public String getOsVersion() { return osVersion; }

    public String getChannel() { return channel; }

    public String getImei() { return imei; }

    public String getDeviceId() {
        return deviceId;
    }

    public String getManufacturer() { return manufacturer; }

    public String getNetworkType() { return networkType; }

    public String getResolution() { return resolution; }

    public String getAppVersion() { return appVersion; }

    public String getSessionId() {
        return sessionId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The setters overwrite the seeded values. The Parcel constructors in JsonInfo and QosInfo
     * call them in the same order in which their writeToParcel writes the getters.
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
