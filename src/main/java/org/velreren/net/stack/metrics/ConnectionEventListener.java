package org.velreren.net.stack.metrics;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.velreren.net.Logger;

/**
 * Watches connection setup: a failed connect empties the pool when evictOnFailure is set, so
 * that no retry reuses a connection to the failing server.
 */
public class ConnectionEventListener extends EventListener {
    private final ConnectionPool pool;
    private final boolean evictOnFailure;
    private final boolean logConnections;

    public ConnectionEventListener(ConnectionPool pool, boolean evictOnFailure, boolean logConnections) {
        this.pool = pool;
        this.evictOnFailure = evictOnFailure;
        this.logConnections = logConnections;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException ioe) {
        if (logConnections) {
            Logger.log("connect to %s failed: %s", address, ioe);
        }
        if (evictOnFailure) {
            pool.evictAll();
        }
    }
}
