/*
 * Exposes a React Native module named QVUGC that sets up the Muses publishing SDK once and lets
 * JavaScript upload and then publish a video. initWithConfig checks a flag and hands setup to the
 * UI queue thread. There, the SDK config, user info, statistics and publisher settings are
 * registered before MusesManager.init runs, and then the promise resolves. uploadVideo builds one
 * PublishEntity, uploads it and streams progress as device events. On upload success it publishes
 * the same entity and resolves with the published video's id and url; a failure at either stage
 * rejects instead.
 */
package com.calrovel.android.vrapp.native_module.ugc;

import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.iqiyi.muses.base.MusesConfigProvider;
import com.iqiyi.muses.statistics.data.ResType;
import com.iqiyi.muses.statistics.data.ResRecord;
import com.iqiyi.muses.statistics.MusesStatistics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = QVUGCModule.REACT_CLASS)
public class QVUGCModule extends ReactContextBaseJavaModule {
    /**
     * Set as soon as the first initWithConfig call is accepted and never cleared, so every later
     * call resolves with null without redoing setup.
     */
    private volatile boolean isInit = false;
    private final ReactApplicationContext _reactContext;
    /**
     * Application context taken from the React context; it is used for the package info lookup and
     * cast to Application for SDK init.
     */
    private final Context _context;
    public static final String REACT_CLASS = "QVUGC";

