/*
 * Exposes a React Native module named QYPingback whose methods turn a JavaScript object into one
 * pingback and send it. Each method flattens the object into a String map and removes the keys its
 * contract has setters for. It passes those values to the builder, then copies every remaining key
 * as a raw parameter before send. A known key therefore goes out once through its typed setter and
 * is not repeated as an extra.
 */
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

import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.contract.act.ActBlockContract;
import org.velreren.android.pingback.contract.act.ActRseatContract;
import org.velreren.android.pingback.contract.act.ActSlotContract;
import org.velreren.android.pingback.contract.f.AppExitContract;
import org.velreren.android.pingback.contract.f.AppStartupContract;

@ReactModule(name = "QYPingback")
public class QYPingbackModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds the module by this name, which matches the annotation above and is returned
     * by getName.
     */
    private static final String REACT_CLASS = "QYPingback";

    private final ReactApplicationContext _reactContext;
    private final Context _context;

    public QYPingbackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        _context = reactContext.getApplicationContext();
    }

    /**
     * A null or empty map adds nothing; entries are added in HashMap iteration order, which is not
     * the order the JavaScript object had.
     */
    private static void addPingbackExtra(PingbackContract pingback, Map<String, String> extra) {
        if (extra != null && !extra.isEmpty()) {
            for (String key: extra.keySet()) {
                pingback.addParam(key, extra.get(key));
            }
        }
    }

    /**
     * Every value becomes its String.valueOf text: a JavaScript number 3 arrives as a Double and
     * becomes "3.0", and a null value becomes "null".
     */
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
        // remove returns null for a missing key, so that setter receives null.
        Map<String, String> extra = convertToHashMap(config);

        // os, re and tm are taken out of the map here so addPingbackExtra below does not send them
        // a second time.
        PingbackContract ep = AppExitContract.obtain()
            .setOs(extra.remove("os"))
            .setResolution(extra.remove("re"))
            .setTime(extra.remove("tm"));

        addPingbackExtra(ep, extra);
        ep.send();
    }

    @ReactMethod
    public void postAppStartup(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        PingbackContract ep = AppStartupContract
            .obtain()
            .setOs(extra.remove("os"))
            .setResolution(extra.remove("re"))
            .setTime(extra.remove("tm"));

        addPingbackExtra(ep, extra);
        ep.send();
    }

    @ReactMethod
    public void postBlockView(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        // Example: {rpage:"home", block:"b1", foo:1} sets rpage and block, passes null to the
        // other setters, then adds foo=1.0 as an extra parameter.
        PingbackContract bp = ActBlockContract
            .obtain()
            .setBlockStrategy(extra.remove("bstp"))
            .setRpage(extra.remove("rpage"))
            .setBlock(extra.remove("block"))
            .setCeCode(extra.remove("ce"))
            .setHuCode(extra.remove("hu"))
            .setItemList(extra.remove("itemlist"))
            .setPosition(extra.remove("position"));

        addPingbackExtra(bp, extra);
        bp.send();
    }

    @ReactMethod
    public void postClickAction(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        // Same keys as a block view, plus rseat; itemlist is not read here, so if present it goes
        // out as an extra.
        PingbackContract rp = ActRseatContract
            .obtain()
            .setBlockStrategy(extra.remove("bstp"))
            .setRpage(extra.remove("rpage"))
            .setBlock(extra.remove("block"))
            .setRseat(extra.remove("rseat"))
            .setCeCode(extra.remove("ce"))
            .setHuCode(extra.remove("hu"))
            .setPosition(extra.remove("position"));

        addPingbackExtra(rp, extra);
        rp.send();
    }

    @ReactMethod
    public void postPageView(ReadableMap config) {
        Map<String, String> extra = convertToHashMap(config);

        // s2, s3 and s4 fill the second to fourth slot fields; block is not read here and would be
        // sent as an extra.
        PingbackContract sp = ActSlotContract.obtain()
            .setBlockStrategy(extra.remove("bstp"))
            .setRpage(extra.remove("rpage"))
            .setCeCode(extra.remove("ce"))
            .setHuCode(extra.remove("hu"))
            .setSecondSlot(extra.remove("s2"))
            .setThirdSlot(extra.remove("s3"))
            .setFourthSlot(extra.remove("s4"));

        addPingbackExtra(sp, extra);
        sp.send();
    }

}
