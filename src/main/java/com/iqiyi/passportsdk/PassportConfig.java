package com.iqiyi.passportsdk;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.core.PassportUrls;

/**
 * The passport SDK's own settings, read statically by the login code and pages: the app id, the
 * carriers' one-key login ids, the H5 pages that bind a phone or confirm a new device, the QR image
 * of a QR login, and the switches of the bind-phone, verify and device pages. The SDK's init fills
 * what the host app hands it; the rest keeps the defaults below.
 */
public class PassportConfig {

    private static final PassportConfig INSTANCE = new PassportConfig();

    public Object appId = "";
    public String cmccAppId = "";
    public String cmccAppKey = "";
    public String authKey = "";
    public String userToken = "";
    public String fingerLoginKey = "";
    public String fingerLoginToken = "";
    public String defaultAreaCode = "86";
    /** 1: no phone binding is asked for after a third-party login. */
    public int bindPhoneMode;
    /** 1: the profile page verifies before an edit. */
    public int verifyMode;
    public boolean bindPhoneByH5;
    public boolean bindPhoneRequired;
    public boolean changePhoneEnabled = true;
    public boolean emailBound;
    public boolean mdeviceEnabled = true;

    public static PassportConfig getInstance() {
        return INSTANCE;
    }

    public static Pair<String, String> getAppIdAndKey() {
        return new Pair<>(INSTANCE.cmccAppId, INSTANCE.cmccAppKey);
    }

    public static Pair<String, String> getCmccConfig() {
        return getAppIdAndKey();
    }

    public static String getAuthKey() {
        return INSTANCE.authKey;
    }

    public static String getUserToken() {
        return INSTANCE.userToken;
    }

    public static String getFingerLoginKey() {
        return INSTANCE.fingerLoginKey;
    }

    public static String getFingerLoginToken() {
        return INSTANCE.fingerLoginToken;
    }

    public static String getDefaultAreaCode() {
        return INSTANCE.defaultAreaCode;
    }

    public static int getBindPhoneMode() {
        return INSTANCE.bindPhoneMode;
    }

    public static int getVerifyMode() {
        return INSTANCE.verifyMode;
    }

    public static boolean isBindPhoneByH5() {
        return INSTANCE.bindPhoneByH5;
    }

    public static boolean isBindPhoneRequired() {
        return INSTANCE.bindPhoneRequired;
    }

    public static boolean isChangePhoneEnabled() {
        return INSTANCE.changePhoneEnabled;
    }

    public static boolean isEmailBound() {
        return INSTANCE.emailBound;
    }

    public static boolean isMdeviceEnabled() {
        return INSTANCE.mdeviceEnabled;
    }

    public static String getBindPhoneUrl() {
        return PassportUrls.resolve("https://www.passport.example/pages/secure/bind_phone.action");
    }

    public static String getNewDeviceUrl() {
        return PassportUrls.resolve("https://www.passport.example/pages/secure/new_device.action");
    }

    /**
     * The image of the QR code that a phone scans to confirm the login of token; size is its
     * width in pixels.
     */
    public static String getQrImageUrl(String size, String token, int source) {
        return PassportUrls.resolve("https://passport.example/apis/qrcode/token_image.action?width=" + size
                + "&token=" + PassportUrls.encodeParam(token) + "&source=" + source);
    }
}
