/*
 * Adapts Request2 requests to OkHttp calls and turns each OkHttp response into a RawResponse. The
 * constructor builds one shared OkHttpClient from HttpManager.Builder settings: a connection pool,
 * a network interceptor that edits headers and query parameters, an optional redirect interceptor
 * and system proxy, a DNS chain, and event listeners registered through the MetricsTracker
 * singleton. execute derives a per-request client with newBuilder when a request has its own
 * resolver, non-default retry settings or a metrics collector. While doing so it reads the
 * RetryPolicy flags and clears the one it acts on, so each fallback step is taken once per
 * attempt. It then copies headers, method and body into an OkHttp Request, runs the call
 * synchronously and hands back the unread body stream.
 */
package org.velreren.net.okhttp;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.ConnectionPreCreator;
import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.QYConnectionPool;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.HttpManager;
import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.body.ByteArrayBody;
import org.velreren.net.dispatch.RetryPolicy;
import org.velreren.net.dispatch.ScheduleHelper;
import org.velreren.net.dns.DnsCache;
import org.velreren.net.dns.DnsManager;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.SystemDnsResolver;
import org.velreren.net.dns.TimeoutDnsResolver;
import org.velreren.net.dns.TtlDnsCache;
import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;
import org.velreren.net.dns.httpdns.DefaultHttpDns;
import org.velreren.net.dns.httpdns.HttpDnsResolver;
import org.velreren.net.exception.RequestException;
import org.velreren.net.interceptor.RedirectInterceptor;
import org.velreren.net.monitor.RequestMonitor;
import org.velreren.net.monitor.WhiteListUtils;
import org.velreren.net.response.RawResponse;
import org.velreren.net.security.QdsfSigner;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.logging.LoggingInterceptor;
import org.velreren.net.stack.metrics.CacheStoreEventListener;
import org.velreren.net.stack.metrics.CallStats;
import org.velreren.net.stack.metrics.ConnectionEventListener;
import org.velreren.net.stack.metrics.MetricsTracker;
import org.velreren.net.utils.ParamUtils;
import org.velreren.net.utils.SslUtils;

import extension.dns.DnsResolver;
import extension.dns.DnsResult;
import extension.dns.RedirectCountTag;

public class OkHttpStack implements HttpStack {
    /**
     * OkHttp's default user agent; the network interceptor strips a User-Agent header containing
     * it unless keepUserAgent is set.
     */
    private static final String userAgent = Version.userAgent();
    private OkHttpClient client;
    /**
     * Built in the constructor from certificate streams, or later by initSslSocketFactory from
     * sslPorts; it is installed only on certificate-fallback retries in execute.
     */
    private SSLSocketFactory sslSocketFactory;
    private HttpDnsResolver httpDns;
    /**
     * volatile for the double-checked lazy creation in the forced-retry resolver. dnsHelper is
     * written before dnsCache in the same synchronized block, so a thread that reads a non-null
     * cache also sees the helper.
     */
    private volatile DnsCache dnsCache;
    private NetworkKeyManager dnsHelper;
    /**
     * Set only when no certificate streams were supplied; later passed to
     * SslUtils.createSslSocketFactoryFromResources.
     */
    private int[] sslPorts;
    private Context context;

    /**
     * Copied from builder.isCacheRequired(); when true the default User-Agent header is left on
     * requests.
     */
    private boolean keepUserAgent = false;
    /**
     * Created only when retry-on-timeout and tracing are both enabled; createClient then hands it
     * to a ConnectionPreCreator.
     */
    private QYConnectionPool qyPool;

    /**
     * The certificate and sslPorts branches are exclusive, so with certificate streams present the
     * builder's retry status codes are not stored. keepUserAgent is assigned after createClient,
     * which is fine because the interceptor reads the field on each call rather than at build
     * time.
     */
    public OkHttpStack(Context context, HttpManager.Builder builder) {
        this.context = context;
        httpDns = new DefaultHttpDns();
        if (builder.getCertStreams() != null) {
            sslSocketFactory = SslUtils.createSslSocketFactory(builder.getCertStreams(), builder.getBodyStream(), builder.getUserAgent());
        } else if (builder.getRetryStatusCodes() != null) {
            sslPorts = builder.getRetryStatusCodes();
        }
        client = createClient(builder);
        keepUserAgent = builder.isCacheRequired();
    }

