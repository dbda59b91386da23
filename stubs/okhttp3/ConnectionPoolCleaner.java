/*
 * Replacement for the in-house OkHttp fork's ConnectionPoolCleaner: after a network change the
 * pooled connections belong to the old network, so they are evicted.
 */
package okhttp3;

public class ConnectionPoolCleaner {
    private final ConnectionPool pool;

    public ConnectionPoolCleaner(ConnectionPool pool) {
        this.pool = pool;
    }

    public void onNetworkChanged() {
        pool.evictAll();
    }
}
