/*
 * Runs a TCP server on one port. A single-thread executor accepts one connection at a time, reads
 * a header that describes the payload, and routes the rest of the stream by the header's type to a
 * file download or a message handler. The constructor starts the shared event emitter and then the
 * server. stop closes the current stream, shuts the emitter down, cancels the accept loop and
 * closes the socket. currentStream is shared by the loop and stop, and the previous stream is
 * closed each time a new client is accepted.
 */
package com.calrovel.android.libraries.socket;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.facebook.react.bridge.ReactContext;
import com.calrovel.android.libraries.socket.handler.model.FileDetail;
import com.calrovel.android.libraries.socket.handler.FileDownloader;
import com.calrovel.android.libraries.socket.handler.SocketEventEmitter;
import com.calrovel.android.libraries.socket.handler.SocketMessageHandler;
import com.calrovel.android.vrapp.logger.AppLogger;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SocketServer {

    /**
     * 512 * 252 = 129,024 bytes, used as the socket's receive buffer size hint.
     */
    public final int BUFFER_SIZE = 512 * 252;

    private ServerSocket serverSocket;
    ReactContext reactContext;

    private ExecutorService executor;

    int port;
    InputStream currentStream;

    @SuppressLint("StaticFieldLeak")
    private final AsyncTask readTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            currentStream = null;

            try {
                // accept blocks until a client connects; closing the socket in stop makes it
                // throw, which ends the loop through the catch and the finally.
                while (!this.isCancelled() && !serverSocket.isClosed()) {
                    AppLogger.log("+++dataFile  len buffer", "init");
                    InputStream accepted = serverSocket.accept().getInputStream();
                    // The previous client's stream stays open until the next client connects, then
                    // is closed before the new one takes its place.
                    closeStream();
                    currentStream = accepted;
                    FileDetail fileDetail = readRequest(currentStream);
                    if (fileDetail != null) {
                        dispatch(currentStream, fileDetail);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream();
            }

            return null;
        }
    };

    public SocketServer(int port, ReactContext reactContext) {
        this.reactContext = reactContext;
        this.port = port;
        SocketEventEmitter.INSTANCE.startExecutor();
        start();
    }

    public void stop() {
        try {
            closeStream();
            SocketEventEmitter.INSTANCE.shutdown();
            // The executor is shut down only on the first stop, while the task is not yet
            // cancelled.
            if (!readTask.isCancelled()) {
                readTask.cancel(true);
                executor.shutdownNow();
            }
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
                // Nulled after closing so a second stop skips this block.
                serverSocket = null;
            }
        } catch (IOException e) {
        }
    }

    public void closeStream() {
        try {
            if (currentStream != null) {
                currentStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // A new one-thread pool is created on every start; if the socket cannot be opened, the
            // pool is shut down and the error is rethrown with the port in the message.
            executor = Executors.newFixedThreadPool(1);
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
            serverSocket.setReceiveBufferSize(BUFFER_SIZE);
            readTask.executeOnExecutor(executor);
        } catch (Exception e) {
            e.printStackTrace();
            executor.shutdownNow();
            throw new IllegalStateException("Unable to start socket server on port " + port, e);
        }
    }

    /**
     * Type 1 downloads a file and type 2 hands the stream to the message handler; any other type
     * is ignored and the stream stays open until the next accept.
     */
    public void dispatch(InputStream is, FileDetail fileDetail) {
        int type = fileDetail.getType();
        switch (type) {
            case 1:
                new FileDownloader(reactContext).download(fileDetail, is);
                break;
            case 2:
                new SocketMessageHandler(reactContext).handleStream(fileDetail, is);
                break;
        }
    }

    /**
     * Keeps reading until 1024 bytes have arrived or read reports end of stream, then decodes the
     * whole buffer; trim removes the unused zero bytes at the end, since they are below the space
     * character.
     */
    public FileDetail readRequest(InputStream stream) {
        try {
            byte[] buffer = new byte[1024];
            int available = stream.read(buffer);
            // The header block can come in more than one read; all of it is read before the payload.
            int n = available;
            while (n > 0 && available < buffer.length && (n = stream.read(buffer, available, buffer.length - available)) > 0) {
                available += n;
            }
            // available is -1 only when the very first read hit end of stream, and then null is
            // returned; a Gson parse error also ends in null through the catch.
            if (available != -1) {
                String req = new String(buffer, "utf-8");
                // the JSON header starts after the first three characters
                String json = req.substring(3).trim();
                return new Gson().fromJson(json, FileDetail.class);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
