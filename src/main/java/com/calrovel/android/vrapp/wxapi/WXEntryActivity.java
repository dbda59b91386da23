package com.calrovel.android.vrapp.wxapi;

import com.velreren.video.wxapi.WXEntryActivityAbstract;

/**
 * The Activity WeChat starts in this app ({@code <applicationId>.wxapi.WXEntryActivity}) with its
 * login, share, subscribe and mini-program results.
 */
public class WXEntryActivity extends WXEntryActivityAbstract {
}
