/*
 * Measures how long each phase of an OkHttp call takes and logs a summary when the call ends or
 * fails. The phases are DNS, connect, TLS, request headers and body, and response headers and
 * body. Every callback returns at once unless DebugLog.enabled is set. Each start callback stamps
 * SystemClock.elapsedRealtime into a shared RequestTimings. The matching end callback stamps its
 * own time and stores end minus start as the duration. The target IP and protocol come from the
 * connect callbacks, or from the call's live connection in requestHeadersEnd when those callbacks
 * did not set them.
 */
package org.velreren.basecore.metrics;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;

import org.velreren.basecore.utils.DebugLog;

public class MetricsEventListener extends EventListener {
    /**
     * Every callback on this listener instance writes into this one object. A duration is only
     * meaningful if its start event was recorded here first.
     */
    private RequestTimings timings = new RequestTimings();

    private String protocolName(Protocol protocol) {
        return null != protocol ? protocol.toString() : null;
    }

    /**
     * Returns null if the call, its request or its URL is null.
     */
    private String callUrl(Call call) {
        return null != call && null != call.request() && null != call.request().url() ? call.request().url().toString() : null;
    }

    @Override
    public void callEnd(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.callEnd = SystemClock.elapsedRealtime();
        // For example, callStart at 1000 ms and callEnd at 1350 ms give a totalDuration of 350.
        timings.totalDuration = timings.callEnd - timings.callStart;
        DebugLog.log("callEnd statistics: " + timings.toString());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (!DebugLog.enabled) {
            return;
        }

        // Records the total time in the same way as callEnd, then also logs the exception.
        timings.callEnd = SystemClock.elapsedRealtime();
        timings.totalDuration = timings.callEnd - timings.callStart;
        DebugLog.log("callFailed statistics: " + timings.toString());
        DebugLog.log("callfailed: " + ioe);
    }

    @Override
    public void callStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        // Captures the URL here so that the logged summary can name the request.
        timings.callUrl = callUrl(call);
        timings.callStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (!DebugLog.enabled) {
            return;
        }

        // protocolName turns a null protocol into null, which leaves requestHeadersEnd to fill it
        // in from the connection.
        timings.protocol = protocolName(protocol);
        timings.connectEnd = SystemClock.elapsedRealtime();
        timings.connectDuration = timings.connectEnd - timings.connectStart;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (!DebugLog.enabled) {
            return;
        }

        // The duration of a failed attempt is still stored. Any later connectStart or connectEnd
        // overwrites these values.
        timings.protocol = protocolName(protocol);
        timings.connectEnd = SystemClock.elapsedRealtime();
        timings.connectDuration = timings.connectEnd - timings.connectStart;
        DebugLog.log("connectFailed: " + ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.connectStart = SystemClock.elapsedRealtime();
        // The IP is set only when the socket address is resolved. Otherwise it stays null and
        // requestHeadersEnd tries the connection's route instead.
        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
            timings.ip = inetSocketAddress.getAddress().getHostAddress();
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.dnsEnd = SystemClock.elapsedRealtime();
        // For example, dnsStart at 500 ms and dnsEnd at 520 ms give a dnsDuration of 20.
        timings.dnsDuration = timings.dnsEnd - timings.dnsStart;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.dnsStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.requestBodyEnd = SystemClock.elapsedRealtime();
        timings.requestBodyDuration = timings.requestBodyEnd - timings.requestBodyStart;
    }

    @Override
    public void requestBodyStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.requestBodyStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.requestHeadersEnd = SystemClock.elapsedRealtime();
        timings.requestHeadersDuration = timings.requestHeadersEnd - timings.requestHeadersStart;
        // A pooled connection skips connectStart/connectEnd, so read ip and protocol from the connection in use
        if (null == timings.ip) {
            // Uses OkHttp's Internal hook to reach the stream allocation and the connection this
            // call is using, then reads the socket address of that connection's route.
            InetSocketAddress socketAddress = Internal.instance.streamAllocation(call).connection().route().socketAddress();
            if (socketAddress != null && socketAddress.getAddress() != null) {
                timings.ip = socketAddress.getAddress().getHostAddress();
            }
        }
        if (null == timings.protocol) {
            // Takes the protocol negotiated on the connection in use.
            Protocol protocol = Internal.instance.streamAllocation(call).connection().protocol();
            timings.protocol = protocolName(protocol);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.requestHeadersStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.responseBodyEnd = SystemClock.elapsedRealtime();
        timings.responseBodyDuration = timings.responseBodyEnd - timings.responseBodyStart;
    }

    @Override
    public void responseBodyStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.responseBodyStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.responseHeadersEnd = SystemClock.elapsedRealtime();
        timings.responseHeadersDuration = timings.responseHeadersEnd - timings.responseHeadersStart;
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.responseHeadersStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.secureConnectEnd = SystemClock.elapsedRealtime();
        // This listener receives the two secure-connect callbacks only when a TLS handshake takes
        // place. Without one, it does not set these fields.
        timings.secureConnectDuration = timings.secureConnectEnd - timings.secureConnectStart;
    }

    @Override
    public void secureConnectStart(Call call) {
        if (!DebugLog.enabled) {
            return;
        }

        timings.secureConnectStart = SystemClock.elapsedRealtime();
    }
}
