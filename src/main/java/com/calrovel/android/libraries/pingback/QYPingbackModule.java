package com.calrovel.android.libraries.pingback;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.velreren.android.pingback.contract.a;
import org.velreren.android.pingback.contract.act.c_2;
import org.velreren.android.pingback.contract.act.e_2;
import org.velreren.android.pingback.contract.act.g_2;
import org.velreren.android.pingback.contract.f.b_2;
import org.velreren.android.pingback.contract.f.d_2;

@ReactModule(name = "QYPingback")
public class QYPingbackModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "QYPingback";

    private final ReactApplicationContext _reactContext;
    private final Context _context;

    public QYPingbackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        _context = reactContext.getApplicationContext();
    }

    private static void addPingbackExtra(a pingback, Map<String, String> extra) {
        if (extra != null && !extra.isEmpty()) {
            for (String key: extra.keySet()) {
                pingback.e(key, extra.get(key));
            }
        }
    }

    private static Map<String, String> convertToHashMap(ReadableMap map) {
        Map<String, String> value = new HashMap<>();
        for (Iterator<Map.Entry<String, Object>> it = map.getEntryIterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            value.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return value;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void postAppExit(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        a ep = b_2.p()
            .q(extra.remove("os"))
            .r(extra.remove("re"))
            .s(extra.remove("tm"));

        addPingbackExtra(ep, extra);
        ep.n();
    }

    @ReactMethod
    public void postAppStartup(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        a ep = d_2
            .p()
            .q(extra.remove("os"))
            .r(extra.remove("re"))
            .s(extra.remove("tm"));

        addPingbackExtra(ep, extra);
        ep.n();
    }

    @ReactMethod
    public void postBlockView(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        a bp = c_2
            .u()
            .q(extra.remove("bstp"))
            .w(extra.remove("rpage"))
            .p(extra.remove("block"))
            .r(extra.remove("ce"))
            .s(extra.remove("hu"))
            .t(extra.remove("itemlist"))
            .v(extra.remove("position"));

        addPingbackExtra(bp, extra);
        bp.n();
    }

    @ReactMethod
    public void postClickAction(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        a rp = e_2
            .t()
            .q(extra.remove("bstp"))
            .v(extra.remove("rpage"))
            .p(extra.remove("block"))
            .w(extra.remove("rseat"))
            .r(extra.remove("ce"))
            .s(extra.remove("hu"))
            .u(extra.remove("position"));

        addPingbackExtra(rp, extra);
        rp.n();
    }

    @ReactMethod
    public void postPageView(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        a sp = g_2.s()
            .p(extra.remove("bstp"))
            .t(extra.remove("rpage"))
            .q(extra.remove("ce"))
            .r(extra.remove("hu"))
            .u(extra.remove("s2"))
            .v(extra.remove("s3"))
            .w(extra.remove("s4"));

        addPingbackExtra(sp, extra);
        sp.n();
    }

}
