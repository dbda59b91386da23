package com.iqiyi.passportsdk.bean;

/**
 * What the server says about a verified phone (verifyPhoneResult): whether its user is new,
 * whether it is to be bound and how, and the account it belongs to.
 */
public class LoginInfo2 {
    public int newUser;
    public int toBind;
    public int notAllowBindOld;
    public int bindType;
    public String accountType;
    public String name;
    public int accountMode;
    public int loginMode;
    public String phoneNumber;
    public int phoneVerified;
}
