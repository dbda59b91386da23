/*
 * Drives the QYSocket native module over a real loopback TCP connection. setUp gets the module
 * through JsSide, picks a free port and runs createServer, which waits for Wi-Fi, so the helper
 * fires onAvailable on each network callback the module registered. Each test then plays the LAN
 * device: it connects with retries and writes a 1024-byte header block followed by the body. It
 * then checks the events JsSide recorded, the files in the public media folders and the broadcasts
 * sent. tearDown calls destroy after every test.
 */
package com.calrovel.android.libraries.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.calrovel.android.vrapp.testing.JsSide;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {
    /**
     * Every outcome arrives under this one event name, and tests tell outcomes apart by the map's
     * type key through JsSide.await.
     */
    private static final String EVENT = "ReceiveSocketMessageEvent";
    private Application app;
    private JsSide js;
    private NativeModule socket;
    private int port;

    /** JS asks QYSocket for the server; it waits for Wi-Fi, which comes up. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        js = new JsSide(app);
        socket = js.appModules().get("QYSocket");
        // Binding port 0 lets the OS choose a free port, and closing the probe socket at once
        // releases that number for the module's server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // join returns only once createServer has returned, which happens after the helper has
        // reported Wi-Fi as available.
        createServer().join();
    }

    /** Calls createServer on a thread of its own and brings Wi-Fi up for it; returns that thread. */
    private Thread createServer() throws InterruptedException {
        // createServer runs off the test thread because it waits for Wi-Fi, and the test thread
        // has to stay free to deliver the callback that releases it.
        Thread create = new Thread(() -> {
            try {
                JsSide.call(socket, "createServer", port);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Daemon, so a createServer that never returns does not keep the JVM running.
        create.setDaemon(true);
        create.start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Polls up to 500 times at 10 ms, about 5 s, until the module has registered at least one
        // network callback.
        for (int i = 0; i < 500 && shadowOf(connectivity).getNetworkCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Tells every registered callback that a network is available, which simulates Wi-Fi
            // coming up; ShadowNetwork.newInstance(1) builds a Network with id 1.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        return create;
    }

    @After
    public void tearDown() throws Exception {
        JsSide.call(socket, "destroy");
    }

    /** The server starts on the module's executor once Wi-Fi is there. */
    private Socket connect() throws Exception {
        // The server starts asynchronously, so a refused connection is retried every 10 ms; after
        // 201 failures (i reaches 200, about 2 s) the ConnectException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i == 200) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    /** What the device on the LAN sends: a 1024-byte header block (3 bytes, then JSON), then the body. */
    private void send(String headerJson, byte[] body) throws Exception {
        // The block is always exactly 1024 bytes and the bytes after the text stay zero; a JSON
        // longer than 1021 UTF-8 bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] header = new byte[1024];
        byte[] text = ("v1:" + headerJson).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, header, 0, text.length);
        try (Socket socket = connect()) {
            OutputStream out = socket.getOutputStream();
            out.write(header);
            out.flush();
            // The pause makes the header block and the body arrive as separate writes.
            Thread.sleep(100);
            out.write(body);
            out.flush();
        }
    }

    @Test
    public void receivedFileIsSavedScannedAndReported() throws Exception {
        // The cast wraps, so byte values cycle through 0..255 and a dropped or shifted chunk
        // changes the content that assertArrayEquals compares.
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        send("{\"type\":1,\"contentType\":\"file\",\"fileType\":\"video\",\"size\":10000,\"name\":\"clip.mp4\"}", body);

        ReadableMap event = js.await(EVENT, "file_download_message");
        assertEquals("下载成功", event.getString("message"));
        // A video fileType is expected in the public Movies folder, which JsSide places under
        // external storage.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // The first broadcast the app sent must be the media-scanner request, and it must carry
        // the saved file's absolute path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
    }

    /** The header block reaches the phone in two pieces; the file after it is saved as sent. */
    @Test
    public void headerInTwoPiecesKeepsTheFileWhole() throws Exception {
        byte[] header = new byte[1024];
        byte[] text = "v1:{\"type\":1,\"contentType\":\"file\",\"fileType\":\"image\",\"size\":3,\"name\":\"split.jpg\"}".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, header, 0, text.length);
        try (Socket socket = connect()) {
            // Writes 512 bytes, pauses, then writes the other 512, so the server first sees only
            // half the block; the three body bytes follow the second half with no pause.
            socket.getOutputStream().write(header, 0, 512);
            Thread.sleep(100);
            socket.getOutputStream().write(header, 512, 512);
            socket.getOutputStream().write(new byte[] {1, 2, 3});
        }
        js.await(EVENT, "file_download_message");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "split.jpg");
        // The file holding exactly 1, 2, 3 shows the server took all 1024 header bytes before it
        // treated the rest as file content.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void messageIsHandedOnToJs() throws Exception {
        // fileInfo is itself JSON text, so it is carried as a string value under path inside the
        // outer JSON body.
        String fileInfo = "{\"size\":5,\"fileType\":\"image\",\"name\":\"a.jpg\",\"filePath\":\"/sdcard/a.jpg\"}";
        JsonObject message = new JsonObject();
        message.addProperty("path", fileInfo);
        // A header of type 2 with size 0 marks the body as a message for JS rather than a file to
        // save.
        send("{\"type\":2,\"contentType\":\"file_thum_json\",\"size\":0}", message.toString().getBytes(StandardCharsets.UTF_8));

        ReadableMap event = js.await(EVENT, "file_thum_json");
        // Only the presence of a data key is checked, not its contents.
        assertTrue(event.hasKey("data"));
    }

    /** JS asks for the server again without destroying it: the call returns and the new server receives. */
    @Test
    public void createServerAgainRestartsTheServer() throws Exception {
        // setUp has already created one server; this second call must return within 10 s instead
        // of staying blocked.
        Thread again = createServer();
        again.join(10000);
        assertFalse("createServer is still waiting", again.isAlive());

        send("{\"type\":1,\"contentType\":\"file\",\"fileType\":\"image\",\"size\":3,\"name\":\"again.jpg\"}", new byte[3]);
        assertEquals("下载成功", js.await(EVENT, "file_download_message").getString("message"));
    }

    @Test
    public void fileCutShortIsDeletedAndNotReported() throws Exception {
        // The header declares 10000 bytes but only 4000 are sent before the socket closes, so the
        // stream ends early.
        send("{\"type\":1,\"contentType\":\"file\",\"fileType\":\"video\",\"size\":10000,\"name\":\"cut.mp4\"}", new byte[4000]);
        // A second, complete file shows the first one has been dealt with.
        send("{\"type\":1,\"contentType\":\"file\",\"fileType\":\"image\",\"size\":3,\"name\":\"ok.jpg\"}", new byte[3]);

        ReadableMap event = js.await(EVENT, "file_download_message");
        // After await has found the ok.jpg event, a count of exactly one success event shows the
        // cut file produced none.
        assertEquals(1, js.events.stream().filter(e -> "file_download_message".equals(((ReadableMap) e.data).getString("type"))).count());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "cut.mp4").exists());
    }
}
