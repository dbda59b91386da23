/*
 * Replacement for the in-house OkHttp fork's pool (okhttp3.QYConnectionPool). Stock OkHttp's
 * ConnectionPool is final, so this wraps one: it keeps the pool and the hosts whose
 * connections are to be kept warm.
 */
package okhttp3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class QYConnectionPool {
    private final ConnectionPool pool;
    private volatile Set<String> hostWhiteList = Collections.emptySet();

    public QYConnectionPool(ConnectionPool pool) {
        this.pool = pool;
    }

    public ConnectionPool getPool() {
        return pool;
    }

    public void setHostWhiteList(Set<String> hosts) {
        hostWhiteList = hosts == null ? Collections.<String>emptySet() : new HashSet<>(hosts);
    }

    public Set<String> getHostWhiteList() {
        return hostWhiteList;
    }
}
