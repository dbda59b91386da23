/*
 * Runs HybridCloudManager uploads against a loopback upload backend. Per test, the backend's store
 * type, upload type, held ranges and verification are set, and what it stored is compared byte for
 * byte with the source file. setUp points BifrostUrlConfig at the server, binds the context and
 * info delegate, configures one app key and secret, and starts a thread that advances
 * Robolectric's clock; tearDown undoes each of these. upload() hands each run an Outcome whose
 * latch either callback releases. Some tests build store clients or an UploadManager directly to
 * reach cases the manager's path doesn't show alone.
 */
package com.iqiyi.muses.uploader.hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iqiyi.muses.base.MusesContextHolder;
import com.iqiyi.muses.base.MusesInfoHolder;
import com.iqiyi.muses.base.MusesInfoSource;
import com.iqiyi.muses.uploader.model.UploadResult;
import com.velreren.oss.client.OssClient;
import com.velreren.qyuploader.net.model.UploadPartResponse;
import com.velreren.sdk.core.Credentials;
import com.velreren.upload.config2.ClientConfig;
import com.velreren.uploader.http.InternalRequest;
import com.velreren.qyuploader.net.s3.S3Client;
import com.velreren.upload.UploadManager;
import com.velreren.upload.config.BifrostUrlConfig;
import com.velreren.upload.data.model.PendingFeed;
import com.velreren.upload.progress.PublishProgressStore;
import com.velreren.upload.progress.store.db.CachedUploadRecord;
import com.velreren.logger.FileHasher;
import com.velreren.upload.server.UploadBackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.context.QyContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import muses.app.storage.MusesDirs;

