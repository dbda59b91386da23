/*
 * Carries a device identifier, session identifier and token that are set only by the
 * three-argument constructor and read through getters. The no-argument constructor leaves all
 * three null. The partnerToken argument is what getToken returns.
 */
package com.velreren.security.fingerprint.entity;

public class DeviceInfo extends InfoBase {

    private String deviceId;
    private String sessionId;
    private String token;

    public DeviceInfo() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public DeviceInfo(String deviceId, String sessionId, String partnerToken) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.token = partnerToken;
    }
}
