/*
 * Exercises the QVUGC module against local upload and publish backends, whose base URLs reach the
 * code through system properties that are set in setUp and cleared in tearDown. setUp also starts
 * a thread that moves Robolectric's SystemClock forward while the test runs. The main test
 * initializes the SDKs, signs a user in through LoopbackServers and puts an Activity on screen. It
 * then calls initWithConfig and uploadVideo, pumping the main looper until the promise settles.
 * Finally it checks the resolved video id, the publish request the backend recorded and that
 * progress events reached JS.
 */
package com.calrovel.android.libraries.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.JsSide;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.iqiyi.muses.server.MusesBackendServer;
import com.iqiyi.psdk.base.PassportFacade;
import com.velreren.upload.server.UploadBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/** QVUGC from JS after the start: initWithConfig, then uploadVideo uploads and publishes, with progress events. */
@RunWith(RobolectricTestRunner.class)
public class QVUGCModuleTest {
    /**
     * Loopback replacements for the services the SDKs contact, including the sign-in used below.
     */
    private LoopbackServers servers;
    private UploadBackendServer upload;
    private MusesBackendServer muses;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        servers = new LoopbackServers();
        // The upload and publish backends know the app's business line by its key and secret.
        upload = new UploadBackendServer(Collections.singletonMap("YOUR_UGC_APP_KEY", "YOUR_PUBLISH_SECRET")).start();
        muses = new MusesBackendServer("", "YOUR_PUBLISH_SECRET").start();
        // Cleared in tearDown, so later tests are not pointed at servers that have been stopped.
        System.setProperty("upload.base.url", upload.baseUrl());
        System.setProperty("muses.base.url", muses.baseUrl());
        // Robolectric's SystemClock stands still; the uploader divides by the time a slice took.
        clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // Advancing 5 ms of clock for about 5 ms of real sleep keeps SystemClock moving at
                // roughly real speed.
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Interruption during sleep clears the interrupt flag, so the loop condition
                    // alone would not end the thread; returning here stops it.
                    return;
                }
            }
        });
        clock.start();
    }

    @After
    public void tearDown() {
        // Logs out so the next test starts signed out, then stops the clock thread before the
        // servers.
        PassportFacade.logout();
        clock.interrupt();
        upload.stop();
        muses.stop();
        servers.stop();
        System.clearProperty("upload.base.url");
        System.clearProperty("muses.base.url");
    }

    @Test
    public void jsUploadsAVideoAndGetsItsPublishedId() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Calls initSdks directly rather than through the init_QyModules broadcast.
        app.initSdks();
        // Uploads are for a signed-in user.
        assertEquals("ok", servers.signIn("13900139000"));
        JsSide js = new JsSide(app);
        NativeModule ugc = js.appModules().get("QVUGC");
        // The app's Activity is on screen, as when JS runs.
        js.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // The promise resolves with no value or with null, and JsSide.call returns either case as
        // null.
        assertNull(JsSide.call(ugc, "initWithConfig", new JavaOnlyMap()));

        // Random(1) is seeded, so the 1500 KiB of video bytes are identical on every run.
        byte[] bytes = new byte[1500 * 1024];
        new Random(1).nextBytes(bytes);
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), bytes);
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The overridden reject(code, message) records the failure as text, so the assertion below
        // can print why the upload failed; resolve stores its first argument.
        JsSide.call(ugc, "uploadVideo", JavaOnlyMap.of("video", video.getPath(), "title", "my trip", "summary", "a walk"),
                new PromiseImpl(a -> outcome.set(a[0]), null) {
                    @Override
                    public void reject(String code, String message) {
                        outcome.set("rejected " + code + " " + message);
                    }
                });
        // Up to 3000 rounds of 20 ms, about 60 s, idling the main looper so callbacks posted to it
        // can run until the promise settles.
        for (int i = 0; i < 3000 && outcome.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // Using outcome's text as the assertion message shows the rejection whenever the result is
        // not a map.
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof ReadableMap);
        assertEquals("1001", ((ReadableMap) outcome.get()).getString("videoId"));
        Map<String, String> publish = muses.published().get(0);
        assertEquals("my trip", publish.get("title"));
        assertEquals("the app's UGC key", "YOUR_UGC_APP_KEY", publish.get("app_k"));
        boolean progress = false;
        // Any single progress event is enough; neither their count nor their values are checked.
        for (JsSide.Event event : js.events) {
            progress |= "QVUGCEventProgress".equals(event.name);
        }
        assertTrue("progress events reached JS", progress);
    }

    /** JS sets the SDK up while no Activity is on screen (the app is in the background). */
    @Test
    public void initWithConfigWithoutAnActivityResolves() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initSdks();
        NativeModule ugc = new JsSide(app).appModules().get("QVUGC");
        // The same initWithConfig call without onHostResume must still resolve to null.
        assertNull(JsSide.call(ugc, "initWithConfig", new JavaOnlyMap()));
    }
}
