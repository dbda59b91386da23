/*
 * Supplies user and device identifiers to the fingerprint library by delegating each
 * UserInfoSource call to the passport module, QyContext or DeviceUtils.
 */
package com.iqiyi.muses.statistics.fingerprint;

import android.content.Context;

import com.velreren.security.fingerprint.wrapper.user.UserInfoSource;
import kit.core.device.DeviceUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.appinfo.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

public class DeviceInfoProvider implements UserInfoSource {

    /**
     * Looks the passport module up from ModuleManager on every call rather than caching it, so
     * getUserId and getPassportUserId each fetch it anew.
     */
    private PassportApi getPassportModule() {
        return ModuleManager.getModule("passport", PassportApi.class);
    }

    @Override
    public String getUserId() {
        return getPassportModule().getUserId();
    }

    @Override
    public String getQiyiId(Context mContext) {
        return QyContext.getQiyiId(mContext);
    }

    @Override
    public String getDeviceId(Context mContext) {
        return DeviceUtils.getDeviceId(mContext);
    }

    @Override
    public String getPassportUserId() {
        return getPassportModule().getPassportId();
    }
}
