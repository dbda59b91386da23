/*
 * Runs one HTTP request to completion, retrying it in a loop until it yields a NetworkResponse or
 * a RequestError ends it. performRequest first rewrites the request (GET query parameters, then
 * each interceptor in turn). It then repeats attempts: it records metrics, adds a net_level
 * parameter and timing to the URL, and sends the request through the main HttpStack or an optional
 * fallback stack. The body is read with pooled buffers, and each status code or exception decides
 * whether to return, throw, or ask the request's RetryPolicy for one more pass. The setters
 * configure the fallback, classifier, timing, retry host and code tables, and the listener, and
 * they are read on every attempt.
 */
package org.velreren.net.dispatch;

import android.os.SystemClock;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.cache.HttpStack.CacheEntry;
import org.velreren.net.exception.AuthError;
import org.velreren.net.exception.ErrorReporter;
import org.velreren.net.exception.HttpStatusError;
import org.velreren.net.exception.RequestError;
import org.velreren.net.metrics.RequestListener;
import org.velreren.net.stat.metrics.RequestMetrics;
import org.velreren.net.t.Dispatcher;
import org.velreren.net.t.Tag;
import org.velreren.net.response.NetworkResponse;
import org.velreren.net.response.RawResponse;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.util.ByteArrayPool;
import org.velreren.net.util.DateUtils;
import org.velreren.net.util.PooledByteStream;
import org.velreren.net.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

public class NetworkExecutor {
    /**
     * Copy-on-write so that performRequest can iterate the interceptors while addInterceptors
     * appends to the list from another thread, without a ConcurrentModificationException.
     */
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    protected final HttpStack httpStack;
    protected final ByteArrayPool byteArrayPool;
    private boolean timingEnabled = false;
    /**
     * Only used when useFallbackStack is also true and the request reports shouldDeliver(); all
     * three must hold for an attempt to go through this stack.
     */
    protected HttpStack fallbackStack = null;
    private boolean useFallbackStack = false;
    /**
     * When set, and when a request isCompleted(), each attempt appends its getPriority() value to
     * the URL as net_level.
     */
    private Dispatcher networkClassifier = null;
    private boolean pendingFlag = false;
    /**
     * When true, the URL carries net_level=0 and metrics record 0 as the value, while the
     * classifier's priority is still stored as the final level.
     */
    private boolean forceLowNetLevel = false;

    /**
     * Called at the start of every attempt, retries included, not only once per request.
     */
    private RequestListener requestListener = null;


    /**
     * Hosts checked against request.getHost() in retryRequest; a match rethrows the error at once
     * and skips the retry policy.
     */
    private List<String> noRetryUrls = null;
    //对这些host且是响应码是这里指定的（retryCountByCode中配置）， 发起重试
    private Set<String> retryHosts = null;
    //key：http code；value：重试次数
    private HashMap<Integer/*code*/, Integer/*retryCount*/> retryCountByCode = null;


    public NetworkExecutor(final HttpStack httpStack) {
        // Uses a fresh ByteArrayPool when the caller has none to share.
        this(httpStack, new ByteArrayPool(4096));
    }

    public NetworkExecutor(final HttpStack httpStack, final ByteArrayPool pool) {
        this.httpStack = httpStack;
        this.byteArrayPool = pool;
    }

    public void addInterceptors(List<Interceptor> interceptors) {
        this.interceptors.addAll(interceptors);
    }

    /**
     * Turns a cached entry into conditional-request headers so the server can reply 304. A null
     * entry adds nothing; Last-Modified is only sent when the stored time is positive, formatted
     * by DateUtils.
     */
    private void addCacheHeaders(Map<String, String> headers, CacheEntry entry) {
        if (entry == null) {
            return;
        }
        String etag = entry.etag;
        if (etag != null) {
            headers.put("If-None-Match", etag);
        }

        if (entry.lastModified > 0) {
            Date refTime = new Date(entry.lastModified);
            headers.put("If-Modified-Since", DateUtils.format(refTime));
        }
    }

