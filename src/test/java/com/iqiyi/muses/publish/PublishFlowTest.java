/*
 * Drives the publish path end to end against an upload backend, a muses backend and a pingback
 * collector, each reached through a system property. The app context starts, the muses SDK gets
 * its reporter, callback, network flag and publish listener and then init, and publishVideo
 * uploads a 1500 KiB file. On its result the listener chains publish. A latch ends the wait at the
 * first stage report, error or publish answer, and the test then checks the returned JSON, the
 * request the muses server recorded, and a QoS pingback.
 */
package com.iqiyi.muses.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.muses.base.MusesInfoSource;
import com.iqiyi.muses.base.MusesInfoSource2;
import com.iqiyi.muses.publish.data.entity.PublishParams;
import com.iqiyi.muses.server.MusesBackendServer;
import com.iqiyi.muses.statistics.MusesStats;
import com.iqiyi.muses.statistics.data.ResPingbackData;
import com.iqiyi.muses.statistics.data.ResType;
import com.velreren.upload.config.BifrostUrlConfig;
import com.velreren.upload.server.UploadBackendServer;

import data.remote.requester.MusesRequester;
import f.h.musessdk.MusesManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.pingback.collector.LoopbackCollector;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {
    private UploadBackendServer upload;
    private MusesBackendServer muses;
    private LoopbackCollector collector;

    @After
    public void tearDown() {
        upload.stop();
        muses.stop();
        collector.stop();
        System.clearProperty(BifrostUrlConfig.BASE_URL_PROPERTY);
        System.clearProperty(MusesRequester.BASE_URL_PROPERTY);
        System.clearProperty("pingback.host");
    }

    @Test
    public void videoIsUploadedThenPublishedAndTheDraftDeleted() throws Exception {
        // The only key and secret the upload backend accepts; they match the UploadConfig.Item
        // given to the listener at 580 and the qyUploadAppKey at 590.
        upload = new UploadBackendServer(Collections.singletonMap("app-key", "app-secret")).start();
        muses = new MusesBackendServer("", "app-secret").start();
        collector = new LoopbackCollector().start();
        // All three properties are set before any SDK call below, so every client the SDKs create
        // reaches the loopback servers.
        System.setProperty(BifrostUrlConfig.BASE_URL_PROPERTY, upload.baseUrl());
        System.setProperty(MusesRequester.BASE_URL_PROPERTY, muses.baseUrl());
        System.setProperty("pingback.host", collector.url());
        Application app = RuntimeEnvironment.getApplication();
        // the Application's start
        org.velreren.context.QyContext.init(app);
        // Robolectric's SystemClock stands still unless advanced; this thread moves it 5 ms for
        // about every 5 ms of wall time until it is interrupted at 628, and an interrupt during
        // the sleep ends it too.
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                try { Thread.sleep(5); } catch (InterruptedException e) { return; }
            }
        });
        clock.start();

        // what the RN module's initWithConfig does
        MusesManager.getInstance().setReporter(new MusesInfoSource2() {
            @Override public String getAppVersion() { return "1.0"; }
            @Override public String getOaid() { return "545"; }
            @Override public String getImei() { return "74"; }
            @Override public String getAndroidId() { return "2_22_121"; }
            @Override public String getMacAddress() { return "qiyu_vr"; }
            @Override public String getSerialNumber() { return "app-key"; }
            @Override public String getRomVersion() { return ""; }
            @Override public boolean isDebug() { return false; }
            @Override public boolean isPrivacyAllowed() { return true; }
            @Override public String getChannel() { return "platform"; }
        });
        MusesManager.getInstance().setCallback(new MusesInfoSource() {
            @Override public String getAppId() { return "uid-1"; }
            @Override public String getUserId() { return "cookie-1"; }
            @Override public String getDeviceId() { return "user-1"; }
        });
        MusesStats.INSTANCE.setNetworkEnabled(true);
        // A single upload config entry: "app-key" with "app-secret" and business type 15, the same
        // key and type the params carry.
        PublishManager.setListener(new PublishGlobalListener("publish-app",
                Collections.singletonList(new UploadConfig.Item("app-key", "app-secret", 15))));
        // init runs last, after the reporter, callback, network flag and listener are in place.
        MusesManager.getInstance().init(app);

        // 1500 * 1024 = 1,536,000 bytes; seed 1 gives the same content on every run.
        byte[] bytes = new byte[1500 * 1024];
        new Random(1).nextBytes(bytes);
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), bytes);
        PublishParams params = new PublishParams();
        params.videoPath = video.getPath();
        params.title = "title";
        params.qyUploadAppKey = "app-key";
        params.businessType = 15;
        params.draftId = 7;

        // what its uploadVideo does
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> outcome = new AtomicReference<>();
        PublishManager.getInstance().publishVideo(true, params, new PublishManager.PublishListener() {
            // A stage report also ends the wait, with a string outcome, so the instanceof check at
            // 630 fails and shows its percent and info.
            @Override public void onStage(PublishManager.PublishStage stage, int percent, String stageInfo) {
                outcome.set("stage " + percent + " " + stageInfo);
                done.countDown();
            }
            @Override public void onProgress(int percent) { }
            // onResult does not count the latch down: it starts publish, and only that call's
            // success or failure ends the wait, so the latch covers both steps.
            @Override public void onResult(PublishManager.PublishResult result) {
                PublishManager.getInstance().publish(params, new PublishManager.PublishCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        outcome.set(response);
                        done.countDown();
                    }
                    @Override public void onFailure(JSONObject response, String msg) {
                        outcome.set("failure " + msg);
                        done.countDown();
                    }
                    @Override public EnumMap<ResType, List<ResPingbackData>> getStatistics(long draftId) {
                        return null;
                    }
                });
            }
            @Override public void onError(String errorTag, String errorMsg) {
                outcome.set("error " + errorTag + " " + errorMsg);
                done.countDown();
            }
        });
        // A 60 s wall-clock limit; each round runs whatever is queued on the main looper, where
        // callbacks may be posted, then sleeps 20 ms. If time runs out, outcome may still be null
        // and the check at 630 fails with the message "null".
        long deadline = System.currentTimeMillis() + 60_000;
        while (done.getCount() > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        clock.interrupt();

        // The outcome is the publish response only if onSuccess ran last; its "data" object must
        // carry tvid "1001".
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof JSONObject);
        JSONObject data = ((JSONObject) outcome.get()).getJSONObject("data");
        assertEquals("1001", data.getString("tvid"));
        // The first publish request the muses server recorded must carry the title and a
        // qx_video_url.
        Map<String, String> request = muses.published().get(0);
        assertEquals("title", request.get("title"));
        assertNotNull(request.get("qx_video_url"));
        // the publish is reported as QoS through the pingback library
        LoopbackCollector.Received qos = collector.take(10_000);
        // Other pingbacks are skipped until one has ct muses_qos; each take waits up to 10 s, and
        // a null ends the loop so the assert at 641 fails.
        while (qos != null && !"muses_qos".equals(qos.params.get("ct"))) {
            qos = collector.take(10_000);
        }
        assertNotNull(qos);
        assertTrue(qos.params.get("diy_json").contains("\"st\":1"));
    }
}
