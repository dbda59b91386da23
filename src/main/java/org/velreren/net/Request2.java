/*
 * Describes one HTTP call and carries it from configuration to delivery. A Builder gathers the
 * URL, method, headers, cache mode, retry policy and parser, and build hands them to the
 * constructor. The constructor parses the URL, adds a Connection header and picks a real or no-op
 * monitor depending on the manager's host filter. The request runs either synchronously through
 * execute, which calls HttpManager.executeRequest and turns the NetworkResponse into a Response2,
 * or asynchronously through enqueue, which stores a listener and hands the request to
 * HttpManager.dispatchRequest. Interceptors registered with HttpManager see each outcome before
 * the listener, and compareTo orders requests by priority and then sequence.
 */
package org.velreren.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.net.dispatch.RequestInterceptor;
import org.velreren.net.dispatch.RequestQueue;
import org.velreren.net.dispatch.RetryPolicy;
import org.velreren.net.response.NetworkResponse;
import org.velreren.net.cache.HttpStack;
import org.velreren.net.callback.DeliverableListener;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.callback.ResultListener;
import org.velreren.net.convert.ResponseParser;
import org.velreren.net.convert.StreamResponseParser;
import org.velreren.net.body.FormRequestBody;
import org.velreren.net.body.RequestBody2;
import org.velreren.net.exception.RequestError;
import org.velreren.net.stat.DnsOverride;
import org.velreren.net.stat.MetricsCollector;
import org.velreren.net.stat.metrics.RequestMetrics;
import org.velreren.net.monitor.AttemptStats;
import org.velreren.net.monitor.Monitor;
import org.velreren.net.monitor.MonitorImpl;
import org.velreren.net.monitor.NoopMonitor;
import org.velreren.net.monitor.Parser;
import org.velreren.net.monitor.RequestMonitor;
import org.velreren.net.monitor.RequestTrace;
import org.velreren.net.util.HostFilter;
import org.velreren.net.util.ResponseUtils;

public class Request2<T> implements Comparable<Request2<T>> {
    /**
     * Hash of the host in the builder's URL, fixed at construction, or 0 when the URL is empty or
     * has no host; a later setUrl does not change it.
     */
    private final int hostHash;
    private final Logger.Tracer tracer = new Logger.Tracer();
    /**
     * Current target, replaced by setUrl, while parsedUri keeps the URI parsed at construction, so
     * getHost and getParsedHost can differ after a rewrite.
     */
    Uri uri;
    private Uri parsedUri;
    private Method method;
    private String etag;
    private RequestQueue queue;
    /**
     * Boxed so an unset sequence can be told apart; getSequence maps null to 0.
     */
    private Integer sequence;
    /**
     * Set in the constructor when the host filter allows the URL's host; such requests get a
     * NoopMonitor instead of a MonitorImpl.
     */
    private boolean localHost;
    private ResponseListener<T> listener;
    private boolean canceled = false;
    private boolean finished = false;
    private HttpStack.CacheEntry cacheEntry = null;
    private RetryPolicy config;
    private CacheMode cacheMode;
    private String bizTag;
    private Priority priority;
    private Map<String, String> headers;
    private Class<T> responseType;
    private String cacheKeyPrefix;
    private long cacheTtl;
    private boolean netEnabled;
    private Looper looper;
    private boolean noCache;
    private boolean allowRedirect;
    private ResponseParser<T> responseParser;
    private Map<String, String> extraHeaders;
    private boolean deferred;
    private CancelPolicy cancelPolicy;
    RequestMonitor monitor;
    private int netStep;
    private DnsOverride dnsResolver = null;
    private MetricsCollector metricsCollector = null;
    /**
     * Starts as an empty RequestMetrics but setStats can replace it with null, which is why
     * getStatsString and getExtraJson check for null.
     */
    private RequestMetrics stats = new RequestMetrics();
    private RequestBody2 body = null;
    private String tag = "";
    private int errorCode;
    /**
     * Written by setProtocolPolicy rather than by a retry loop; any nonzero value makes
     * isDefaultRequest return false.
     */
    private int retryCount;
    private boolean fromCache;
    private String cacheKey = null;
    private int redirectCount;
    private boolean needDeliver;
    private boolean completed;
    private boolean sticky;
    private Parser parser = null;
    private String module = "";
    private final static int DEF_INVALID_HOST_HASH = 0;