    public QVUGCModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext;
        _context = _reactContext.getApplicationContext();
    }

    /**
     * Resolves with the input path exactly as given; no file is read or written.
     */
    @ReactMethod
    void compressVideo(String inputFile, final Promise promise) {
        promise.resolve(inputFile);
    }

    /**
     * Because the method is synchronized and checks the flag first, only the first caller
     * schedules setup. A repeated call resolves at once, even while the first call's UI-thread
     * work is still queued.
     */
    @ReactMethod
    synchronized void initWithConfig(ReadableMap config, final Promise promise) {
        if (isInit) {
            promise.resolve(null);
            return;
        }
        isInit = true;

        // SDK setup runs on the UI queue thread, and the promise is resolved from there once setup
        // returns.
        _reactContext.runOnUiQueueThread(() -> {
            initWithConfigInternal(promise);
        });
    }

    /**
     * Order matters here: the config and user-info providers, statistics and publisher setup are
     * all registered before MusesManager.init is called, and the promise resolves only after init
     * returns.
     */
    void initWithConfigInternal(final Promise promise) {
        muses.sdk.core.MusesManager.getInstance().setConfig(new MusesConfigProvider() {
            @Override
            public String getAgentType() {
                return "545";
            }

            @Override
            public String getAppName() {
                return "qiyu_vr";
            }

            @Override
            public String getAppVersion() {
                // Any exception from the package lookup is swallowed, and the initial empty string
                // is returned instead.
                String versionName = "";
                try {
                    versionName = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                }
                return versionName;
            }

            @Override
            public String getAppChannel() {
                return "74";
            }

            @Override
            public String getPlatformCode() {
                return "2_22_121";
            }

            @Override
            public String getBusinessType() {
                return "ugc_openapi_iqiyi_qy_vr_video";
            }

            @Override
            public String getAppKey() {
                return "YOUR_APP_KEY";
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }

            @Override
            public boolean isProductionEnv() {
                return true;
            }

            @Override
            public String getPlatformId() {
                return "02023281010000000000";
            }
        });
        // Each getter queries PassportUtils at call time rather than storing a value here.
        muses.sdk.core.MusesManager.getInstance().setUserInfoProvider(new com.iqiyi.muses.base.user.UserInfoProvider() {
            @Override
            public String getDeviceId() {
                return com.iqiyi.psdk.base.PassportUtils.getDeviceId();
            }

            @Override
            public String getAuthCookie() {
                return com.iqiyi.psdk.base.PassportUtils.getAuthCookie();
            }

            @Override
            public String getUserId() {
                return com.iqiyi.psdk.base.PassportUtils.getUserId();
            }
        });
        MusesStatistics.INSTANCE.setEnabled(true);

        // The business type string is the same one returned by getBusinessType and set on every
        // upload request in uploadVideo.
        com.iqiyi.muses.publish.PublishConfig.BusinessConfig item = new com.iqiyi.muses.publish.PublishConfig.BusinessConfig("ugc_openapi_iqiyi_qy_vr_video","YOUR_BUSINESS_SECRET", Integer.parseInt("15"));
        // Single-entry list built as an anonymous ArrayList subclass whose initializer adds the
        // one business config.
        List<com.iqiyi.muses.publish.PublishConfig.BusinessConfig> list = new ArrayList<com.iqiyi.muses.publish.PublishConfig.BusinessConfig>() {
            {
                add(item);
            }
        };
        com.iqiyi.muses.publish.MusesPublisher.init(new com.iqiyi.muses.publish.PublishConfig("YOUR_PUBLISH_APP_KEY", list));

        // The application context is passed to init as the Application.
        muses.sdk.core.MusesManager.getInstance().init((Application) _context);

        promise.resolve(null);
    }

    /**
     * Copies video, cover, title and summary from params into a PublishEntity, then chains upload
     * and publish. The fixed fromType and businessType equal the values registered with the
     * publisher during init.
     */
    @ReactMethod
    void uploadVideo(final ReadableMap params, final Promise promise) {
        com.iqiyi.muses.publish.data.entity.PublishEntity request = new com.iqiyi.muses.publish.data.entity.PublishEntity();
        request.fromType = 15;
        request.videoPath = params.getString("video");
        request.coverPath = params.getString("cover");
        request.title = params.getString("title");
        request.summary = params.getString("summary");
        request.businessType = "ugc_openapi_iqiyi_qy_vr_video";
        com.iqiyi.muses.publish.MusesPublisher.getInstance().upload(true, request, new com.iqiyi.muses.publish.MusesPublisher.UploadCallback() {
            @Override
            public void onProgress(int progress) {
                WritableMap writableMap = Arguments.createMap();
                // Progress is divided by 100 before it is emitted, so a reported 45 reaches
                // JavaScript as 0.45 on the QVUGCEventProgress event.
                writableMap.putDouble("progress", ((double) progress) / 100);
                _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("QVUGCEventProgress", writableMap);
            }

            @Override
            public void onSuccess(com.iqiyi.muses.publish.MusesPublisher.UploadResult result) {
                // Publishing starts only after the upload succeeds and reuses the same request
                // object; the upload result itself is not read.
                com.iqiyi.muses.publish.MusesPublisher.getInstance().publish(request, new com.iqiyi.muses.publish.MusesPublisher.PublishCallback() {
                    @Override
                    public void onFailure(JSONObject jsonObject, String s) {
                        // Publish failures reject with the same fixed code as upload failures,
                        // carrying the SDK's message string.
                        promise.reject("A99999", s);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        WritableMap writableMap = Arguments.createMap();

                        // If data, tvid or url is missing, the exception is swallowed and the map
                        // resolves with only the keys set so far. For example, when url is absent,
                        // only videoId is returned.
                        try {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            writableMap.putString("videoId", dataObject.getString("tvid"));
                            writableMap.putString("url", dataObject.getString("url"));
                        } catch (JSONException e) {
                            // Intentionally empty
                        }
                        promise.resolve(writableMap);
                    }

                    @Override
                    public EnumMap<ResType, List<ResRecord>> getResStatistics(long l) {
                        // No resource statistics are supplied for this publish.
                        return null;
                    }
                });
            }

            @Override
            public void onFailure(com.iqiyi.muses.publish.MusesPublisher.UploadError error, int i, String s) {
                // Upload failures reject with the SDK's message; the error object and the integer
                // argument are not passed on.
                promise.reject("A99999", s);
            }

            // Messages from the upload are ignored and do not affect the promise.
            @Override
            public void onMessage(String s, String s1) {
                // Intentionally empty
            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
