package com.iqiyi.qywechat;

/**
 * Broadcast actions sent by the WeChat callback Activity.
 */
public class WXConstants {
    /** Mini-program result (token, status, orderNumber); the same action WXEntryActivityAbstract sends. */
    public static final String ACTION_WX_RESULT = "WX_MINI_PROGRAM_CALLBACK";
}
