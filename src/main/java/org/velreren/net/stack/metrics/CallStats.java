/*
 * Times one OkHttp call and records where it went, writing into a RequestMetrics it creates
 * itself. Start events store wall-clock milliseconds in private fields, and the matching end
 * events turn them into durations on the metrics, so each end relies on its start having run
 * first. Every callback then forwards the same event, in list order, to the listeners in others,
 * so the class both records and fans out events. MetricsTracker creates one instance per call, and
 * callers read the results through getStats.
 */
package org.velreren.net.stack.metrics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.stat.metrics.RequestMetrics;

/**
 * The event listener of one call: it records the call's times and connection into its
 * RequestMetrics and passes every event on to the other listeners.
 */
public class CallStats extends EventListener {
    /**
     * This listener owns the metrics object; getStats hands out this same object, so callers see
     * each value as soon as it is written.
     */
    private final RequestMetrics stats = new RequestMetrics();
    private final List<EventListener> others;
    /**
     * These start markers are wall-clock milliseconds; only their differences from now() reach the
     * metrics.
     */
    private long callStart;
    private long dnsStart;
    private long connectStart;
    private long secureStart;
    private long responseHeadersStart;
    private long responseBodyStart;

    public CallStats(Call call, List<EventListener> others) {
        this.others = others;
        Request request = call.request();
        stats.host = request.url().host();
        stats.path = request.url().encodedPath();
        // OkHttp gives null for a URL without a query, which is stored as an empty string.
        stats.query = request.url().encodedQuery() == null ? "" : request.url().encodedQuery();
        stats.method = request.method();
    }

    public RequestMetrics getStats() {
        return stats;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void callStart(Call call) {
        callStart = now();
        for (EventListener l : others) l.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = now();
        for (EventListener l : others) l.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
        stats.dnsTime = now() - dnsStart;
        for (EventListener l : others) l.dnsEnd(call, domainName, addresses);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
        connectStart = now();
        for (EventListener l : others) l.connectStart(call, address, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        secureStart = now();
        for (EventListener l : others) l.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        stats.sslTime = now() - secureStart;
        for (EventListener l : others) l.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
        stats.tcpConnectTime = now() - connectStart;
        for (EventListener l : others) l.connectEnd(call, address, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed connect records no metric; the event is only passed on.
        for (EventListener l : others) l.connectFailed(call, address, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        Protocol protocol = connection.protocol();
        // Only HTTP/2 is labelled h2. Every other protocol becomes http, while protocolVersion
        // keeps the exact name.
        stats.protocol = protocol == Protocol.HTTP_2 ? "h2" : "http";
        stats.protocolVersion = protocol.toString();
        InetSocketAddress address = connection.route().socketAddress();
        // An unresolved address has no InetAddress and is recorded as an empty IP.
        stats.serverIp = address.getAddress() == null ? "" : address.getAddress().getHostAddress();
        for (EventListener l : others) l.connectionAcquired(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        // This is an offset from call start, not a duration: a call started at 1000 ms whose
        // headers start at 1040 ms gives 40.
        stats.requestStart = now() - callStart;
        for (EventListener l : others) l.requestHeadersStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        stats.requestLength = byteCount;
        for (EventListener l : others) l.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        responseHeadersStart = now();
        // Measures from sending the request headers to the first response header; call start 1000,
        // requestStart 40 and headers at 1150 give 1150 - 1000 - 40 = 110.
        stats.requestDuration = responseHeadersStart - callStart - stats.requestStart;
        for (EventListener l : others) l.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        stats.respHeadTime = now() - responseHeadersStart;
        stats.httpCode = response.code();
        String encoding = response.header("Content-Encoding");
        stats.compression = encoding == null ? "" : encoding;
        String connection = response.header("Connection");
        stats.connection = connection == null ? "" : connection;
        for (EventListener l : others) l.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        responseBodyStart = now();
        // Also an offset from call start: how long the call waited before the body began arriving.
        stats.latencyTime = responseBodyStart - callStart;
        for (EventListener l : others) l.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        stats.responseLength = byteCount;
        stats.respBodyTime = now() - responseBodyStart;
        for (EventListener l : others) l.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        stats.totalTime = now() - callStart;
        for (EventListener l : others) l.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // A failed call still gets a total time, so failures are measured the same way as
        // successes.
        stats.totalTime = now() - callStart;
        for (EventListener l : others) l.callFailed(call, ioe);
    }
}
