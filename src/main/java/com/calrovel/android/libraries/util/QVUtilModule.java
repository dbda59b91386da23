/*
 * Exposes the QVUtil React Native module, giving JS the device id, the fingerprint, a trigger for
 * SDK setup and a request signer. initQyModules sends an in-app broadcast with action
 * init_QyModules, which MainApplication's receiver answers by running initSdks. sign appends &key=
 * and a fixed key to the data and returns the lowercase hex MD5 of the result.
 */
package com.calrovel.android.libraries.util;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.security.fingerprint.util.FingerprintHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.velreren.context.QyContext;
import org.velreren.context.device.QyIdUtils;

@ReactModule(name = "QVUtil")
public class QVUtilModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext _reactContext;
    private final Context _context;
    private static final String REACT_CLASS = "QVUtil";

    public QVUtilModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        _reactContext = reactContext;
        _context = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    void getDeviceId(Promise promise){
        promise.resolve(QyIdUtils.getQiyiId(QyContext.getAppContext()));
    }

    @ReactMethod
    void getFingerprint(Promise promise){
        promise.resolve(FingerprintHelper.fetchFingerprint(QyContext.getAppContext()));
    }

    @ReactMethod
    void initQyModules(Promise promise) {
        Intent intent = new Intent();
        intent.setAction("init_QyModules");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getReactApplicationContext().getPackageName());
        getReactApplicationContext().sendBroadcast(intent);
        // Resolves right after sending; the broadcast is delivered later, so setup may not have
        // finished when JS continues.
        promise.resolve(null);
    }

    public final String md5(String input){
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] bytes = md.digest();
            StringBuilder result = new StringBuilder();
            for(byte b:bytes){
                // b & 0xFF maps the signed byte to 0..255; byte -1 gives ff, and 10 gives a, which
                // is padded to 0a, so the digest is always 32 chars.
                StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xFF));
                while(hex.length() < 2){
                    hex.insert(0,"0");
                }
                result.append(hex);
            }
            return result.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get an empty string when MD5 is unavailable.
            return "";
        }
    }

    @ReactMethod
    void sign(String data, Promise promise){
        String key = "YOUR_SIGN_KEY";
        promise.resolve(md5(data+"&key="+key));
    }
}