    private void addNetworkInterceptors(OkHttpClient.Builder httpBuilder, final HttpManager.Builder builder) {
        // A network interceptor runs after OkHttp has chosen a connection, which is why
        // chain.connection() can supply the socket used below.
        httpBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder();
                if (!keepUserAgent) {
                    if (request.header("User-Agent").contains(userAgent)) {
                        requestBuilder.removeHeader("User-Agent");
                    }
                }

                HttpUrl url = request.url();
                // wsc_header serves only as a marker: its presence triggers the socket parameters
                // below, and it is removed before sending.
                String wsc_header = request.header("wsc_header");

                if (wsc_header != null) {
                    // 插入wsc_sp
                    // 插入wsc_iip
                    Socket socket = null;
                    if (chain.connection() != null) {
                        socket = chain.connection().socket();
                    }
                    HttpUrl.Builder urlBuilder = url.newBuilder();
                    // With no connection object, both parameters are still added with empty
                    // values, so a marked request always carries wsc_sp and wsc_iip.
                    if (socket != null) {
                        urlBuilder.addQueryParameter("wsc_sp", String.valueOf(socket.getLocalPort()));
                        urlBuilder.addQueryParameter("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else{
                        urlBuilder.addQueryParameter("wsc_sp", "");
                        urlBuilder.addQueryParameter("wsc_iip", "");
                    }
                    url = urlBuilder.build();
                    requestBuilder.url(url)
                            .removeHeader("wsc_header");
                }

                String qdsfHeader = request.header("qdsf_header");
                // Signing requires the marker value to be exactly "1" and a configured signer. The
                // signed string is url, which already includes any wsc parameters added above, so
                // the signature covers them.
                if (!TextUtils.isEmpty(qdsfHeader) && qdsfHeader.equals("1")) {
                    QdsfSigner qdsfSigner = builder.getQdsfSigner();
                    if (qdsfSigner != null) {
                        requestBuilder.addHeader("qdsf", qdsfSigner.sign(url.toString()));
                    }
                }

                // The marker is dropped for any non-null value, including "0" or an empty string,
                // even when nothing was signed.
                if (qdsfHeader != null) {
                    requestBuilder.removeHeader("qdsf_header");
                }

                if (chain.connection() != null) {
                    Socket socket = chain.connection().socket();
                    // Nagle's algorithm is disabled only on HTTPS connections, and the
                    // getTcpNoDelay check avoids setting it again on a reused socket.
                    if (socket != null && !socket.getTcpNoDelay() && request.url().isHttps()) {
                        socket.setTcpNoDelay(true);
                    }
                }

                // The request is rebuilt from requestBuilder, so every change above is applied;
                // the local request still holds the unmodified original.
                return chain.proceed(requestBuilder.build());
            }
        });

        // Added after the rewriting interceptor, so verbose logging sees the already edited
        // request.
        if (Logger.debug && Log.isLoggable(Logger.TAG, Log.VERBOSE)) {
            httpBuilder.addNetworkInterceptor(new LoggingInterceptor());
        }
    }

    /**
     * Only sticky GET requests whose URL yields a non-empty params string are changed. The URL is
     * cut to its base, the method becomes POST, and the params string travels in a JSON body under
     * the key "params". The added headers reach the wire because execute calls this before it
     * copies the headers.
     */
    private void convertGetToPost(Request2 request) {
        if (!request.getMethod().equals(Request2.Method.GET) || !request.isSticky()) {
            return ;
        }
        String params = ParamUtils.getParams(request.getUrlString());
        String url = ParamUtils.getBaseUrl(request.getUrlString());
        if (!TextUtils.isEmpty(params)) {
            request.setUrl(url);
            request.addHeader("convert-version", "1.0");
            request.setMethod(Request2.Method.POST);
            request.addHeader("Content-Encoding", "gzip");
            JSONObject object = new JSONObject();
            try {
                object.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            byte[] bytes = ParamUtils.toBytes(object.toString(), "UTF-8");
            request.setBody(new ByteArrayBody(bytes, "application/json; charset=",
                    "UTF-8"));
        }
    }

    /**
     * The map ignores case, so differently cased names share one key. When a name repeats, the
     * later value replaces the earlier one; execute keeps every value separately through
     * toMultimap.
     */
    protected static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            if(name != null) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Returns null when the request has no body; applyMethod passes that result straight to post
     * or put.
     */
    private static RequestBody buildRequestBody(Request2 request) throws RequestException {
        if (request.getOrCreateBody() != null) {
            return request.getOrCreateBody().create();
        } else {
            return null;
        }
    }

    /**
     * synchronized so concurrent first fallbacks build the factory once. It does nothing unless
     * the constructor stored sslPorts.
     */
    private synchronized void initSslSocketFactory() {
        if (sslSocketFactory == null && sslPorts != null) {
            sslSocketFactory = SslUtils.createSslSocketFactoryFromResources(context, sslPorts);
        }
    }

    private ConnectionPool createConnectionPool(final HttpManager.Builder builder, OkHttpClient.Builder httpBuilder) {
        // The idle-connection count is raised to at least 5: a builder value of 3 gives 5, while 8
        // gives 8. Idle connections are kept for 5 minutes.
        int maxIdleConnections = 5;
        if (builder.getMaxIdleConnections() >= 5) {
            maxIdleConnections = builder.getMaxIdleConnections();
        }
        ConnectionPool pool = new ConnectionPool(maxIdleConnections, 5, TimeUnit.MINUTES);
        if (builder.isRetryOnTimeout() && builder.isTraceEnabled()) {
            // The wrapper shares the same pool object, and its host white list comes from the
            // prefetch hosts.
            qyPool = new QYConnectionPool(pool);
            qyPool.setHostWhiteList(WhiteListUtils.buildWhiteList(builder.getPrefetchHosts()));
        }
        httpBuilder.connectionPool(pool);

        return pool;
    }

    /**
     * The base resolver is the system resolver, optionally wrapped with a timeout. With
     * retry-on-timeout, DnsManager takes that resolver as its fallback and becomes the base
     * itself. ChainedDns then adds the builder's optional primary and fallback resolvers around
     * it.
     */
    private void configureDns(final HttpManager.Builder builder, OkHttpClient.Builder httpBuilder) {
        RecordResolver dnsResolver;
        if (builder.isDnsTimeoutEnabled()) {
            dnsResolver = new TimeoutDnsResolver(builder.getThreadPoolSize(),
                    builder.getMaxConnections(), builder.getConnectTimeout(),
                    new SystemDnsResolver());
        } else {
            dnsResolver = new SystemDnsResolver();
        }
        if (builder.isRetryOnTimeout()) {
            // The fallback must be set before dnsResolver is reassigned, otherwise the DnsManager
            // would receive itself.
            DnsManager.getInstance().setFallbackResolver(dnsResolver);
            dnsResolver = DnsManager.getInstance();
        }
        ChainedDns chainedDns = new ChainedDns(dnsResolver);
        if (builder.getFallbackDns() != null) {
            chainedDns.setFallbackResolver(builder.getFallbackDns());
        }
        if (builder.getPrimaryDns() != null) {
            chainedDns.setPrimaryResolver(builder.getPrimaryDns());
        }
        httpBuilder.dns(chainedDns);
    }

    /**
     * Initializes the DnsManager singleton with TTL, mode, prefetch and cache settings;
     * createClient runs it before configureDns. In strict mode a ConnectionPoolCleaner bound to
     * this client's pool is also registered.
     */
    private void configureNetworkManager(final HttpManager.Builder builder, ConnectionPool pool) {
        DnsManager.DnsConfig dnsConfig = new DnsManager.DnsConfig();
        dnsConfig.setTtl(builder.getCacheMaxAge())
                .setMode(builder.getThreadCount())
                .setPrefetchConfig(builder.getPrefetchConfig())
                .setPrimaryCache(builder.getPrimaryCache())
                .setFallbackCache(builder.getSecondaryCache())
                .setPrefetchHosts(builder.getPrefetchHosts());
        if (builder.isStrictMode()) {
            dnsConfig.setConnectionPoolCleaner(new ConnectionPoolCleaner(pool));
        }
        DnsManager.getInstance().init(dnsConfig);
    }

    /**
     * The MetricsTracker singleton becomes the client's listener factory and collects the
     * factories added here. The cache-store listener is one instance reused for every call, and
     * DnsManager is a singleton. Only ConnectionEventListener is created anew for each call.
     */
    public void configureEventListener(OkHttpClient.Builder httpBuilder, final HttpManager.Builder builder, final ConnectionPool pool) {
        final EventListener listener;
        MetricsTracker tracker = MetricsTracker.getInstance();
        if (builder.getCacheStore() != null) {
            listener = new CacheStoreEventListener(builder.getCacheStore());
            tracker.addListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return listener;
                }
            });
        }
        if (builder.isRetryOnTimeout()) {
            tracker.addListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return DnsManager.getInstance();
                }
            });
        }
        tracker.addListenerFactory(new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new ConnectionEventListener(pool, builder.isRetryEnabled(), builder.isSecure());
            }
        });
        httpBuilder.eventListenerFactory(tracker);
    }

    /**
     * Default timeouts come from a fresh RetryPolicy, and cookies are disabled. The network
     * interceptors are added before the optional application-level RedirectInterceptor.
     */
    protected OkHttpClient createClient(final HttpManager.Builder builder) {
        RetryPolicy retryPolicy = new RetryPolicy();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.readTimeout(retryPolicy.getReadTimeout(), TimeUnit.MILLISECONDS);
        okHttpClientBuilder.connectTimeout(retryPolicy.getConnectTimeout(), TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(retryPolicy.getSocketTimeout(), TimeUnit.MILLISECONDS);
        okHttpClientBuilder.cookieJar(CookieJar.NO_COOKIES);
        ConnectionPool pool = createConnectionPool(builder, okHttpClientBuilder);
        addNetworkInterceptors(okHttpClientBuilder, builder);
        if (builder.isRedirectEnabled()) {
            okHttpClientBuilder.addInterceptor(new RedirectInterceptor());
        }
        // Under forceHttps the system default proxy is applied only when a host is set and the
        // port is positive.
        if (builder.forceHttps) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null && port > 0) {
                Logger.print("System default proxy configuration: host=%s, port=%d", host, port);
                InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
                okHttpClientBuilder.proxy(new java.net.Proxy(java.net.Proxy.Type.HTTP, inetSocketAddress));
            }
        }
        configureNetworkManager(builder, pool);
        configureDns(builder, okHttpClientBuilder);

        configureEventListener(okHttpClientBuilder, builder, pool);
        // ConnectionPreCreator needs the finished client, so it can only be created after build
        // and then registered on DnsManager.
        OkHttpClient client = okHttpClientBuilder.build();
        if (builder.isRetryOnTimeout() && builder.isTraceEnabled()) {
            if (qyPool != null) {
                ConnectionPreCreator preCreator = new ConnectionPreCreator(client,
                        qyPool, DnsManager.getInstance());
                DnsManager.getInstance().setPreCreator(preCreator);
            }
        }
        return client;
    }

    /**
     * newBuilder keeps the base client's network interceptors and this one is appended after them.
     * It therefore receives the request already edited by those interceptors and can replace its
     * URL, body and headers.
     */
    private void addHeaderRewriter(OkHttpClient.Builder builder, final Request2 requestInfo) {
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = RequestRewriter.generateNewRequest(chain.request(), requestInfo);
                return chain.proceed(request);
            }
        });
    }

    private static void applyMethod(Request.Builder builder, Request2<?> request)
            throws IOException, RequestException {
        // DELETE and HEAD are sent without a body; any other enum value throws
        // IllegalStateException.
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case POST:
                builder.post(buildRequestBody(request));
                break;
            case PUT:
                builder.put(buildRequestBody(request));
                break;
            case DELETE:
                builder.delete();
                break;
            case HEAD:
                builder.head();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    @Override
    public RawResponse execute(Request2<?> request, Map<String, String> additionalHeaders)
            throws IOException, RequestException {
        OkHttpClient client = this.client;
        // Without a per-request resolver, custom settings or a metrics collector, the shared
        // client is used unchanged. Otherwise newBuilder creates a client that shares the same
        // connection pool and dispatcher.
        if (request.getDnsResolver() != null || !request.isDefaultRequest() || request.getMetricsCollector() != null) {
            OkHttpClient.Builder builder = this.client.newBuilder();
            if (request.getDnsResolver() != null) {
                // The request's own resolver acts only as a fallback behind the system resolver.
                ChainedDns chainedDns = new ChainedDns(new SystemDnsResolver());
                chainedDns.setFallbackResolver(request.getDnsResolver());
                builder.dns(chainedDns);
            }
            if (!request.isDefaultRequest()) {
                builder.readTimeout(request.getConfig().getReadTimeout(), TimeUnit.MILLISECONDS);
                builder.connectTimeout(request.getConfig().getConnectTimeout(), TimeUnit.MILLISECONDS);
                builder.writeTimeout(request.getConfig().getSocketTimeout(), TimeUnit.MILLISECONDS);
                // Limiting protocols to HTTP/1.1 on the first retry, or when HTTP/2 fallback is
                // set, prevents an HTTP/2 connection for this attempt.
                if (request.getRetryCount() == 1 || request.getConfig().isH2Fallback()) {
                    List<Protocol> protocols = new ArrayList<>();
                    protocols.add(Protocol.HTTP_1_1);
                    builder.protocols(protocols);
                }
                // This resolver replaces any DNS installed just above. It is chosen here, before
                // the forced-retry count is reset further down.
                if (request.getConfig().isForcedRetry()) {
                    builder.dns(new DnsResolver() {
                        @Override
                        public DnsResult resolve(String hostname) throws UnknownHostException {
                            if (hostname == null) {
                                throw new UnknownHostException("hostname == null");
                            } else {
                                if (dnsCache == null) {
                                    synchronized (OkHttpStack.this) {
                                        if (dnsCache == null) {
                                            dnsHelper = new NetworkKeyManager(context);
                                            // Cache entries are keyed by NetworkKeyManager's
                                            // current key, so results stored under one network are
                                            // not returned under another.
                                            dnsCache = new TtlDnsCache(600L);
                                        }
                                    }
                                }
                                //httpdns的判断
                                DnsRecord result = dnsCache.get(dnsHelper.getCurrentKey(), hostname, false);
                                // On a cache miss HTTP DNS is queried. Its IOException is ignored,
                                // so both a failure and a null result end in UnknownHostException,
                                // and only successful results are stored.
                                if (result == null) {
                                    //httpdns 获取
                                    try {
                                        result = httpDns.resolve(hostname);
                                    } catch (IOException ignored) {}
                                    if (result != null) {
                                        dnsCache.put(dnsHelper.getCurrentKey(), hostname, result);
                                    } else {
                                        throw new UnknownHostException("httpdns retry failed");
                                    }
                                }
                                if (Logger.debug) {
                                    // An empty address list is logged as "null" rather than
                                    // failing on get(0).
                                    request.log("dns loop up ip:" + (result.getAddresses().size() == 0 ? "null" : result.getAddresses().get(0)));
                                }
                                return result;
                            }
                        }

                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            return resolve(hostname).getAddresses();
                        }
                    });
                } else if (request.getConfig().isDnsRetryNeeded()) {
                    // The flag is cleared before the resolver is installed, so the DnsManager
                    // lookup applies to this attempt only, unless something sets the flag again.
                    request.getConfig().setDnsRetryNeeded(false);
                    builder.dns(new DnsResolver() {
                        @Override
                        public DnsResult resolve(String hostname) throws UnknownHostException {
                            return DnsManager.getInstance().resolveDns(hostname, 0, true);
                        }

                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            return resolve(hostname).getAddresses();
                        }
                    });
                }

                if (sslSocketFactory == null) {
                    initSslSocketFactory();
                }

                RetryPolicy retryPolicy = request.getConfig();
                RequestMonitor metrics = request.getMonitor();
                // Step codes recorded on the monitor are: 0 plain, 1 certificate retry, 2 HTTP
                // after an SSL failure, 3 HTTP after a timeout, 4 plus count for forced retry, 7
                // HTTP/1.1, 8 single stream, and 9 plus delay for the scheduler. Only the first
                // matching branch runs on each call.
                metrics.setStep(0);
                if (retryPolicy.isSslFallback() && sslSocketFactory != null) {
                    request.log("certificate retry");
                    builder.sslSocketFactory(sslSocketFactory);
                    metrics.setStep(1);
                    // When SSL is downgraded the flag stays set, so later attempts keep using the
                    // custom factory.
                    if (!retryPolicy.isSslDowngraded()) {
                        retryPolicy.setSslFallback(false);
                    }
                } else if (retryPolicy.isSslFallbackFailed() && request.isHttps()) {
                    request.log("fallback to http retry");
                    request.setUrl("http" + request.getUrlString().substring(5));
                    metrics.setStep(2);
                    retryPolicy.setSslFallbackFailed(false);
                } else if (retryPolicy.isNetworkFallback() && request.isHttps()) {
                    request.log("Timeout, retry with http");
                    request.setUrl("http" + request.getUrlString().substring(5));
                    metrics.setStep(3);
                    retryPolicy.setNetworkFallback(false);
                } else if (retryPolicy.isExhausted() || retryPolicy.isServerRetry()) {
                    request.log("retry with schedule system");
                    ScheduleHelper.ScheduleResult result = ScheduleHelper.schedule(request.getUrlString(),
                            retryPolicy.isFallbackEnabled());
                    // A null schedule result leaves the URL unchanged and the step at 0. An
                    // exhausted policy then disables retries, otherwise only the server-retry flag
                    // is cleared.
                    if (result != null) {
                        request.setUrl(result.getUrl());
                        metrics.setStep(9 + result.getDelay());
                    }
                    if (retryPolicy.isExhausted()) {
                        retryPolicy.setRetryEnabled(false);
                    } else {
                        retryPolicy.setServerRetry(false);
                    }
                } else if (retryPolicy.isForcedRetry()) {
                    request.log("retry with httpdns");
                    // The step includes the retry count, so a count of 2 gives step 6; the count
                    // is then reset to 0.
                    metrics.setStep(request.getConfig().getForcedRetryCount() + 4);
                    retryPolicy.setForcedRetryCount(0);
                } else if (retryPolicy.isH2Fallback()) {
                    request.log("retry with http1.1");
                    metrics.setStep(7);
                    retryPolicy.setH2Fallback(false);
                }
            }
            if (request.getMetricsCollector() != null) {
                addHeaderRewriter(builder, request);
            }
            client = builder.build();
        }
        Request.Builder okHttpRequestBuilder = new Request.Builder();
        // The conversion runs before the headers are copied and before applyMethod, so its
        // headers, POST method and JSON body are all carried into the OkHttp request.
        convertGetToPost(request);
        Map<String, String> headers = request.getHeaders();
        // addHeader appends rather than replaces, so a name present in both maps is sent twice.
        for (String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }

        for (String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }
        applyMethod(okHttpRequestBuilder, request);
        // The tag passes the redirect count to interceptors. The single-stream step is recorded
        // only when the count is positive.
        if (request.getRedirectCount() > 0) {
            okHttpRequestBuilder.tag(RedirectCountTag.class, new RedirectCountTag(request.getRedirectCount()));
            if (request.getConfig().isH2Downgraded()) {
                request.log("retry with single stream");
                request.getMonitor().setStep(8);
                request.getConfig().setH2Downgraded(false);
            }
        }
        try {
            // url() throws IllegalArgumentException for an unparseable URL, which the catch below
            // handles.
            okHttpRequestBuilder.url(request.getUrlString());
            Request okHttpRequest = okHttpRequestBuilder.build();
            Call call = client.newCall(okHttpRequest);
            // Stats are looked up right after newCall, attached to the request and its monitor,
            // then removed from the tracker's map.
            CallStats stats = MetricsTracker.getCallStats(call);
            if (stats != null) {
                request.setStats(stats.getStats());
                request.getMonitor().recordStats(stats.getStats());
                MetricsTracker.removeCallStats(call);
            }
            request.log("okhttp3 request start...");
            Response okHttpResponse = call.execute();
            request.log("okhttp3 request end.");

            // The body is not closed here; whoever reads inputStream must close it so OkHttp can
            // release the connection.
            ResponseBody body = okHttpResponse.body();

            RawResponse response = new RawResponse(okHttpResponse.code());
            response.inputStream = body.byteStream();
            // OkHttp reports -1 when the length is unknown.
            response.contentLength = body.contentLength();
            response.headers = headersToMap(okHttpResponse.headers());
            response.setProtocol(okHttpResponse.protocol());
            response.setRequest(okHttpRequest);
            response.allHeaders = okHttpResponse.headers().toMultimap();
            // This is the final request's URL, which can differ from the sent one after redirects
            // or rewrites.
            response.url = okHttpResponse.request().url().toString();

            return response;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | IllegalArgumentException e) {
            if (Logger.debug) {
                Logger.print("throw exception " + request.getUrlString());
                throw e;
            }
            throw new IOException(e.getMessage(), e);
        }
    }
}