    /**
     * Copies the builder's settings, so the builder must be fully configured before build is
     * called; later builder changes to scalar fields do not reach this request.
     */
    Request2(Builder<T> builder, Class<T> responseType) {
        this.errorCode = 0;
        this.retryCount = 0;
        this.fromCache = false;
        this.redirectCount = 0;
        this.needDeliver = false;
        this.completed = false;
        this.etag = null;
        this.sticky = false;
        this.parsedUri = null;
        this.cancelPolicy = CancelPolicy.DEFAULT;
        method = builder.method;
        // A null or empty URL leaves uri and parsedUri null, so getUrlString returns "" and both
        // execute and enqueue drop the request.
        if (!TextUtils.isEmpty(builder.url != null ? builder.url : "")) {
            parsedUri = uri = Uri.parse(builder.url);
        }
        this.config = builder.config;
        cacheMode = builder.cacheMode;
        bizTag = builder.bizTag;
        hostHash = computeHostHash(builder.url);
        priority = builder.priority;
        // The request keeps the builder's map object itself, so putHeaderIfAbsent and addHeader
        // below write into that same map.
        headers = builder.headers;
        this.responseType = responseType;
        cacheKeyPrefix = builder.cacheKeyPrefix;
        cacheTtl = builder.cacheTtl;
        this.netEnabled = builder.netEnabled;
        // Captures the looper of the constructing thread, falling back to the main looper on
        // threads that have none.
        looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        localHost = false;
        this.noCache = builder.noCache;
        this.allowRedirect = builder.allowRedirect;
        this.deferred = builder.deferred;
        this.responseParser = builder.responseParser;
        this.extraHeaders = builder.extraHeaders;

        this.cancelPolicy = builder.cancelPolicy;
        this.netStep = 0;
        // Uses putHeaderIfAbsent, so a Connection header the caller already set wins; otherwise
        // keepAlive, true by default, chooses Keep-Alive over close.
        putHeaderIfAbsent("Connection", builder.keepAlive ? "Keep-Alive" : "close");
        dnsResolver = builder.dnsResolver;
        metricsCollector = builder.metricsCollector;
        body = builder.body;
        parser = builder.parser;
        sticky = builder.sticky;
        HostFilter hostFilter = HttpManager.getInstance().getBlockList();
        // Needs a parsed uri; with no URL the request is never local and gets a monitor whenever
        // default options exist.
        if (uri != null && hostFilter.isAllowed(uri.getHost())) {
            localHost = true;
        }
        // A MonitorImpl is built only when default options are configured and the host is not
        // local; every other case falls back to NoopMonitor.
        if (HttpManager.getInstance().getDefaultOptions() != null && isNotLocalHost()) {
            Monitor monitorSuper = HttpManager.getInstance().getDefaultOptions().create();
            monitor = new MonitorImpl(this, monitorSuper);
        } else {
            monitor = new NoopMonitor();
        }
        this.needDeliver = builder.needDeliver;
    }

    private static int computeHostHash(String url) {
        if (!TextUtils.isEmpty(url)) {
            final Uri parsedUri = Uri.parse(url);
            if (parsedUri != null) {
                String host = parsedUri.getHost();
                if (host != null) {
                    return host.hashCode();
                }
            }
        }
        return DEF_INVALID_HOST_HASH;
    }

    private boolean isNotLocalHost() {
        return !localHost;
    }

    public RequestMetrics getStats() {
        return stats;
    }

    /**
     * Interceptors run before the listener and also receive a null response; the listener itself
     * is called only when both it and the response are non-null.
     */
    public void deliverResponse(Response2<T> response) {
        final ArrayList<RequestInterceptor> requestInterceptorList
                = HttpManager.getInstance().getInterceptors();
        if (requestInterceptorList != null) {
            for (RequestInterceptor interceptor : requestInterceptorList) {
                interceptor.intercept(this, response, null);
            }
        }
        if (listener != null && response != null) {
            try {
                // DeliverableListener and ResultListener get the whole Response2, while any other
                // listener gets only response.result through onSuccess.
                if (listener instanceof DeliverableListener) {
                    ((DeliverableListener) listener).deliver(response);
                } else if (listener instanceof ResultListener) {
                    ((ResultListener) listener).deliver(response);
                } else {
                    listener.onSuccess(response.result);
                }
            } catch (Exception e) {
                // Exceptions thrown by listener code are printed and swallowed so they never reach
                // the caller of deliverResponse.
                e.printStackTrace();
            }
        }
    }

