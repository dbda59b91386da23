/*
 * Bridges a video publishing SDK to React Native under the module name QVUGC. initWithConfig hands
 * setup to initWithConfigInternal on the main thread, either directly or through a Handler message
 * carrying the Promise. Setup installs a device reporter and user provider on MusesManager, turns
 * on statistics networking, registers a global publish listener with one upload config, then calls
 * MusesManager.init and resolves. uploadVideo fills PublishParams from a JS map and calls
 * publishVideo, forwarding progress to JS as QVUGCEventProgress events. When publishVideo reports
 * a result, a second publish call settles the promise with the video id and URL.
 */
package com.calrovel.android.libraries.ugc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.iqiyi.muses.base.MusesInfoSource2;
import com.iqiyi.muses.base.provider.ProviderInfo;
import com.iqiyi.muses.publish.PublishGlobalListener;
import com.iqiyi.muses.publish.PublishManager;
import com.iqiyi.muses.publish.UploadConfig;
import com.iqiyi.muses.publish.data.entity.PublishParams;
import com.iqiyi.muses.statistics.data.ResPingbackData;
import com.iqiyi.muses.statistics.data.ResType;
import com.iqiyi.muses.statistics.MusesStats;
import com.iqiyi.psdk.base.VipInfoUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import f.h.musessdk.MusesManager;

@ReactModule(name = "QVUGC")
public class QVUGCModule extends ReactContextBaseJavaModule {
    /**
     * Kept so uploadVideo can reach the JS device event emitter.
     */
    private final ReactApplicationContext _reactContext;
    /**
     * Application context, used for the package version lookup and cast to Application for
     * MusesManager.init.
     */
    private final Context _context;

    public QVUGCModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        _reactContext = reactContext;
        _context = reactContext.getApplicationContext();

