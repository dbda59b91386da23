package com.calrovel.android.vrapp.passport;

import java.util.Map;

import androidx.core.util.Pair;

import org.velreren.context.QyContext;
import org.velreren.context.device.k_2;

/**
 * Device and app values for the passport SDK. Most are fixed strings; c, o and k read from
 * QyContext.k and b_2.
 */
public class PassportDeviceInfo implements com.iqiyi.passportsdk.o.c_2 {
    @Override
    public String c() {
        return com.velreren.security.fingerprint.l.d_2.a(QyContext.getAppContext());
    }

    @Override
    public String g() {
        return "02023281010000000000";
    }

    /**
     * b and i return the same value.
     */
    @Override
    public String b() {
        return "545";
    }

    @Override
    public String o() {
        return org.velreren.context.j.b_2.e();
    }

    @Override
    public String h() {
        return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    }

    @Override
    public Map<String, String> k() {
        return k_2.h(QyContext.getAppContext());
    }

    @Override
    public String i() {
        return "545";
    }

    @Override
    public String l() {
        return "";
    }

    /**
     * Both elements are empty strings, never null.
     */
    @Override
    public Pair<String, String> m() {
        return Pair.create("", "");
    }

    @Override
    public String j() {
        return org.velreren.context.j.b_2.f() ? "tw" : "cn";
    }

    @Override
    public String n() {
        return "2_22_121";
    }
}
