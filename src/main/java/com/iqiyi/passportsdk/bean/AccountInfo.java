package com.iqiyi.passportsdk.bean;

/**
 * The account a phone is already bound to (the P00404 answer): the token that takes the phone
 * over, the account's uid, icon and nickname, and whether it is a member.
 */
public class AccountInfo {
    public String snatchToken;
    public String uid;
    public String icon;
    public String nickname;
    public boolean vip;

    public AccountInfo(String snatchToken, String uid, String icon, String nickname, boolean vip) {
        this.snatchToken = snatchToken;
        this.uid = uid;
        this.icon = icon;
        this.nickname = nickname;
        this.vip = vip;
    }

    public String getSnatchToken() {
        return snatchToken;
    }

    public String getUid() {
        return uid;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isVip() {
        return vip;
    }
}