    public int getNetStep() {
        return netStep;
    }

    public final int getMaxRetry() {
        return config.getMaxRetryCount();
    }

    /**
     * Each pair is URL-encoded and followed by '&', including the last one; with UTF-8, {a: "1 2"}
     * becomes "a=1+2&", and an empty map gives an empty array.
     */
    public byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name is turned into an unchecked exception carrying that name.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public int getHostHash() {
        return hostHash;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrlString() {
        if (uri == null) {
            return "";
        }
        return uri.toString();
    }

    /**
     * Runs on the calling thread and returns null without touching interceptors when there is no
     * URL; otherwise it always returns a Response2, never throws.
     */
    public Response2<T> execute() {
        if (TextUtils.isEmpty(getUrlString())) {
            Logger.d("request url is empty, so discard this request");
            return null;
        }
        tracer.setStarted(true);
        tracer.setUrl(getUrlString());
        Response2<T> response;
        try {
            NetworkResponse networkResponse = HttpManager.getInstance().executeRequest(this);
            // A non-success network response becomes a failure carrying its status code and
            // network stats rather than being parsed.
            if (networkResponse.isSuccess()) {
                response = parseNetworkResponse(networkResponse);
            } else {
                response = Response2.failure(new RequestError(networkResponse, "error " + networkResponse.statusCode),
                        networkResponse.statusCode, networkResponse.netStats);
            }
        } catch (RequestError error) {
            // Exceptions, including RequestError thrown by the manager or by parsing, produce an
            // error response with status -1.
            response = Response2.fromError(error, -1);
        } catch (Exception e) {
            response = Response2.fromError(new RequestError(e), -1);
        }
        // interceptors see every outcome, including failures
        final ArrayList<RequestInterceptor> requestInterceptorList
                = HttpManager.getInstance().getInterceptors();
        if (requestInterceptorList != null) {
            for (RequestInterceptor interceptor : requestInterceptorList) {
                // A response counts as success for interceptors exactly when its error is null;
                // failures pass the error and a null response.
                if (response.error == null) {
                    interceptor.intercept(this, response, null);
                } else {
                    interceptor.intercept(this, null, response.error);
                }
            }
        }
        return response;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True for a custom StreamResponseParser, or, with no custom parser, for String and JSONObject
     * result types; parseNetworkResponse then reads the stream instead of the byte array.
     */
    public boolean isStringResult() {
        return (responseParser != null && responseParser instanceof StreamResponseParser)
                || (responseParser == null && (responseType == String.class || responseType == JSONObject.class));
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Removes the request from its queue when one was set through setQueue; the tag is only used
     * for logging.
     */
    public void finish(String tag) {
        Logger.debug("finish, seq = %d, tag = %s", getSequence(), tag);
        if (queue != null) {
            queue.finishRequest(this);
        }
        if (Logger.Tracer.enabled) {
            final String finalTag = tag;
            final long threadId = Thread.currentThread().getId();
            // When tracing is on and the caller is off the main thread, the stats log and trace
            // dump are posted to the main looper; on the main thread they run inline.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        log(getStatsString());
                        tracer.record(finalTag, threadId);
                        tracer.dump(Request2.this.toString());
                    }
                });
            } else {
                log(getStatsString());
                tracer.record(finalTag, threadId);
                tracer.dump(toString());
            }
        }
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * Returns an empty list when the monitor has no trace; otherwise one map per index from 0
     * through trace.size(), so a trace of size 3 yields 4 maps and the last one uses the overall
     * success flag and error message.
     */
    public List<HashMap<String, Object>> buildMetrics() {
        List<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        RequestTrace trace = getMonitor().getTrace();
        if (trace == null) {
            return ret;
        }
        int count = trace.size();
        for (int i = 0; i <= count; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            AttemptStats attemptStats = trace.getAttempt(i);
            RequestMetrics requestMetrics = null;
            if (attemptStats != null) {
                requestMetrics = attemptStats.getMetrics();
            }
            if (requestMetrics != null) {
                map.put("proto", requestMetrics.protocol);
                map.put("protov", requestMetrics.protocolVersion);
                map.put("host", requestMetrics.host);
                map.put("path", requestMetrics.path);
                map.put("query", requestMetrics.query);
                map.put("method", requestMetrics.method);
                map.put("server_ip", requestMetrics.serverIp);
                map.put("comp", requestMetrics.compression);
                map.put("conn", requestMetrics.connection);
                map.put("http_code", requestMetrics.httpCode);
                map.put("req_len", requestMetrics.requestLength);
                map.put("resp_len", requestMetrics.responseLength);
                map.put("total_tm", requestMetrics.totalTime);
                map.put("dns_tm", requestMetrics.dnsTime);
                map.put("tcpconn_tm", requestMetrics.tcpConnectTime);
                map.put("ssl_tm", requestMetrics.sslTime);
                // Request time is reported as the attempt's start offset plus its duration, summed
                // here.
                map.put("req_tm", requestMetrics.requestStart + requestMetrics.requestDuration);
                map.put("biz_retry", attemptStats.getRetryCount());
                map.put("biz_fallback", attemptStats.getFallbackCount());
                map.put("biz_respbody_tm", requestMetrics.respBodyTime);
                map.put("biz_resphead_tm", requestMetrics.respHeadTime);
                map.put("biz_latency_tm", requestMetrics.latencyTime);
                map.put("btimeoutc", attemptStats.getConnectTimeoutCount());
                map.put("btimeoutr", attemptStats.getReadTimeoutCount());
                map.put("btimeoutw", attemptStats.getWriteTimeoutCount());
                map.put("blastreq", attemptStats.getLastRequest());
                map.put("bdnstype", requestMetrics.dnsType);
                map.put("bstream", requestMetrics.stream);
                map.put("traceId", requestMetrics.traceId);
            } else {
                // Used when no metrics exist for the index; host, path and query come from the
                // current uri, while retry and timeout counters are -1 to mark them unknown.
                map.put("proto", "");
                map.put("protov", "");
                map.put("host", uri == null ? "" : uri.getHost());
                map.put("path", uri == null ? "" : uri.getPath());
                map.put("query", uri == null ? "" : uri.getQuery());
                map.put("method", "");
                map.put("server_ip", "");
                map.put("comp", "");
                map.put("conn", "");
                map.put("http_code", 0);
                map.put("req_len", 0);
                map.put("resp_len", 0);
                map.put("total_tm", 0);
                map.put("dns_tm", 0);
                map.put("tcpconn_tm", 0);
                map.put("ssl_tm", 0);
                map.put("req_tm", 0);
                map.put("biz_retry", -1);
                map.put("biz_fallback", trace.getFallbackCount(i));
                map.put("biz_respbody_tm", 0);
                map.put("biz_resphead_tm", 0);
                map.put("biz_latency_tm", 0);
                map.put("btimeoutc", -1);
                map.put("btimeoutr", -1);
                map.put("btimeoutw", -1);
                map.put("blastreq", trace.getLastRequest(i));
                map.put("bdnstype", 0);
                map.put("bstream", 0);
            }
            // These trace-wide values are the same in every map of the list.
            map.put("start_tp", trace.getStartTime());
            map.put("biz_queue_s", trace.getQueueStartTime());
            map.put("biz_queue_t", trace.getQueueTime());
            map.put("biz_interceptor_tm", trace.getInterceptorTime());
            map.put("biz_total_tm", trace.getTotalTime());
            map.put("biz_parse_tm", trace.getParseTime());
            map.put("biz_deliver_tm", trace.getDeliverTime());
            map.put("bhost", trace.getHost());
            map.put("bpath", trace.getPath());
            // Indices below the trace size read that attempt's flag; the final index reads the
            // overall result.
            if (i < count) {
                map.put("biz_success", trace.isSuccess(i) ? 1 : 0);
            } else {
                map.put("biz_success", trace.isLastSuccess() ? 1 : 0);
            }
            map.put("biz_sys_start_t", trace.getSystemStartTime());
            map.put("biz_cancel", trace.getCancelFlag());
            map.put("biz_sync", trace.getSyncFlag());
            if (i < count) {
                map.put("errmsg", trace.getErrorMessage(i));
            } else {
                map.put("errmsg", trace.getErrorMessage(-1));
            }
            map.put("biz_sequence", trace.getSequence());
            map.put("bmaxth", trace.getMaxThreads());
            map.put("bcurth", trace.getCurrentThreads());
            map.put("bactth", trace.getActiveThreads());

            // The per-attempt errno is taken only for a real attempt with metrics; otherwise the
            // trace-wide error code is used.
            if (i < count && requestMetrics != null) {
                map.put("berrno", requestMetrics.errorCode);
            } else {
                map.put("berrno", trace.getErrorCode());
            }
            map.put("sessionId", trace.getSessionId());
            map.put("bcache", trace.isCacheHit() ? 1 : 0);
            map.put("bslevel", trace.getSlowLevel());
            map.put("bolevel", trace.getOverallLevel());
            map.put("bnetstatus", trace.getNetStatus());
            map.put("bnetstatus2", trace.getNetStatus2());

            ret.add(map);
        }
        return ret;
    }

