package com.iqiyi.passportsdk.host;

import androidx.core.util.Pair;

import java.util.Map;

/**
 * What the host app tells the passport requests about itself: its agent type, source id and
 * platform, its platform id (ptid), language and language mode, the device fingerprint and key, the union app
 * it belongs to, extra headers and signature parameters. prepare is called before the common
 * parameters of a request are read.
 */
public interface PassportConfig {
    String getAgentType();

    String getSourceId();

    String getPlatform();

    String getPtid();

    String getLang();

    String getAppLm();

    String getFingerPrint();

    String getDeviceKey();

    String getUnionApp();

    Map<String, String> getHeaders();

    Pair<String, String> getSignatureParams();

    void prepare();
}
