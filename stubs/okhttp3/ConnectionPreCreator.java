/*
 * Replacement for the in-house OkHttp fork's ConnectionPreCreator. Stock OkHttp cannot open a
 * bare connection, so a connection to a host is created by a HEAD request whose connection the
 * pool then keeps.
 */
package okhttp3;

import java.io.IOException;

public class ConnectionPreCreator {
    private final OkHttpClient client;
    private final QYConnectionPool pool;
    private final Object dnsSource;

    public ConnectionPreCreator(OkHttpClient client, QYConnectionPool pool, Object dnsSource) {
        this.client = client;
        this.pool = pool;
        this.dnsSource = dnsSource;
    }

    public void preCreateConnection(String host, boolean https, int port) {
        HttpUrl url = new HttpUrl.Builder().scheme(https ? "https" : "http").host(host)
                .port(port > 0 ? port : (https ? 443 : 80)).build();
        client.newCall(new Request.Builder().url(url).head().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /** Warms every host in the pool's white list (https, default port). */
    public void preCreateConnection() {
        for (String host : pool.getHostWhiteList()) {
            preCreateConnection(host, true, 443);
        }
    }

    public void evictAllBackupConnections() {
        pool.getPool().evictAll();
    }
}
