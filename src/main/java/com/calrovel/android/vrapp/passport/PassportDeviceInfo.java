/*
 * Holds no state, and prepare does nothing, so the SDK may call the getters in any order. Each
 * call reads the fingerprint, area and header values again rather than caching them.
 */
package com.calrovel.android.vrapp.passport;

import java.util.Map;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.host.PassportConfig;

import com.velreren.security.fingerprint.util.FingerprintHelper;

import org.velreren.context.QyContext;
import org.velreren.context.area.AreaManager;
import org.velreren.context.device.QueryParamBuilder;

/**
 * Device and app values for the passport SDK. Most are fixed strings; the fingerprint, language,
 * language mode and headers are read from the app context.
 */
public class PassportDeviceInfo implements PassportConfig {
    @Override
    public String getFingerPrint() {
        return FingerprintHelper.fetchFingerprint(QyContext.getAppContext());
    }

    @Override
    public String getPtid() {
        return "02023281010000000000";
    }

    /**
     * getAgentType and getSourceId return the same value.
     */
    @Override
    public String getAgentType() {
        return "545";
    }

    @Override
    public String getLang() {
        return AreaManager.getLang();
    }

    @Override
    public String getDeviceKey() {
        return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A header map is built from the app context on each call, and the SDK receives whatever
        // map QueryParamBuilder returns.
        return QueryParamBuilder.getWscParams(QyContext.getAppContext());
    }

    @Override
    public String getSourceId() {
        return "545";
    }

    @Override
    public String getUnionApp() {
        return "";
    }

    @Override
    public Pair<String, String> getSignatureParams() {
        return Pair.create("", "");
    }

    @Override
    public String getAppLm() {
        // The area is read on each call: when isTaiwan is true the result is tw, and for any other
        // area it is cn.
        return AreaManager.isTaiwan() ? "tw" : "cn";
    }

    @Override
    public String getPlatform() {
        return "2_22_121";
    }

    @Override
    public void prepare() {
    }
}
