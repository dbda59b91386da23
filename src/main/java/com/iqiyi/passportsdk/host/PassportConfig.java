package com.iqiyi.passportsdk.host;

import androidx.core.util.Pair;

import java.util.Map;

/**
 * Host identity and request settings. In ApiProxyFactory, getHeaders() feeds mode 1 requests.
 */
public interface PassportConfig {
    String getAgentType();

    String getAppId();

    String getAppSecret();

    String getChannel();

    String getDeviceId();

    Map<String, String> getHeaders();

    String getPlatform();

    String getProductId();

    Pair<String, String> getSignatureParams();

    String getUserAgent();

    String getVersionName();
}