    public boolean isDefaultRequest() {
        // True when no custom retry policy is in effect and retryCount is 0.
        return (config == null || config.isDefaultPolicy()) && getRetryCount() == 0;
    }

    public boolean shouldDeliver() {
        return needDeliver;
    }

    /**
     * Without a body the request is assumed to be a UTF-8 form post.
     */
    public String getContentType() {
        if (body == null) {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        return body.getContentType();
    }

    public boolean isHttps() {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        } else {
            return scheme.equalsIgnoreCase("https");
        }
    }

    public HttpStack.CacheEntry getCacheEntry() {
        return cacheEntry;
    }

    public boolean isLocalHost() {
        return localHost;
    }

    public long getCacheTtl() {
        return cacheTtl;
    }

    public boolean isInputStreamType() {
        return responseType == InputStream.class;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void markFinished() {
        this.finished = true;
    }

    public String getCacheKeyPrefix() {
        // Maps a null prefix to "" so callers can concatenate it directly.
        return this.cacheKeyPrefix == null ? "" : cacheKeyPrefix;
    }

    public RequestError notifyError(final RequestError error) {
        HttpManager.getInstance().notifyError(this, error);
        return error;
    }

    /**
     * InputStream results skip parsing and return the raw body cast to T; the caller then owns
     * that stream.
     */
    public Response2<T> parseNetworkResponse(NetworkResponse response) throws Exception {
        if (isInputStreamType()) {
            return Response2.success((T) response.body,
                    ResponseUtils.extractHeaders(response),
                    response.statusCode,
                    response.notModified,
                    response.timestamp,
                    response.networkTime,
                    response.cacheHit, response.netStats);
        }
        T parsedData;
        // A custom parser reads the stream only when it is a StreamResponseParser, which
        // isStringResult guarantees in this branch; any other parser gets the byte array.
        if (responseParser != null) {
            if (isStringResult()) {
                parsedData = ((StreamResponseParser<T>) responseParser)
                        .parseStream(response.stream,
                                ResponseUtils.extractCharset(response.headers));
            } else {
                parsedData = responseParser.parse(response.data,
                        ResponseUtils.extractCharset(response.headers));
            }
        } else {
            // With no custom parser, HttpManager supplies a converter for the result type; String
            // and JSONObject results use its stream path only when that converter supports
            // streams.
            ResponseParser converter = HttpManager.getInstance().getResponseConverter(null, responseType);
            if (isStringResult() && converter instanceof StreamResponseParser) {
                parsedData = ((StreamResponseParser<T>) converter)
                        .parseStream(response.stream,
                                ResponseUtils.extractCharset(response.headers));
            } else {
                parsedData = (T) converter.parse(response.data,
                        ResponseUtils.extractCharset(response.headers));
            }
        }
        // Both paths use the charset from the response headers and copy status, cache and timing
        // fields unchanged into the result.
        return Response2.success(parsedData,
                ResponseUtils.extractHeaders(response),
                response.statusCode,
                response.notModified,
                response.timestamp,
                response.networkTime,
                response.cacheHit, response.netStats);
    }

    public final CacheMode getCacheMode() {
        return cacheMode;
    }

    /**
     * A null URL is stored as an empty URI, so getUrlString returns "" and a later execute or
     * enqueue drops the request; parsedUri and hostHash keep their original values.
     */
    public void setUrl(String url) {
        uri = Uri.parse(url == null ? "" : url);
    }

    public ResponseParser<T> getResponseParser() {
        return responseParser;
    }

    /**
     * The listener is stored before dispatch so deliverResponse and deliverError can reach it; an
     * empty URL returns without storing it.
     */
    public void enqueue(ResponseListener<T> listener) {
        if (TextUtils.isEmpty(getUrlString())) {
            Logger.d("request url is empty, so discard this request");
            return;
        }
        this.listener = listener;
        tracer.setUrl(getUrlString());
        HttpManager.getInstance().dispatchRequest(this);
    }

    public String getStatsString() {
        if (stats != null) {
            return stats.toString();
        }
        return "";
    }

    public void setBody(RequestBody2 body) {
        this.body = body;
    }

    public void setNeedDeliver(boolean need) {
        this.needDeliver = need;
    }

    /**
     * The field and the monitor take the latest code, but the metrics keep only the first nonzero
     * one: setErrorCode(5) then setErrorCode(7) leaves errorCode 7 and metrics.errorCode 5.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        getMonitor().setErrorCode(errorCode);
        RequestMetrics metrics = getStats();
        if (metrics != null) {
            if (metrics.errorCode == 0) {
                metrics.errorCode = errorCode;
            }
        }
    }

    public void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    /**
     * Unlike putHeaderIfAbsent, this overwrites an existing value; empty keys or values are
     * ignored.
     */
    public void addHeader(String key, String val) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
            headers.put(key, val);
        }
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setStats(RequestMetrics stats) {
        this.stats = stats;
    }