@RunWith(RobolectricTestRunner.class)
public class HybridUploadTest {
    private UploadBackendServer server;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, whose only accepted pair is "app-key" and "app-secret";
        // setUp configures the same pair at 722, and wrongSecretIsRefusedByTheBackend replaces it.
        server = new UploadBackendServer(Collections.singletonMap("app-key", "app-secret")).start();
        System.setProperty(BifrostUrlConfig.BASE_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        MusesContextHolder.INSTANCE.bindContext(app);
        MusesInfoHolder.INSTANCE.setInfoDelegate(new MusesInfoSource() {
            @Override public String getAppId() { return "app"; }
            @Override public String getUserId() { return "user-1"; }
            @Override public String getDeviceId() { return "device-1"; }
        });
        HybridCloudManager.INSTANCE.configure(Collections.singletonList(new Pair<>("app-key", "app-secret")));
        // Robolectric's SystemClock stands still; the uploader divides by the time a slice took
        clock = new Thread(() -> {
            // The clock moves 5 ms for about every 5 ms slept, so a slice never measures as taking
            // zero time; interrupting the thread in tearDown ends the loop, whether the interrupt
            // lands in the sleep or between checks.
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.start();
    }

    @After
    public void tearDown() {
        clock.interrupt();
        server.stop();
        System.clearProperty(BifrostUrlConfig.BASE_URL_PROPERTY);
    }

    /**
     * The size is also the seed, so each size gets its own repeatable content; video(1) is a
     * single random byte.
     */
    private static File video(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Runs one upload the way the publisher does and waits for its end. */
    private Outcome upload(File video) throws Exception {
        Outcome outcome = new Outcome();
        // The three nulls are left unset for a plain upload; the verification test passes the
        // server's fallback and token in the fourth and fifth places instead.
        HybridCloudManager.INSTANCE.uploadVideo("app-key", video.getPath(), null, null, null, outcome);
        // Fails the test if neither onSuccess nor onFailure arrives within 60 s; otherwise the
        // Outcome's fields are read after the latch.
        assertTrue("upload ended", outcome.done.await(60, TimeUnit.SECONDS));
        return outcome;
    }

    @Test
    public void uploadReachesTheOwnStoreInSlicesAndFinishes() throws Exception {
        // 3.5 MiB is 3,670,016 bytes; with 1 MiB slices (part 1 is bytes 0-1048575, as held below)
        // that is three full parts and one of 512 KiB, hence four /store/part requests at 770.
        File video = video(3 * 1024 * 1024 + 512 * 1024);
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        // The result's OSS video URL is Base64 text; decoded, its last path segment is the id the
        // server stored the file under.
        String url = new String(Base64.getDecoder().decode(outcome.result.getOssVideoUrl()));
        String fileId = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(fileId));
        // The last progress report must be 100; it starts at -1 in Outcome, so a run that reported
        // none fails here.
        assertEquals(100, outcome.lastProgress);
        assertEquals(4, server.paths().stream().filter("/store/part"::equals).count());
    }

    @Test
    public void uploadReachesABosStyleStoreSignedAndFinishes() throws Exception {
        server.setOssType(0);
        // 2 MiB + 300 KiB makes two full 1 MiB parts and one of 300 KiB, matching the three
        // /v1/bucket/ requests counted at 782.
        File video = video(2 * 1024 * 1024 + 300 * 1024);
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        String url = new String(Base64.getDecoder().decode(outcome.result.getOssVideoUrl()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(url.substring(url.lastIndexOf('/') + 1)));
        assertEquals(3, server.paths().stream().filter(p -> p.startsWith("/v1/bucket/")).count());
    }

    @Test
    public void uploadReachesAnOssStyleBucketHostSignedAndFinishes() throws Exception {
        server.setOssType(5);
        // bucket.localhost resolves nowhere here: the uploader's own DNS cache points it at loopback
        OssClient.Factory.getDnsCache$vrapp().put("bucket.localhost", InetAddress.getLoopbackAddress());
        // The uploader resolves the bucket host through the entry put in its own DNS cache at 789,
        // so the file reaches the same loopback server.
        File video = video(2 * 1024 * 1024 + 300 * 1024);
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        String url = new String(Base64.getDecoder().decode(outcome.result.getOssVideoUrl()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void ossPartFromAPlainStreamIsSentWhole() throws Exception {
        OssClient.Factory.getDnsCache$vrapp().put("bucket.localhost", InetAddress.getLoopbackAddress());
        InternalRequest request = new InternalRequest(URI.create(server.baseUrl().replace("127.0.0.1", "bucket.localhost") + "/f9/1/0-2"));
        request.setHttpMethod("PUT");
        request.putHeader("Content-Type", "application/octet-stream");
        request.putHeader("Content-Length", "3");
        // A three-byte body from a plain ByteArrayInputStream, with Content-Length 3 to match.
        request.setContent(new ByteArrayInputStream(new byte[] {1, 2, 3}));
        ClientConfig config = new ClientConfig();
        // There is no assertion: the test passes as long as executeWithRetry returns without
        // throwing.
        config.setCredentials(new Credentials("temporary-ak", "temporary-sk", "session"));
        // the store refuses a part whose body is not the 3 bytes its Content-MD5 names
        OssClient.Factory.create(request, config).executeWithRetry(UploadPartResponse.class, null);
    }

    @Test
    public void uploadReachesAnS3StyleBucketHostInSignedChunksAndFinishes() throws Exception {
        server.setOssType(2);
        // The S3 client keeps a host cache of its own, separate from OssClient's DNS cache, so the
        // bucket host is pointed at loopback there.
        S3Client.Companion.getHostCache().put("bucket.localhost", InetAddress.getLoopbackAddress());
        File video = video(2 * 1024 * 1024 + 300 * 1024);
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        String url = new String(Base64.getDecoder().decode(outcome.result.getOssVideoUrl()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void bifrostUploadWhoseEarlierPartsCannotBeListedStartsAgainAndOnlySucceeds() throws Exception {
        server.setOssType(0);
        server.setUploadType("bifrost");
        File video = video(2 * 1024 * 1024 + 300 * 1024);
        // an earlier upload of this video left a multipart upload that the store no longer knows
        PublishProgressStore.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // The cached record carries this video's MD5 from FileHasher and the file id "earlier";
        // the check at 836 shows the restarted upload still ends up stored under that id.
        PublishProgressStore.INSTANCE.insert(new CachedUploadRecord("earlier", "bifrost", "gone",
                FileHasher.INSTANCE.md5(video), -1, null, 0L, null));
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file("earlier"));
    }

    @Test
    public void oneByteVideoIsUploaded() throws Exception {
        // The smallest non-empty file: a single slice far below 1 MiB must still go up and be
        // stored whole.
        File video = video(1);
        Outcome outcome = upload(video);

        assertNull(outcome.error, outcome.error);
        String url = new String(Base64.getDecoder().decode(outcome.result.getOssVideoUrl()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void interruptedUploadResumesWithTheSlicesAlreadySent() throws Exception {
        File video = video(3 * 1024 * 1024 + 512 * 1024);
        // slices go out tail first: parts 3 and 4 (the last 2 MB), then parts 1 and 2; the upload is
        // stopped while part 1 is on its way
        server.holdRange("0-1048575");
        // A bare UploadManager with a CloudUploadAdapter callback is used for the first run, so
        // its end is not observed; only what the server received counts.
        UploadManager first = new UploadManager.Builder(RuntimeEnvironment.getApplication())
                .setAppKey("app-key").setFeed(new PendingFeed()).setVideoPath(video.getPath())
                .setCallback(new CloudUploadAdapter()).build();
        // startUpload blocks while the server holds part 1, so it runs on its own thread and the
        // test thread can abort it.
        Thread running = new Thread(first::startUpload);
        running.start();
        assertTrue(server.awaitHeld(30));
        // The abort comes before the release, so the held request returns to an upload that is
        // already stopped; join then waits up to 30 s for that thread to end.
        first.abort();
        server.releaseHold();
        running.join(30_000);
        // Parts the server recorded before the resume; the resumed run may add exactly one more at
        // 869, so slices recorded as sent are not sent again.
        long sentBefore = server.paths().stream().filter("/store/part"::equals).count();

        Outcome resumed = upload(video);

        assertNull(resumed.error, resumed.error);
        assertEquals(1, server.paths().stream().filter("/store/part"::equals).count() - sentBefore);
        String url = new String(Base64.getDecoder().decode(resumed.result.getOssVideoUrl()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void securityVerificationIsAskedForAndTheNextUploadCarriesIt() throws Exception {
        // The server refuses uploads until the given token comes back with one.
        server.requireVerification("verified-token");
        File video = video(1024);
        Outcome refused = upload(video);
        // The refusal comes through onFailure as code 800001 with a JSON message whose fallback
        // and token the second upload passes on.
        assertEquals(800001, refused.code);
        JSONObject asked = new JSONObject(refused.error);

        Outcome outcome = new Outcome();
        HybridCloudManager.INSTANCE.uploadVideo("app-key", video.getPath(), null,
                asked.getString("fallback"), asked.getString("token"), outcome);
        assertTrue(outcome.done.await(60, TimeUnit.SECONDS));
        assertNull(outcome.error, outcome.error);
    }

    @Test
    public void missingVideoFailsThroughTheCallback() throws Exception {
        // A path that can't exist must end in onFailure with E51001 and code 403, not in an
        // exception from uploadVideo.
        Outcome outcome = upload(new File("/nonexistent/video.mp4"));
        assertEquals("E51001", outcome.error);
        assertEquals(403, outcome.code);
    }

    @Test
    public void wrongSecretIsRefusedByTheBackend() throws Exception {
        // configure replaces the pair setUp gave, so the backend now gets a signature from a
        // secret it doesn't know and refuses with code 0 and E52000.
        HybridCloudManager.INSTANCE.configure(Collections.singletonList(new Pair<>("app-key", "other-secret")));
        Outcome outcome = upload(video(1024));
        assertEquals(0, outcome.code);
        assertEquals("E52000", outcome.error);
    }

    @Test
    public void logUploadLetsItsConnectionGo() throws Exception {
        // A connected Wi-Fi network is reported as active before the log upload is started.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        File logs = new File(MusesDirs.getMusesExternalLogDir(RuntimeEnvironment.getApplication()), "upload/mix");
        // An earlier log file with one line is left in the upload/mix folder under the muses
        // external log dir.
        Files.write(new File(logs, "mix_earlier.txt").toPath(), "a line\n".getBytes());
        // A one-connection loopback socket on a free port stands in for the log collector;
        // try-with-resources closes it whatever happens.
        try (ServerSocket collector = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The base URL now leads to this socket; tearDown clears the property afterwards.
            System.setProperty(BifrostUrlConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + collector.getLocalPort());
            // a new log file: the earlier one goes up to the log collector
            HybridCloudManager.INSTANCE.configure(null);
            // accept waits at most 30 s; a missing upload ends the test with a
            // SocketTimeoutException.
            collector.setSoTimeout(30_000);
            try (Socket socket = collector.accept()) {
                // A 200 answer with the 2-byte body "{}" is written before the request is read, so
                // the client has its answer at once.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes());
                // If the uploader kept the connection open, the read would time out after 10 s and
                // fail the test; reaching -1 means the client closed it.
                socket.setSoTimeout(10_000);
                InputStream request = socket.getInputStream();
                // the uploader closes the connection once it has the answer
                while (request.read() != -1) { }
            }
        }
    }

    /**
     * Outcome collects each upload's result. The volatile fields are written on the uploader's
     * threads and read on the test thread. code stays 0 unless onFailure sets it.
     */
    private static class Outcome implements HybridCloudManager.UploadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile UploadResult result;
        volatile String error;
        volatile int code;
        volatile int lastProgress = -1;

        @Override public void onProgress(int progress) { lastProgress = progress; }

        @Override public void onSuccess(UploadResult uploadResult) {
            result = uploadResult;
            done.countDown();
        }

        /**
         * Code and message are stored before the latch is released, so a waiter that wakes sees
         * both.
         */
        @Override public void onFailure(int errorCode, String message) {
            code = errorCode;
            error = message;
            done.countDown();
        }
    }
}
