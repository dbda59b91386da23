package com.calrovel.android.vrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrovel.android.vrapp.testing.JsSide;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.iqiyi.passportsdk.PassportState;
import com.iqiyi.psdk.base.PassportFacade;
import com.velreren.security.fingerprint.util.FingerprintState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.Arrays;
import java.util.Map;

/**
 * The program's start: Robolectric creates MainApplication from the manifest and runs its onCreate;
 * then the JS side (played by JsSide) takes the React Native packages, creates their modules and
 * calls QVUtil.initQyModules, whose init_QyModules broadcast runs initSdks to its end. The servers
 * the start talks to are the loopback replacements in stubs/, reached through their settings.
 * Run alone with {@code mvn -B test -Dtest=StartTest}; it prints each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static LoopbackServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = new LoopbackServers();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    private static void say(String step) {
        System.out.println("START: " + step);
    }

    @Test
    public void onCreateThenInitSdksOnTheBroadcast() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.instance);
        ReactInstanceManager reactInstanceManager = app.getReactNativeHost().getReactInstanceManager();
        say("onCreate ran: ReactNativeAppHost, SoLoader.init, ReactInstanceManager with "
                + reactInstanceManager.getPackages().size() + " packages, init_QyModules receiver, SensorsData");

        JsSide js = new JsSide(app);
        Map<String, NativeModule> modules = js.appModules();
        say("JS side has the native modules " + modules.keySet());
        assertTrue(modules.keySet().containsAll(Arrays.asList(
                "QYPassport", "QVUGC", "QVUtil", "QYPingback", "UpgradeModule", "QYSocket")));

        // No dfp yet, as on a fresh install (other tests of this JVM may have left one).
        FingerprintState.fingerprint = null;
        JsSide.call(modules.get("QVUtil"), "initQyModules");
        say("JS called QVUtil.initQyModules: init_QyModules sent");
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, QyContext.getAppContext());
        say("initSdks: QyContext set");
        assertTrue(PassportState.initialized);
        assertSame(app, PassportFacade.getContext());
        say("initSdks: passport SDK started with the app's PassportCallback, user table and database helper");
        assertNotNull(ModuleManager.getInstance().getFingerPrintModule());
        say("initSdks: network library, logging, APM, fingerprint config, module bus with the fingerprint module");

        // The last step, the pingback tracker, is what QYPingback sends through.
        NativeModule pingback = modules.get("QYPingback");
        JsSide.call(pingback, "postAppStartup", JavaOnlyMap.of("tm", "1700000000"));
        LoopbackCollector.Received startup = servers.pingbacks.take(5000);
        while (startup != null && !"/startup".equals(startup.path)) {
            startup = servers.pingbacks.take(5000);
        }
        assertNotNull(startup);
        assertEquals("1.0", startup.params.get("v"));
        say("initSdks: pingbacks on; QYPingback.postAppStartup reached the collector as " + startup.path);

        // The fingerprint fetch initSdks started in the background answers QVUtil.getFingerprint.
        Object dfp = "";
        for (int i = 0; i < 500 && (dfp == null || !dfp.toString().startsWith("dfp")); i++) {
            Thread.sleep(20);
            dfp = JsSide.call(modules.get("QVUtil"), "getFingerprint");
        }
        assertTrue(String.valueOf(dfp), String.valueOf(dfp).startsWith("dfp"));
        assertEquals(1, servers.fingerprints.signRequests());
        say("initSdks ran to its end; QVUtil.getFingerprint gives " + dfp);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
        say("Umeng started with its asms library: no toast about a missing one");
    }
}