    public DnsOverride getDnsResolver() {
        return dnsResolver;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void putHeaderIfAbsent(String name, String value) {
        // A header counts as absent only when its value is null, so an existing entry is never
        // replaced.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)
                && null == headers.get(name)) {
            headers.put(name, value);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setQueue(RequestQueue queue) {
        this.queue = queue;
    }

    public JSONArray getExtraJson() {
        if (stats != null) {
            return stats.extraJson;
        } else {
            return null;
        }
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    void setNetStep(int netStep) {
        this.netStep = netStep;
    }

    public void log(String tag) {
        if (Logger.Tracer.enabled) {
            tracer.record(tag, Thread.currentThread().getId());
        }
        Logger.debug("seq = %d, tag = %s", getSequence(), tag);
    }

    public String getHost() {
        if (uri == null) {
            return "";
        }
        return uri.getHost();
    }

    public void setFromCache(boolean isFromCache) {
        this.fromCache = isFromCache;
    }

    public Looper getLooper() {
        return looper;
    }

    /**
     * Cache is read only for ONLY_CACHE or CACHE_AND_NET with a non-empty key prefix; setCacheMode
     * clears the prefix for ONLY_NET, so that mode never reads cache.
     */
    public final boolean shouldReadCache() {
        return (cacheMode == CacheMode.ONLY_CACHE || cacheMode == CacheMode.CACHE_AND_NET)
                && !TextUtils.isEmpty(cacheKeyPrefix);
    }

    public boolean isDeferred() {
        return deferred;
    }

    public void setCacheEntry(HttpStack.CacheEntry entry) {
        this.cacheEntry = entry;
    }

    /**
     * 1 sends the request over HTTP/1.1 only (after an HTTP/2 stream failed); 0 lets OkHttp choose.
     */
    public void setProtocolPolicy(int policy) {
        // The policy is stored in retryCount, so getRetryCount returns it and any nonzero value
        // makes isDefaultRequest false.
        this.retryCount = policy;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public Method getMethod() {
        return method;
    }

    public String getEtag() {
        return etag;
    }

    public String getParsedHost() {
        // Uses the URI parsed at construction, so a later setUrl does not change this host.
        if (parsedUri == null) {
            return "";
        } else {
            return parsedUri.getHost();
        }
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public boolean isAllowRedirect() {
        return allowRedirect;
    }

    public String getBodyCharset() {
        if (body != null) {
            return body.getCharset();
        }
        return null;
    }

    public Parser getParser() {
        return parser;
    }

    public RequestMonitor getMonitor() {
        return monitor;
    }

    /**
     * Lazily builds a form body from extraHeaders when no body was set and the map is non-empty,
     * and caches it so later calls return the same object; otherwise returns null.
     */
    public RequestBody2 getOrCreateBody() {
        if (body != null) {
            return body;
        }
        if (extraHeaders != null && extraHeaders.size() > 0) {
            body = new FormRequestBody(extraHeaders);
        }
        return body;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CancelPolicy getCancelPolicy() {
        return cancelPolicy;
    }

    public void deliverError(RequestError reqError) {
        final ArrayList<RequestInterceptor> requestInterceptorList
                = HttpManager.getInstance().getInterceptors();
        if (requestInterceptorList != null) {
            for (RequestInterceptor interceptor : requestInterceptorList) {
                interceptor.intercept(this, null, reqError);
            }
        }
        // Interceptors run first and see the code unchanged; the fixed fallback code is set only
        // when no code was recorded earlier.
        if (errorCode == 0) {
            errorCode = 80010001;
        }
        if (listener != null) {
            listener.onError(reqError);
        }
    }

    public MetricsCollector getMetricsCollector() {
        return metricsCollector;
    }

    public Uri getRawUri() {
        return uri;
    }
    
    public RetryPolicy getConfig() {
        return config;
    }

    public int getSequence() {
        // Unset sequences read as 0 here, although compareTo reads the field directly.
        if (null == sequence) {
            return 0;
        }
        return sequence.intValue();
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Declaration order matters: compareTo uses the ordinal, so IMMEDIATE ranks highest and LOW
     * lowest.
     */
    public enum Priority {
        LOW, NORMAL, HIGH,
        IMMEDIATE
    }
    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    public enum CacheMode {
        ONLY_NET, CACHE_AND_NET, ONLY_CACHE
    }
    
    public enum CancelPolicy {
        DEFAULT,
        ABORT
    }

    @Override
    public int compareTo(Request2<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        // Higher priority sorts first: this HIGH (ordinal 2) against other LOW (0) gives 0 - 2 =
        // -2. Equal priorities fall back to the sequences set by setSequence, so sequence 3 sorts
        // before sequence 5.
        return left == right ?
                this.sequence.intValue() - other.sequence.intValue() : right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("mCanceled:");
        ret.append(canceled ? "[YES] " : "[NO] ");
        ret.append(" url:").append(getUrlString());
        ret.append(" priority:").append(getPriority());
        ret.append(" seqence:").append(sequence);
        ret.append(" module:").append(module);
        // Reads method.name(), so method must be non-null here.
        ret.append(" method:").append(method.name());
        ret.append(" isDefault:").append(isDefaultRequest());
        return ret.toString();
    }

    /**
     * Collects options for one Request2; each builder starts with its own RetryPolicy and header
     * map, GET, ONLY_NET caching, NORMAL priority and keep-alive.
     */
    public static class Builder<T> {

        private String url;
        private Map<String, String> extraHeaders;
        private String cacheKeyPrefix;
        private long cacheTtl;
        private ResponseParser<T> responseParser;
        private boolean noCache = false;
        private boolean allowRedirect = true;
        private boolean deferred = false;
        private CancelPolicy cancelPolicy = CancelPolicy.DEFAULT;
        private boolean keepAlive = true;
        private DnsOverride dnsResolver = null;
        private MetricsCollector metricsCollector = null;
        private RequestBody2 body = null;
        private Parser parser = null;
        private boolean needDeliver = false;
        private boolean sticky = false;
        private Method method = Method.GET;
        private CacheMode cacheMode = CacheMode.ONLY_NET;
        private boolean netEnabled = true;
        private RetryPolicy config = new RetryPolicy();
        private Priority priority = Priority.NORMAL;
        private String bodyCharset = "UTF-8";
        private Map<String, String> headers = new HashMap<>(3);
        private String bizTag = "";

        public Builder() {
            noCache = false;
            allowRedirect = true;
            bizTag = "";
        }

        /**
         * Sets noCache to true, which the built request then reports through isNoCache.
         */
        public Builder<T> setCacheEnabled() {
            this.noCache = true;
            return this;
        }

        public Builder<T> disallowRedirect() {
            this.allowRedirect = false;
            return this;
        }

        /**
         * Writes into the builder's RetryPolicy, which the built request then shares.
         */
        public Builder<T> setRetryCount(int retryCount) {
            if (config != null) {
                config.setMaxRetryCount(retryCount);
            }
            return this;
        }

        public Builder<T> setMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> setResponseParser(ResponseParser<T> parser) {
            this.responseParser = parser;
            return this;
        }

        /**
         * Passes the flag to the policy's setSslFirstTry.
         */
        public Builder<T> setShouldRetry(boolean should) {
            if (config != null) {
                config.setSslFirstTry(should);
            }
            return this;
        }

        public Builder<T> setBody(RequestBody2 body) {
            this.body = body;
            return this;
        }

        public Builder<T> setDnsResolver(DnsOverride dnsResolver) {
            this.dnsResolver = dnsResolver;
            return this;
        }

        /**
         * A null map is ignored and the current map is kept; a non-null map is used as is and
         * later receives the Connection header.
         */
        public Builder<T> setHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers = headers;
            }
            return this;
        }

        public Builder<T> setExtraHeaders(Map<String, String> extraHeaders) {
            if (extraHeaders != null) {
                this.extraHeaders = extraHeaders;
            }
            return this;
        }

        public Builder<T> setParser(Parser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Values of zero or below leave the policy's current timeout unchanged, so each timeout
         * can be set on its own.
         */
        public Builder<T> setTimeouts(int connectTimeout, int readTimeout, int socketTimeout) {
            if (connectTimeout > 0) {
                config.setConnectTimeout(connectTimeout);
            }
            if (readTimeout > 0) {
                config.setReadTimeout(readTimeout);
            }
            if (socketTimeout > 0) {
                config.setSocketTimeout(socketTimeout);
            }
            return this;
        }

        public Builder<T> setUrl(String url) {
           // With debug logging on, a null or empty URL throws at once; otherwise it is logged and
           // stored, and the built request later discards itself.
           if (url == null) {
               if (Logger.debugEnabled) {
                   throw new NullPointerException("url==null");
               }
               Logger.d("url==null");
               this.url = url;
               return this;
           }
            if (url.length() == 0) {
                if (Logger.debugEnabled) {
                    throw new IllegalArgumentException("url length==0");
                }
                Logger.d("url length==0");
                this.url = url;
                return this;
            }

            // Silently replace web socket URLs with HTTP URLs.
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                url = "http:" + url.substring(3);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                url = "https:" + url.substring(4);
            }
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            this.url = url;
            // bizTag keeps the first non-empty URL given, so calling setUrl again does not change
            // it.
            if (TextUtils.isEmpty(bizTag)) {
                bizTag = url;
            }
            return this;
        }

        public Builder<T> setDeferred() {
            this.deferred = true;
            return this;
        }

        public Request2<T> build(Class<T> responseType) {
            // Streams cannot be cached, so an InputStream result type forces ONLY_NET and clears
            // the prefix and TTL, overriding any earlier setCacheMode.
            if (responseType == InputStream.class) {
                setCacheMode(CacheMode.ONLY_NET, "", 0L);
            }
            return new Request2<>(this, responseType);
        }

        public Builder<T> setCacheMode(CacheMode mode, String keyPrefix, long ttl) {
            this.cacheMode = mode;
            this.cacheTtl = ttl;
            this.cacheKeyPrefix = keyPrefix;
            // ONLY_NET drops any TTL and prefix given, so shouldReadCache stays false for such
            // requests.
            if (mode == CacheMode.ONLY_NET) {
                this.cacheTtl = 0;
                this.cacheKeyPrefix = "";
            }
            return this;
        }
    }
}
