package com.iqiyi.passportsdk.bean;

/**
 * The "scene" a verify-code request names: setting this device as the account's primary device,
 * or as a secondary one.
 */
public class VerifyScene {
    public static final String PRIMARY = "primary_device";
    public static final String SECONDARY = "secondary_device";
}
