/*
 * Default UserInfoSource that gathers identifiers from app services: the user and passport IDs
 * come from the "passport" module, and the other IDs from QyContext and DeviceUtils.
 */
package com.velreren.security.fingerprint.wrapper.user;

import android.content.Context;

import kit.core.device.DeviceUtils;

import org.velreren.context.QyContext;
import org.velreren.video.module.appinfo.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

public class ModuleUserInfo implements UserInfoSource {

    /**
     * Looked up on every call rather than cached, so getUserId and getPassportUserId read from
     * whatever module ModuleManager returns at that moment.
     */
    private PassportApi getPassportModule() {
        return ModuleManager.getModule("passport", PassportApi.class);
    }

    @Override
    public String getUserId() {
        return this.getPassportModule().getUserId();
    }

    @Override
    public String getQiyiId(Context context) {
        return QyContext.getQiyiId(context);
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    @Override
    public String getPassportUserId() {
        return this.getPassportModule().getPassportId();
    }
}
