package com.iqiyi.passportsdk.theme;

/**
 * The ids and keys the app holds for the sign-in services it offers (third-party and carrier
 * login). The host hands them in through its PassportOperations; each is empty until it does.
 */
public class AppCredentials {
    public String partnerId = "";
    public String merchantId = "";
    public String qqAppId = "";
    public String altAppId = "";
    public String weiboAppKey = "";
    public String wxAppId = "";
    public String telecomAppId = "";
    public String telecomAppKey = "";
    public String unicomAppId = "";
    public String unicomAppKey = "";
}
