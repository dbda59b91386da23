package com.iqiyi.passportsdk.sns;

/**
 * What the third-party (SNS) login page is opened with: the way's name, its loginType (the number
 * the web login and the statistics use: 1 Baidu, 2 Weibo, 4 QQ, 5 Alipay, 28 Facebook, 30 Xiaomi,
 * 32 Google), the platform it shares with, and whether the login binds instead.
 */
public class AccountBase {

    public enum PlatformID {
        QZONE, SINA
    }

    public String name;
    public int loginType;
    public int platformId;
    public boolean needBind;
    /** The account center asked for this way straight away (WeChat from action 58). */
    public boolean directLogin;
}