    private static void appendParamsToUrl(Request2<?> request) {
        Map<String, String> params = request.getExtraHeaders();

        // POST requests keep their URL untouched, even though performRequest only calls this for
        // GET.
        if (request.getMethod().ordinal() == Request2.Method.POST.ordinal()) {
            return;
        }

        if (params == null || params.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(request.getUrlString());
        if (!request.getUrlString().contains("?")) {
            sb.append("?");
        } else if (!request.getUrlString().endsWith("?")) {
            sb.append("&");
        }
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            sb.append('&');
        }
        // Every pair is followed by '&', so the last one is dropped before the URL is written
        // back.
        String s = sb.toString();
        if (s.endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        request.setUrl(sb.toString());
    }

    /**
     * Either returns normally, meaning the caller should `continue` into another attempt, or
     * throws, which ends performRequest. The RetryPolicy decides by throwing from retry() once it
     * gives up; the max retry count is only logged.
     */
    private void retryRequest(String what, Request2<?> request, RequestError error) throws RequestError {
        if (noRetryUrls != null && noRetryUrls.contains(request.getHost())) {
            throw error;
        }
        RetryPolicy retryPolicy = request.getConfig();
        int MaxRetries = request.getMaxRetry();
        try {
            retryPolicy.retry(request, error);
        } catch (RequestError e) {
            request.log(String.format("%s-timeout-giveup [timeout=%s]", what, MaxRetries));
            throw e;
        }
        request.log(String.format("%s-retry [timeout=%s]", what, MaxRetries));
    }

    /**
     * Lets a response that arrived as a string be handed out as a stream; the bytes use the
     * platform default charset.
     */
    private InputStream stringToStream(String str) {
        byte[] bts = str.getBytes();
        return new ByteArrayInputStream(bts);
    }

    /**
     * Only logs slow requests: debug must be on and the lifetime at least 3000 ms. performRequest
     * passes null contents, so the size prints as "null".
     */
    private void logResponse(long requestLifetime, Request2<?> request, byte[] responseContents, int rc) {
        if (Logger.debug && requestLifetime >= 3000) {
            Logger.logWarn("HTTP response for request=<%s> [lifetime=%d], [size=%s], " +
                            "[rc=%d], [retryCount=%s]", request, requestLifetime,
                    responseContents != null ? responseContents.length : "null", rc,
                    request.getConfig().getCurrentRetry());
        }
    }

    /**
     * Drains the body into a pool-backed stream presized to contentLength, copying through a
     * 1024-byte pooled chunk. A null stream raises RequestError before any read.
     */
    private byte[] readBytes(RawResponse raw) throws IOException, RequestError {
        PooledByteStream bytes = new PooledByteStream(byteArrayPool, (int) raw.contentLength);
        InputStream in = null;
        byte[] buffer = null;
        try {
            in = raw.inputStream;
            if (in == null) {
                throw new RequestError("responseToBytes with empty InputStream");
            }
            buffer = byteArrayPool.get(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.logDebug("Error occured when calling consumingContent");
            }
            byteArrayPool.returnBuf(buffer);
            bytes.close();
        }
    }

    /**
     * Same reading loop as readBytes, but the collected bytes are turned into a String by
     * PooledByteStream.toString().
     */
    private String readString(RawResponse raw) throws IOException, RequestError {
        PooledByteStream bytes = new PooledByteStream(byteArrayPool, (int) raw.contentLength);
        InputStream in = null;
        byte[] buffer = null;
        try {
            in = raw.inputStream;
            if (in == null) {
                throw new RequestError("responseToString with empty InputStream");
            }
            buffer = byteArrayPool.get(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.logDebug("Error occured when calling consumingContent");
            }
            byteArrayPool.returnBuf(buffer);
            bytes.close();
        }
    }

    /**
     * Each pass of the loop below is one attempt. Branches that `continue` start a new attempt:
     * they either passed retryRequest or just turned off the fallback stack. Every other branch
     * returns a response or throws. Non-2xx bodies are read first, and then an IOException is
     * thrown on purpose, so the IOException handler can wrap the body into an error response.
     */
    public NetworkResponse performRequest(Request2<?> request) throws RequestError {
        long requestStart = SystemClock.elapsedRealtime();
        RequestMetrics reqMetrics = request.getStats();
        RetryPolicy retryPolicy = request.getConfig();
        // Clears stats left over from an earlier run of the same request before anything is
        // recorded.
        reqMetrics.reset();
        if (request.getMethod() == Request2.Method.GET) {
            // Parameters are added once, before interceptors and before the loop, so retries reuse
            // the rewritten URL.
            appendParamsToUrl(request);
        }
        for (Interceptor interceptor : interceptors) {
            //拦截器用于修改Request
            interceptor.intercept(request);
        }
        reqMetrics.startTimer();
        reqMetrics.setCacheKey(request.getCacheKey());
        reqMetrics.setEtag(request.getEtag());
        reqMetrics.setShouldDeliver(request.shouldDeliver());
        reqMetrics.setSticky(request.isSticky());
        for (int i = 0; ; i++) {
            // Index i counts attempts from 0, so the retry mark for attempt i refers to the
            // previous one, i-1.
            reqMetrics.beginAttempt();
            if (i > 0) {
                reqMetrics.markRetry(request.getSequence(), i-1, false);
            }
            Logger.logDebug("performRequest seq = %d, time = %d", request.getSequence(), i);
            reqMetrics.markAttemptStart(request.getSequence(), i);
            reqMetrics.setUrl(request.getUrlString());
            reqMetrics.setRetryIndex(i);
            reqMetrics.setRetryPolicy(retryPolicy, i);

            if (requestListener != null) {
                //重试也会回调
                requestListener.onRequestStart(request);
            }

            // Both conditions are rechecked on every attempt, so each retry appends a fresh
            // net_level read from the classifier.
            if (request.isCompleted() && networkClassifier != null) {
                int priority = networkClassifier.getPriority();
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                if (forceLowNetLevel) {
                    reqMetrics.setNetLevelValue(i, 0);
                    reqMetrics.setNetLevelFinal(i, priority);
                    params.put("net_level", Integer.toString(0));
                } else {
                    reqMetrics.setNetLevelValue(i, priority);
                    reqMetrics.setNetLevelFinal(i, priority);
                    params.put("net_level", Integer.toString(priority));
                }
                request.setUrl(UrlUtils.appendParams(request.getUrlString(), params));
                Logger.logDebug("NetworkClass read net_level = %s, seq = %d", priority, request.getSequence());
            }
            RawResponse raw = null;
            // Resets the error code so a code set by a failed earlier attempt does not linger on
            // this one.
            request.setErrorCode(0);
            Map<String, String> responseHeaders = Collections.emptyMap();
            byte[] responseContents = null;
            String responseString = null;
            try {
                Map<String, String> headers = new HashMap<>();
                // Fresh headers per attempt; the cache headers come from the request's current
                // cache entry.
                addCacheHeaders(headers, request.getCacheEntry());
                // Timing parameters encode the current retry count, the wall-clock start and, only
                // if timingEnabled, a nanoTime start; otherwise 0 is passed.
                if (request.isAllowRedirect() && retryPolicy != null) {
                    long start_time = System.currentTimeMillis();
                    reqMetrics.setRequestTime(start_time);

                    long start_nano = 0;
                    if (timingEnabled) {
                        start_nano = System.nanoTime();
                        reqMetrics.setNanoStart(start_nano);
                    }
                    String urlWithTiming = UrlUtils.addTiming(request.getUrlString(), retryPolicy.getCurrentRetry(),
                            start_time, start_nano);
                    request.setUrl(urlWithTiming);
                }
                if (request.isDeferred()) {
                    headers.put("wsc_header", "wsc");
                }

                reqMetrics.setDeliverFlag(request.shouldDeliver());
                // The fallback path also marks the request as coming from cache before executing.
                if (fallbackStack != null && request.shouldDeliver() && useFallbackStack) {
                    request.setFromCache(true);
                    raw = fallbackStack.execute(request, headers);
                } else {
                    raw = httpStack.execute(request, headers);
                }
                int rc = raw.statusCode;
                long requestLifeTime;
                // Any non-200 from the fallback stack closes the body and starts a new attempt
                // without consulting retryRequest, so this pass does not count against the retry
                // policy.
                if (fallbackStack != null && request.shouldDeliver() && useFallbackStack
                        && rc != HttpURLConnection.HTTP_OK) {
                    request.setNeedDeliver(false);
                    if (raw.inputStream != null) {
                        try {
                            raw.inputStream.close();
                        } catch (IOException e) {
                            Logger.logDebug("Error occured when calling consumingContent");
                        }
                    }
                    // retry without the fallback stack
                    continue;
                }
                responseHeaders = raw.headers;

                // Handle cache validation.
                if (rc == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    CacheEntry entry = request.getCacheEntry();
                    // With no cache entry there is nothing to merge, so the 304 is returned with
                    // null data.
                    if (entry == null) {
                        requestLifeTime = SystemClock.elapsedRealtime() - requestStart;
                        return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null,
                                responseHeaders, true, requestLifeTime,
                                raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
                    }
                    // A HTTP 304 response does not have all header fields. We
                    // have to use the header fields from the cache entry plus
                    // the new ones from the response.
                    entry.responseHeaders.putAll(responseHeaders);
                    requestLifeTime = SystemClock.elapsedRealtime() - requestStart;
                    return new NetworkResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data,
                            entry.responseHeaders, true, requestLifeTime,
                            raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
                }
                // By operator precedence this reads (stream type && 200) || 206, so a 206 is
                // always returned as a stream whatever the request type. A body already read as a
                // string is turned back into a stream.
                if (request.isInputStreamType() && rc == HttpURLConnection.HTTP_OK ||
                        rc == HttpURLConnection.HTTP_PARTIAL) {
                    InputStream in = raw.bodyString != null ? stringToStream(raw.bodyString) : raw.inputStream;
                    return new NetworkResponse(rc, in, responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart,
                            raw.contentLength, raw.allHeaders, raw.reasonPhrase);
                }
                requestLifeTime = SystemClock.elapsedRealtime() - requestStart;
                // if the request is slow, this would print a warning
                logResponse(requestLifeTime, request, null, rc);
                // String results are read in full before the status check, so an error body is
                // still available to the IOException handler below.
                if (request.isStringResult()) {
                    responseString = raw.bodyString;
                    if (responseString == null) {
                        if (raw.inputStream == null) {
                            responseString = "";
                        } else {
                            responseString = readString(raw);
                        }
                    }
                    // Any code outside 200..299 jumps to the IOException handler with raw and
                    // responseString set, which builds an error response from them.
                    if (rc < HttpURLConnection.HTTP_OK || rc > 299) {
                        throw new IOException();
                    }
                    return new NetworkResponse(rc, responseString,
                            responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart,
                            raw.contentLength, raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
                }
                // Some responses such as 204s do not have content.  We must check.
                responseContents = raw.bodyString != null ? raw.bodyString.getBytes()
                        : raw.inputStream == null ? new byte[0] : readBytes(raw);
                // Same status gate as the string branch; here responseContents is non-null when
                // the handler sees it.
                if (rc < HttpURLConnection.HTTP_OK || rc > 299) {
                    throw new IOException();
                }
                return new NetworkResponse(rc, responseContents,
                        responseHeaders, false,
                        SystemClock.elapsedRealtime() - requestStart,
                        raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
            } catch (SocketTimeoutException e) {
                //设置的超时或没有attampt成功
                if (request.getStats() != null && request.getStats().errorCode != 0) {
                    request.setErrorCode(request.getStats().errorCode);
                } else {
                    request.setErrorCode(80010701);
                }
                retryRequest("socket", request, new RequestError("socket timeout!", e));
                continue;
            } catch (MalformedURLException e) {
                request.setErrorCode(80010201);
                // Unchecked and not retried: a URL that cannot be parsed will fail the same way
                // every time.
                throw new RuntimeException("Bad URL " + request.getUrlString(), e);
            } catch (SSLException e) {
                if (Logger.debug) {
                    Logger.logWarn("SSLException : " + request.getUrlString());
                }
                request.setErrorCode(80010601);
                retryRequest("ssl", request, new RequestError("https ssl exception!", e));
                continue;
            } catch (UnknownHostException e) {
                // No error code is set here, so it stays at the 0 written at the start of the
                // attempt.
                ErrorReporter.reportIOError(request, e);
                retryRequest("DNS", request, new RequestError("UnknownHostException!", e));
                continue;
            } catch (ConnectException e) {
                request.setErrorCode(80010501);
                retryRequest("Connect", request, new RequestError("ConnectException!", e));
                continue;
            } catch (SocketException e) {
                request.setErrorCode(80011201);
                retryRequest("SocketException", request, new RequestError("SocketException", e));
                continue;
            } catch (ProtocolException e) {
                request.setErrorCode(80011101);
                retryRequest("ProtocolException", request, new RequestError("ProtocolException", e));
                continue;
            } catch (UnsupportedOperationException e) {
                if (fallbackStack != null && request.shouldDeliver() && useFallbackStack) {
                    request.setNeedDeliver(false);
                    // retry without the fallback stack
                    continue;
                }
                throw new RequestError(e);
            } catch (OutOfMemoryError e) {
                if (Logger.debug) {
                    Logger.logError("out of memory error and url:%s", request.getUrlString());
                }
                // A null raw means memory ran out before any response existed. Otherwise the
                // status and headers are kept in a body-less response attached to the error.
                if (raw == null) {
                    request.setErrorCode(80020101);
                    throw new RequestError("out of memory!", e);
                } else {
                    request.setErrorCode(80020102);
                    NetworkResponse response = new NetworkResponse(raw.statusCode, null,
                            responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart,
                            raw.contentLength, raw.contentType, raw.encoding, raw.allHeaders,
                            raw.reasonPhrase);
                    throw new RequestError(response, e);
                }
            } catch (IOException e) {
                if (raw == null) {
                    ErrorReporter.reportIOError(request, e);
                    throw new RequestError(e);
                }
                int responseCode = raw.statusCode;
                // Codes of 400 and above are reported as status errors; lower ones, such as a read
                // failing on a 200, are reported as I/O errors.
                if (responseCode >= 400) {
                    ErrorReporter.reportStatusError(request, responseCode);
                } else {
                    ErrorReporter.reportIOError(request, e);
                }
                if (Logger.debug) {
                    Logger.logError(
                            "Unexpected response code %d for %s", responseCode, request.getUrlString());
                } else {
                    Logger.logError(
                            "Unexpected response code %d for %s", responseCode, e.getMessage());
                }
                NetworkResponse response;
                // Both null means the body read itself failed (for example readBytes threw), so
                // the attempt is retried as a plain network error.
                if (responseContents == null && responseString == null) {
                    retryRequest("network", request, new RequestError(e));
                    continue;
                } else {
                    if (responseContents != null) {
                        response = new NetworkResponse(responseCode, responseContents,
                                responseHeaders, false, SystemClock.elapsedRealtime() - requestStart,
                                raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
                    } else {
                        response = new NetworkResponse(responseCode, responseString,
                                responseHeaders, false, SystemClock.elapsedRealtime() - requestStart,
                                raw.contentLength, raw.contentType, raw.encoding, raw.allHeaders, raw.reasonPhrase);
                    }
                }

                // A host and code pair from the configured tables takes precedence over the
                // generic rules below. Example: with retryHosts containing the request host and
                // {503:2}, a 503 raises an HttpStatusError carrying 2 for the retry policy.
                if (retryHosts != null && retryHosts.contains(request.getParsedHost())
                        && retryCountByCode != null && retryCountByCode.get(responseCode) != null) {
                    int maxRetries = retryCountByCode.get(responseCode);
                    retryRequest("server " + responseCode, request,
                            new HttpStatusError(response, responseCode, maxRetries));
                    continue;
                }
                // Codes up to 399 that reach here (such as a 3xx other than 304) are final and not
                // retried.
                if (responseCode <= 399) {
                    throw new RequestError(response, "Error(no retry) " + responseCode);
                } else if (responseCode == 401 || responseCode == 403) {
                    retryRequest("auth " + responseCode, request, new AuthError(response));
                    continue;
                }
                // Every other code, in practice 4xx other than 401 and 403 and all 5xx, goes
                // through the retry policy as a server error.
                retryRequest("server " + responseCode, request,
                        new RequestError(response, "Server Error " + responseCode));
                continue;
            }
        }
    }

    public void setUseFallbackStack(boolean useFallbackStack) {
        this.useFallbackStack = useFallbackStack;
    }

    public void setFallbackStack(HttpStack fallbackStack) {
        this.fallbackStack = fallbackStack;
    }

    /**
     * A null dispatcher is ignored and leaves forceLow unchanged. When dispatch is true, the
     * classifier's dispatch is called at once with a Tag whose four methods all return null.
     */
    public void setNetworkClassifier(Dispatcher dispatcher, boolean dispatch, boolean forceLow) {
        if (dispatcher == null) return;
        this.forceLowNetLevel = forceLow;
        networkClassifier = dispatcher;
        if (!dispatch) return;
        networkClassifier.dispatch(new Tag() {
            @Override
            public String getDynamicParam() {
                return null;
            }

            @Override
            public String getStaticParam() {
                return null;
            }

            @Override
            public List<String> getValues(String key) {
                return null;
            }

            @Override
            public List<String> getKeys() {
                return null;
            }
        });
    }

    /**
     * Controls whether the timing URL parameters carry a nanoTime start; the wall-clock start is
     * always sent.
     */
    public void setTimingEnabled(boolean timingEnabled) {
        this.timingEnabled = timingEnabled;
    }

    /**
     * Only consulted together with the code table; with either one null, no host-specific retry
     * happens.
     */
    public void setRetryHosts(Set<String> retryHosts) {
        this.retryHosts = retryHosts;
    }

    /**
     * Maps an HTTP status to the retry count passed in HttpStatusError; a status missing from the
     * map falls through to the generic handling.
     */
    public void setRetryCountByCode(HashMap<Integer, Integer> map) {
        this.retryCountByCode = map;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }
}
