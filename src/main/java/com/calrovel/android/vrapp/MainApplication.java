/*
 * Starts the app process and defers most SDK setup until JS asks for it. onCreate stores the
 * static instance, builds the React Native host, initializes SoLoader, registers a receiver for
 * the init_QyModules broadcast and registers SensorInitializer. When that broadcast arrives, as
 * sent by QVUtilModule.initQyModules, the receiver calls initSdks. initSdks brings up contexts,
 * passport, databases, networking, logging, APM, fingerprinting, the module managers and pingback
 * in that order. onTerminate unregisters the receiver.
 */
package com.calrovel.android.vrapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.protect.context.AppContextHolder;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.calrovel.android.libraries.passport.PassportManager;
import com.calrovel.android.libraries.pingback.PingbackManager;
import com.calrovel.android.vrapp.init.sensor.SensorInitializer;
import com.calrovel.android.vrapp.startup.ConfigInitializer;
import com.calrovel.android.vrapp.startup.ModuleRegistry;
import com.calrovel.android.vrapp.startup.ProcessUtils;
import com.calrovel.android.vrapp.startup.ReactNativeAppHost;
import com.calrovel.android.vrapp.startup.core.CoreInitializer;
import com.calrovel.android.vrapp.startup.umeng.UmengInitializer;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.security.fingerprint.adapter.ExecutorAdapter;
import com.velreren.security.fingerprint.adapter.LogAdapter;
import com.velreren.security.fingerprint.adapter.StorageAdapter;
import com.velreren.security.fingerprint.util.FingerprintHelper;
import com.velreren.security.fingerprint.wrapper.FingerPrintConfig;
import com.velreren.security.fingerprint.wrapper.FingerPrintManager;
import com.velreren.security.fingerprint.wrapper.user.ModuleUserInfo;

import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;
import org.velreren.video.module.FingerprintModuleRegistrar;
import org.velreren.video.module.icommunication.ModuleManager;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Set in onCreate; null before that.
     */
    public static MainApplication instance;

    private ReactNativeHost reactNativeHost;
    /**
     * Held so unregisterInitReceiver passes the same instance that was registered.
     */
    private InitReceiver receiver;

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public void registerInitReceiver() {
        receiver = new InitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("init_QyModules");
        // From Android 13 the flag form is used, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Runs on the main thread when called from InitReceiver, since receivers registered without a
     * handler get onReceive there.
     */
    public void initSdks() {
        QyContext.init(this);
        AppContextHolder.init(this);
        PassportInit.init(this, PassportManager.getInstance().getPassportCallback());

        // initPlugins brings up HttpManager before the passport request below is queued.
        initDatabases();
        initPlugins(this);
        // The passport's login switch list, once the network library is up; the request is sync,
        // so it runs on the passport's worker.
        PassportExecutor.postTask(PassportApiHelper::requestMobileAppKey);
        initLogging(this);
        QyApm.start(this);
        FingerPrintConfig config = new FingerPrintConfig.Builder()
                .setUserInfoSource(new ModuleUserInfo())
                .setExecutor(new ExecutorAdapter())
                .setStorage(new StorageAdapter())
                .setLogger(new LogAdapter())
                .build();
        FingerPrintManager.getInstance().configure(this, config);
        FingerprintHelper.fetchFingerprintAsync(this, null);
        initModules(this);
        // Pingback runs last and its exceptions are caught, so a failure there leaves the earlier
        // setup in place.
        try {
            PingbackManager.getInstance(this).init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void unregisterInitReceiver() {
        // Passes the receiver stored by registerInitReceiver; unregistering one that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        reactNativeHost = new ReactNativeAppHost(this);
        // false means no native exopackage; SoLoader is initialized before the React Native setup
        // call that follows.
        SoLoader.init(this, /* native exopackage */ false);
        initReactNative(this, reactNativeHost.getReactInstanceManager());
        registerInitReceiver();
        // Only SensorInitializer is registered at launch; the rest waits for initModules.
        ModuleRegistry.register(this, SensorInitializer.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, not on production
        // devices.
        unregisterInitReceiver();
    }

    private static void initReactNative(Context context, ReactInstanceManager reactInstanceManager) {
    }


    private void initDatabases() {
        PassportInit.initDB(this);
        new QiyiContentProvider.DatabaseHelper(this);
    }
    private void initPlugins(Context context) {
        HttpManager.getInstance().init(context, new HttpManager.Builder());
    }

    private void initLogging(Context context) {
        DebugLog.setIsDebug(true);
    }

    private void initModules(Context context) {
        // Registered after the broadcast, unlike SensorInitializer in onCreate.
        ModuleRegistry.register(this, CoreInitializer.class,
                ConfigInitializer.class, UmengInitializer.class);

        String packageName = context.getPackageName();
        ModuleManager.getInstance().setUseEventMetroForBiz(true);
        // Fully qualified because the v2 ModuleManager shares the imported class's simple name; it
        // is set up before the other manager.
        org.velreren.video.module.v2.ModuleManager.init(context, ProcessUtils.getProcessName(this));
        ModuleManager.getInstance().registerLifecycle(this);
        ModuleManager.getInstance().init(
                this,
                ProcessUtils.getProcessName(this),
                ProcessUtils.isMainProcess(context),
                5,
                true);

        FingerprintModuleRegistrar.registerFingerprintModule(context, packageName);
    }

    private class InitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Notifies the analytics auto-track helper of every received broadcast before the
            // action is checked.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Only init_QyModules triggers setup, matching the filter registered in
            // registerInitReceiver.
            if ("init_QyModules".equals(intent.getAction())) {
                initSdks();
            }
        }
    }
}