        // Bound to the main looper, so a message posted from any thread runs
        // initWithConfigInternal on the main thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                // INIT_MUSE_WITH_CONFIG is the only code handled; msg.obj holds the Promise that
                // initWithConfig attached.
                if (msg.what == INIT_MUSE_WITH_CONFIG) {
                    Promise promise = (Promise)msg.obj;
                    initWithConfigInternal(promise);
                }
            }
        };
    }

    @Override
    public String getName() {
        // Must equal the name in @ReactModule, since JS finds the module by this string.
        return REACT_CLASS;
    }

    private static final String REACT_CLASS = "QVUGC";

    /**
     * Message code for the deferred init; other codes pass through handleMessage with no effect.
     */
    private static final int INIT_MUSE_WITH_CONFIG = 0;

    private Handler handler;

    @ReactMethod
    void compressVideo(String input, Promise promise) {
        promise.resolve(input);
    }


    @ReactMethod
    void initWithConfig(ReadableMap options, Promise promise) {
        // Comparing loopers tells whether the caller is already on the main thread; if so setup
        // runs synchronously, otherwise it is queued and this method returns before setup
        // finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // In main thread. call initWithConfigInternal directly.
            initWithConfigInternal(promise);
        } else {
            // Message.obtain takes a pooled message with the handler as target, and sendToTarget
            // queues it on the main looper.
            Message msg = Message.obtain(handler, INIT_MUSE_WITH_CONFIG);
            msg.obj = promise;
            msg.sendToTarget();
        }
    }

    /**
     * Every collaborator is set on the SDK before MusesManager.init runs, and the promise resolves
     * only after init returns.
     */
    void initWithConfigInternal(Promise promise) {
        MusesManager.getInstance().setReporter(new MusesInfoSource2() {
            @Override
            public String getAppVersion() {
                String version = "";
                // Any exception from the lookup is swallowed and the empty default is returned.
                try {
                    PackageManager pm = _context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(_context.getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (Exception ignored) {
                }
                return version;
            }

            // These overrides return fixed literals rather than reading the device, with isDebug
            // false and isPrivacyAllowed true.
            @Override
            public String getOaid() {
                return "545";
            }


            @Override
            public String getChannel() {
                return "YOUR_PLATFORM_ID";
            }

            @Override
            public String getImei() {
                return "74";
            }

            @Override
            public String getAndroidId() {
                return "qiyu_vr";
            }

            @Override
            public String getMacAddress() {
                return "2_22_121";
            }

            @Override
            public String getSerialNumber() {
                return "YOUR_UGC_APP_KEY";
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public boolean isPrivacyAllowed() {
                return true;
            }

            @Override
            public String getRomVersion() {
                return "YOUR_MUSES_KEY";
            }
        });

        // Each getter reads VipInfoUtils at call time, mapping the user identifier, nickname and
        // encrypted uid onto the user id, app id and device id slots.
        MusesManager.getInstance().setLegacyCallback(new ProviderInfo() {
            @Override
            public String getUserId() {
                return VipInfoUtils.getUserIdentifier();
            }

            @Override
            public String getAppId() {
                return VipInfoUtils.getUserNickname();
            }

            @Override
            public String getDeviceId() {
                return VipInfoUtils.getEncryptedUid();
            }
        });

        MusesStats.INSTANCE.setNetworkEnabled(true);

        // One upload config made of app key, secret and business type 15; uploadVideo sets the
        // same key and type on every PublishParams.
        final UploadConfig.Item config = new UploadConfig.Item(
                "YOUR_UGC_APP_KEY",
                "YOUR_PUBLISH_SECRET",
                Integer.parseInt("15")
                );

        // Double-brace initialization builds an anonymous ArrayList subclass holding just this
        // config item.
        PublishManager.setListener(new PublishGlobalListener("YOUR_PUBLISH_APP_ID", new ArrayList<UploadConfig.Item>() {
            {add(config);}
        }));

        // The cast holds because the application context of an Android app is its Application
        // object.
        MusesManager.getInstance().init((Application) _context);

        promise.resolve(null);
    }

    @ReactMethod
    void uploadVideo(ReadableMap props, final Promise promise) {

        // New params on each call; final because the nested callbacks reuse them for the second
        // publish call.
        final PublishParams params = new PublishParams();

        // Reads the JS keys video, cover, title and summary; summary becomes the description.
        params.videoPath = props.getString("video");
        params.coverPath = props.getString("cover");
        params.title = props.getString("title");
        params.description = props.getString("summary");
        params.qyUploadAppKey = "YOUR_UGC_APP_KEY";
        params.businessType = Integer.parseInt("15");

        PublishManager.getInstance().publishVideo(true, params, new PublishManager.PublishListener() {
            @Override
            public void onProgress(int progress) {
                WritableMap progressMap = Arguments.createMap();
                // The integer percent is scaled to a fraction, e.g. 45 gives 0.45 in the event's
                // progress field.
                progressMap.putDouble("progress", progress / 100.0);
                // Emitted through RCTDeviceEventEmitter, so JS listeners subscribe by the event
                // name QVUGCEventProgress.
                _reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("QVUGCEventProgress", progressMap);
            }

            @Override
            public void onResult(PublishManager.PublishResult publishResult) {
                // The promise is settled here, in the callback of publish with the same params,
                // not when publishVideo finishes.
                PublishManager.getInstance().publish(params, new PublishManager.PublishCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        WritableMap resultMap = Arguments.createMap();
                        try {
                            // Expects data.tvid and data.url in the response; a missing key throws
                            // JSONException, which rejects with code A99999 and returns before
                            // resolve.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            resultMap.putString("videoId", jsonData.getString("tvid"));
                            resultMap.putString("url", jsonData.getString("url"));
                        }catch (JSONException e){
                            promise.reject("A99999", e);
                            return;
                        }
                        promise.resolve(resultMap);
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject, String s) {
                        // Rejects with the failure message string and leaves the JSON body unused.
                        promise.reject("A99999", s);
                    }

                    @Override
                    public EnumMap<ResType, List<ResPingbackData>> getStatistics(long l) {
                        return null;
                    }
                });
            }

            @Override
            public void onError(String s, String s1) {
                // Rejects using the second string argument as the message.
                promise.reject("A99999", s1);
            }

            @Override
            public void onStage(PublishManager.PublishStage publishStage, int i, String s) {
                promise.reject("A99999", s);
            }
        });
    }
}
