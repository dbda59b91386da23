package com.iqiyi.passportsdk;

/**
 * The init that PassportInitRunner runs.
 */
public class PassportInitHolder {
    public static BasePassportInit instance;
}
