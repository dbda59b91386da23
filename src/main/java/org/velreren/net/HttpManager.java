/*
 * Sets up and runs a process-wide network layer. init copies a Builder's settings into the
 * manager. It builds a NetworkExecutor from the builder's stack factory (OkHttpStackFactory if
 * none is given), with an optional fallback stack, then creates a disk-backed DefaultHttpStack and
 * a RequestQueue over both, starts the queue and sets the initialized flag. dispatchRequest
 * applies per-host priority and host filtering, then queues the request, while executeRequest runs
 * a request on the calling thread through the executor. Requests dispatched before init either
 * wait in an InitCallback, when one is set, or are buffered (up to ten) until init flushes them.
 */
package org.velreren.net;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.response.NetworkResponse;
import org.velreren.net.cache.DefaultHttpStack;
import org.velreren.net.cache.HttpStack;
import org.velreren.net.cache.HttpStackHolder;
import org.velreren.net.callback.ErrorListener;
import org.velreren.net.convert.DefaultConverterFactory;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.convert.ResponseConverterFactory;
import org.velreren.net.dispatch.NetworkExecutor;
import org.velreren.net.dispatch.Interceptor;
import org.velreren.net.dispatch.RequestInterceptor;
import org.velreren.net.dispatch.RequestQueue;
import org.velreren.net.dns.DnsCacheLayer;
import org.velreren.net.dns.httpdns.PrefetchConfig;
import org.velreren.net.exception.ErrorReporter;
import org.velreren.net.exception.RequestError;
import org.velreren.net.metrics.RequestListener;
import org.velreren.net.monitor.Parser;
import org.velreren.net.monitor.RequestConfig;
import org.velreren.net.monitor.RequestMonitor;
import org.velreren.net.okhttp.OkHttpStackFactory;
import org.velreren.net.prefetch.PrefetchHost;
import org.velreren.net.security.QdsfSigner;
import org.velreren.net.stack.HttpStackFactory;
import org.velreren.net.stack.metrics.CacheStore;
import org.velreren.net.stat.DnsOverride;
import org.velreren.net.thread.ExecutorProvider;
import org.velreren.net.thread.ThreadPoolManager;
import org.velreren.net.util.HostFilter;
import org.velreren.net.t.Dispatcher;

/**
 * Reached through getInstance; init must run once before requests are handled normally.
 */
public class HttpManager {
    /**
     * Same list object as the builder's converter list, not a copy, searched in order by
     * getResponseConverter; the Builder constructor puts the default factory first.
     */
    private List<ResponseConverterFactory> converters;
    private Context context;
    private ErrorListener errorListener;
    /**
     * Disk cache stack built in init from the builder's cache directory and maxCacheSize (7 * 1024
     * * 1024 bytes by default), shared with the RequestQueue and published through
     * HttpStackHolder.
     */
    private HttpStack httpStack;
    /**
     * Stays null until init; executeRequest then skips the network call and returns null instead
     * of a response.
     */
    private NetworkExecutor networkExecutor;
    private RequestQueue dispatcher;
    private ExecutorProvider executorProvider;

    /**
     * Filled in init from the builder's allowedHosts when non-null and handed out by getBlockList;
     * nothing in this class reads it otherwise.
     */
    private HostFilter blockList = new HostFilter();
    /**
     * Filled from the builder's allowedHostsExtra; consulted by dispatchRequest only while
     * useAllowList is true.
     */
    private HostFilter allowList = new HostFilter();
    /**
     * Copied from the builder's hostFilterEnabled.
     */
    private boolean useAllowList = false;
    /**
     * Per-host priority overrides, copied from the builder's hostPriorities map and looked up by
     * request host in dispatchRequest.
     */
    private final Map<String, Request2.Priority> hostPriorities = new HashMap<>();
    /**
     * Filled by addAll in init; getTrustedHosts returns this live set, so callers' changes show
     * here.
     */
    private final Set<String> trustedHosts = new HashSet<>();

    /**
     * Read without a lock by both request paths; only init sets it, and only as its last
     * assignment before flushing.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private long timeoutMillis = 0L;
    private CacheStore responseCache;
    private boolean debug = false;
    private RequestConfig defaultOptions = null;
    /**
     * Wall-clock time taken near the end of init, given to every request monitor as its base time.
     */
    private long initTime = 0L;
    private boolean monitorEnabled = false;
    private int poolSize = 0;
    /**
     * Incremented once per executeRequest call, so the first synchronous request gets sequence 1.
     */
    private AtomicInteger requestSequence = new AtomicInteger(0);
    private Parser reporter = null;

    public static HttpManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 网络库尚未初始化时收到请求所调用的回调
     */
    private InitCallback initListener = null;
    /**
     * Copied from the builder's retryOnFailure.
     */
    private boolean cacheEnabled = false;
    /**
     * Filled from the builder's networkInterceptors; getInterceptors returns this live list.
     */
    private ArrayList<RequestInterceptor> interceptors = new ArrayList<>();

    /**
     * Guarded by its own monitor; holds early requests made when no InitCallback is set.
     */
    private final List<Request2> pendingRequests = new ArrayList<>();
    /**
     * Copied from the builder's cancelOnDestroy, not from the builder's strictMode.
     */
    private boolean strictMode = false;

    /**
     * Runs only from init after the flag is set, so each dispatchRequest call below passes the
     * initialized check and goes straight to the queue. The copy lets the lock be dropped before
     * dispatching, and keeps the order the requests were buffered in.
     */
    private void flushPendingRequests() {
        List<Request2> pending;
        synchronized (pendingRequests) {
            pending = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }

        for (Request2 request : pending) {
            dispatchRequest(request);
        }
    }

    /**
     * Does nothing when no ErrorListener was supplied, including before init.
     */
    public void notifyError(Request2<?> request, RequestError error) {
        if (errorListener != null) {
            errorListener.onError(request, error);
        }
    }

    /**
     * Runs a request on the caller's thread, bypassing the queue. Before init it calls awaitInit
     * when a callback is set; without one it throws only while logging is enabled, and otherwise
     * carries on with whatever executor exists.
     */
    public NetworkResponse executeRequest(Request2 request) throws RequestError {
        if (!initialized.get()) {
            if (initListener != null) {
                initListener.awaitInit();
            } else {
                if (Logger.enabled) {
                    Logger.error("HttpManager has not init!");
                    throw new RuntimeException("NetworkLib not init, but execute request " + request.getUrlString());
                }
            }
        }

        RequestMonitor monitor = request.getMonitor();
        monitor.setBaseTime(initTime);
        monitor.markStart();
        // This path records phase 1, where dispatchRequest records phase 0.
        monitor.setPhase(1);
        request.setSequence(requestSequence.incrementAndGet());
        RequestError err = null;
        NetworkResponse response = null;
        if (networkExecutor != null) {
            try {
                response = networkExecutor.performRequest(request);
            } catch (RequestError e) {
                err = e;
                monitor.recordError(err);
                if (err.getResponse() == null) {
                    throw err;
                }
                response = err.networkResponse;
            }
        }
        if (err == null) {
            monitor.markEnd();
        }
        return response;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T> ResponseConverter<T> getResponseConverter(ResponseConverterFactory converterFactory, Class<T> type) {
        int indexOfConvert = converters.indexOf(converterFactory);
        int size = converters.size();
        for (int i = indexOfConvert + 1; i < size; i++) {
            ResponseConverter<T> converter = (ResponseConverter<T>) converters.get(i).createConverter(type);
            if (converter != null) {
                return converter;
            }
        }

        if (Logger.enabled) {
            StringBuilder sb = new StringBuilder("Could not locate response converter for ").append(type.getName()).append(".\n");
            if (converterFactory != null) {
                sb.append("  Skipped:");
                // Lists indices 0 through the given factory's index; nothing is listed when
                // indexOf returned -1.
                for (int i = 0; i < indexOfConvert + 1; i++) {
                    sb.append("\n   * ").append(converters.get(i).getClass().getName());
                }
                sb.append('\n');
            }
            sb.append("  Tried:");
            for (int i = indexOfConvert + 1, size2 = converters.size(); i < size2; i++) {
                sb.append("\n   * ").append(converters.get(i).getClass().getName());
            }
            Logger.warn(sb.toString());
        }
        return null;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public RequestConfig getDefaultOptions() {
        return defaultOptions;
    }

    public Set<String> getTrustedHosts() {
        return trustedHosts;
    }

    public HostFilter getBlockList() {
        return blockList;
    }

    public ArrayList<RequestInterceptor> getInterceptors() {
        return interceptors;
    }

    public ExecutorProvider getExecutorProvider() {
        return executorProvider;
    }

    /**
     * Synchronized so that two concurrent calls cannot both pass the initialized check. A second
     * call throws when the builder's debug flag is set, and otherwise logs and returns, leaving
     * the first configuration in place.
     */
    public synchronized void init(Context context, Builder builder) {
        // Defaults the cache directory to an "http" folder under the app cache dir, writing it
        // back into the builder before the duplicate-init check.
        if (builder.cacheDir == null) {
            File httpCacheDir = new File(context.getApplicationContext().getCacheDir(), "http");
            builder.cacheDir = httpCacheDir;
        }
        if (this.initialized.get()) {
            if (builder.debug) {
                throw new RuntimeException("NetworkLib is initialized twice by " + context.getClass().getSimpleName());
            } else {
                Logger.error("NetworkLib is initialized twice by " + context.getClass().getSimpleName());
                return;
            }
        }

        this.executorProvider = builder.executorProvider;
        // Only the application context is kept, because the singleton outlives any Activity that
        // calls init.
        this.context = context.getApplicationContext();
        this.converters = builder.converters;
        this.trustedHosts.addAll(builder.trustedHosts);
        hostPriorities.putAll(builder.hostPriorities);
        this.errorListener = builder.errorListener;

        // One debug flag drives ErrorReporter, this manager and Logger together.
        ErrorReporter.debugEnabled = builder.debug;
        this.debug = builder.debug;
        Logger.setEnabled(builder.debug);

        RequestConfig options = builder.defaultOptions;
        // A null option set leaves defaultOptions at its previous value, null on the first init.
        if (options != null) {
            this.defaultOptions = options;
        }
        if (builder.stackFactory == null) {
            builder.stackFactory = new OkHttpStackFactory();
        }
        // Uses the builder defaults unless changed: retry 4, socket timeout 30, pool size 4 and 20
        // max connections, plus the compress flag.
        ThreadPoolManager.getInstance().configure(builder.retryCount,
            builder.socketTimeout,
            builder.threadPoolSize,
            builder.maxConnections,
            builder.isCompressEnabled());
        networkExecutor = new NetworkExecutor(builder.stackFactory.createStack(context, builder));
        // The fallback stack is built only when a secondary factory is set, using the same context
        // and builder.
        if (builder.secondaryFactory != null) {
            networkExecutor.setFallbackStack(builder.secondaryFactory.createStack(context, builder));
        }

        // These builder values are forwarded as they stand, including nulls for proxyConfig,
        // requestListener, blockedUrls and statusMapping when they were never assigned.
        networkExecutor.setNetworkClassifier(builder.proxyConfig, builder.keepCache, builder.useBackupCache);

        networkExecutor.setTimingEnabled(builder.gzipEnabled);
        networkExecutor.setUseFallbackStack(builder.enableCompression);
        networkExecutor.setRequestListener(builder.requestListener);
        networkExecutor.setRetryHosts(builder.blockedUrls);
        networkExecutor.setRetryCountByCode(builder.statusMapping);

        this.httpStack = new DefaultHttpStack(builder.cacheDir, builder.maxCacheSize);
        // The cast holds because the field was assigned a DefaultHttpStack on the previous line.
        dispatcher = new RequestQueue((DefaultHttpStack) this.httpStack,
            networkExecutor, builder.maxConnections,
            builder.threadPoolSize,
            builder.isCompressEnabled());
        HttpStackHolder.set(this.httpStack);

        dispatcher.start();
        networkExecutor.addInterceptors(builder.requestFilters);
        interceptors.addAll(builder.networkInterceptors);
        responseCache = builder.cacheStore;
        initTime = System.currentTimeMillis();
        monitorEnabled = builder.monitorEnabled;
        poolSize = builder.threadCount;
        strictMode = builder.cancelOnDestroy;

        this.useAllowList = builder.hostFilterEnabled;
        this.cacheEnabled = builder.retryOnFailure;
        // allowedHosts feeds blockList, and allowedHostsExtra feeds allowList.
        if (builder.allowedHosts != null) {
            blockList.addHosts(builder.allowedHosts);
        }
        if (builder.allowedHostsExtra != null) {
            allowList.addHosts(builder.allowedHostsExtra);
        }

        // Set last so that a reader seeing true finds every field assigned; the flush has to come
        // after it, as the buffering in dispatchRequest depends on.
        initialized.set(true);
        flushPendingRequests();
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    /**
     * 分发一个请求到队列执行
     *
     * @param request 请求
     */
    protected final void dispatchRequest(Request2 request) {
        // With an InitCallback set, the request waits in awaitInit and then continues to the
        // queue; without one, it is buffered below.
        if (!initialized.get()) {
            if (initListener != null) {
                initListener.awaitInit();
            } else {
                synchronized (pendingRequests) {
                    // Checked again under the lock. flushPendingRequests takes this lock after the
                    // flag is set, so anything added here while the flag is still false is picked
                    // up by that flush; once the flag is true the request is dispatched below.
                    if (!initialized.get()) {
                        // Holds at most 10. Further requests throw while logging is enabled, and
                        // otherwise are dropped without notice, since the return runs in both
                        // cases.
                        if (pendingRequests.size() < 10) {
                            pendingRequests.add(request);
                        } else if (Logger.enabled) {
                            throw new RuntimeException("pending requests reach max size 10");
                        }
                        return;
                    }
                }
            }
        }
        // Failures in monitoring or queueing are logged and swallowed, so the caller never sees
        // them.
        try {
            request.monitor.setBaseTime(initTime);
            request.monitor.markStart();
            request.monitor.setPhase(0);
            // Hosts without an entry keep the priority the request already has.
            Request2.Priority priority = hostPriorities.get(request.getHost());

            if (priority != null) {
                request.setPriority(priority);
            }

            // A URI rejected by allowList is still queued, only tagged with net step 10.
            if (useAllowList && !allowList.isAllowed(request.getUri())) {
                request.setNetStep(10);
            }
            dispatcher.addRequest(request);
        } catch (Exception e) {
            Logger.error("HttpManager sendRequest error!");
            e.printStackTrace();
        }
    }

    /**
     * Holds settings read by init and, through the getters, by stack factories. The constructor
     * sets defaults and seeds the converter list with DefaultConverterFactory, so
     * getResponseConverter always has one factory to try.
     */
    public static class Builder {
        private List<ResponseConverterFactory> converters = new ArrayList<>();

        private File cacheDir;

        private InputStream bodyStream;
        private String userAgent;
        private InputStream[] certStreams;
        /**
         * Copied into the manager's per-host priority map by init.
         */
        private Map<String, Request2.Priority> hostPriorities;
        private HashSet<String> trustedHosts;
        private int maxConnections;
        private int threadPoolSize;
        private int socketTimeout;
        private int retryCount;
        private DnsOverride fallbackDns;
        private HttpStackFactory stackFactory;
        private boolean debug;
        @Deprecated
        private List<String> legacyHosts;
        private List<PrefetchHost> prefetchHosts;
        private boolean hostFilterEnabled;
        private ErrorListener errorListener;
        private List<Interceptor> requestFilters;
        private List<RequestInterceptor> networkInterceptors;
        private CacheStore cacheStore;
        private DnsOverride primaryDns;
        private int maxRedirects;
        private boolean keepAlive = true;
        RequestConfig defaultOptions = null;
        /**
         * Passed to the executor's setUseFallbackStack.
         */
        private boolean enableCompression = false;
        /**
         * Passed to the executor's setTimingEnabled.
         */
        private boolean gzipEnabled = false;
        private int maxIdleConnections = 0;
        private boolean retryOnTimeout = false;
        private long cacheMaxAge = 0L;
        @Deprecated
        private List<String> legacyHeaders = null;
        private boolean persistentCache = false;
        private long connectTimeout = 0L;
        private QdsfSigner qdsfSigner;
        /**
         * Read through isCompressEnabled by the thread pool setup and the RequestQueue.
         */
        private boolean compressEnabled = false;
        private boolean traceEnabled = false;
        private boolean monitorEnabled = false;
        private boolean cacheRequired = false;
        private boolean secure = false;
        private boolean retryEnabled = false;
        private int threadCount = 0;
        private boolean strictMode = false;
        private boolean asyncEnabled = false;
        private HttpStackFactory secondaryFactory;
        private Parser reporter = null;
        private boolean redirectEnabled = false;
        /**
         * Becomes the manager's strictMode, separate from this builder's own strictMode field.
         */
        private boolean cancelOnDestroy = false;
        private Dispatcher proxyConfig = null;
        private boolean keepCache = false;
        private RequestListener requestListener = null;
        private DnsCacheLayer primaryCache = null;
        private DnsCacheLayer secondaryCache = null;
        private DnsCacheLayer tertiaryCache = null;
        private boolean useBackupCache = false;
        /**
         * Becomes the manager's cacheEnabled flag.
         */
        private boolean retryOnFailure = false;
        private Set<String> blockedUrls = null;
        private HashMap<Integer, Integer> statusMapping = null;
        /**
         * 7 * 1024 * 1024 bytes, the size limit passed to DefaultHttpStack.
         */
        private int maxCacheSize = 7 * 1024 * 1024;
        /**
         * Added to the manager's allowList when non-null.
         */
        private HashSet<String> allowedHostsExtra;
        /**
         * Added to the manager's blockList when non-null.
         */
        private HashSet<String> allowedHosts;
        private ExecutorProvider executorProvider;

        public Builder() {
            converters.add(DefaultConverterFactory.create());

            bodyStream = null;
            userAgent = null;
            certStreams = null;
            hostPriorities = new HashMap<>(0);
            trustedHosts = new HashSet<>(0);
            maxConnections = 20;
            threadPoolSize = 4;
            socketTimeout = 30;
            retryCount = 4;
            fallbackDns = null;
            stackFactory = null;
            debug = false;
            legacyHosts = null;
            prefetchHosts = null;
            hostFilterEnabled = false;
            requestFilters = new ArrayList<>();
            networkInterceptors = new ArrayList<>();
            cacheStore = null;
            primaryDns = null;
            maxRedirects = 0;
            keepAlive = true;
        }

        /**
         * Leaving this null makes init pick the app cache "http" folder.
         */
        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public InputStream[] getCertStreams() {
            return certStreams;
        }

        public CacheStore getCacheStore() {
            return cacheStore;
        }

        public int getThreadPoolSize() {
            return threadPoolSize;
        }

        public long getCacheMaxAge() {
            return cacheMaxAge;
        }

        public DnsOverride getPrimaryDns() {
            return primaryDns;
        }

        public DnsOverride getFallbackDns() {
            return fallbackDns;
        }

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public List<PrefetchHost> getPrefetchHosts() {
            return prefetchHosts;
        }

        public Parser getReporter() {
            return reporter;
        }

        public DnsCacheLayer getPrimaryCache() {
            return primaryCache;
        }

        public int getThreadCount() {
            return threadCount;
        }

        public int getMaxRedirects() {
            return maxRedirects;
        }

        public DnsCacheLayer getSecondaryCache() {
            return secondaryCache;
        }

        public int getMaxIdleConnections() {
            return maxIdleConnections;
        }

        public int getMaxConnections() {
            return maxConnections;
        }

        public int[] getRetryStatusCodes() {
            return retryStatusCodes;
        }

        public QdsfSigner getQdsfSigner() {
            return qdsfSigner;
        }

        public InputStream getBodyStream() {
            return bodyStream;
        }

        public String getUserAgent() {
            return userAgent;
        }

        /**
         * Zero or negative values are ignored, so the previous value stays, 0 by default.
         */
        public Builder setMaxRedirects(int maxRedirects) {
            if (maxRedirects > 0) {
                this.maxRedirects = maxRedirects;
            }
            return this;
        }

        private int[] retryStatusCodes = null;

        public boolean isCacheRequired() {
            return cacheRequired;
        }

        public boolean isTraceEnabled() {
            return traceEnabled;
        }

        public boolean isRetryOnTimeout() {
            return retryOnTimeout;
        }

        public boolean isPersistentCache() {
            return persistentCache;
        }

        public boolean isRedirectEnabled() {
            return redirectEnabled;
        }

        public boolean isStrictMode() {
            return strictMode;
        }

        public boolean isAsyncEnabled() {
            return asyncEnabled;
        }

        public boolean isCompressEnabled() {
            return compressEnabled;
        }

        public boolean isRetryEnabled() {
            return retryEnabled;
        }

        public boolean isSecure() {
            return secure;
        }

        public boolean isKeepAlive() {
            return keepAlive;
        }

        /**
         * Pool size comes first and max connections second; neither value is checked.
         */
        public Builder setConnectionLimits(int poolSize, int maxConnections) {
            this.maxConnections = maxConnections;
            this.threadPoolSize = poolSize;
            return this;
        }

        public Builder setCacheStore(CacheStore mCacheStore) {
            cacheStore = mCacheStore;
            return this;
        }

        public Builder setPrimaryDns(DnsOverride mPrimaryDns) {
            primaryDns = mPrimaryDns;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public boolean optionEnabled = false;

        public boolean forceHttps = false;
        private boolean dnsTimeoutEnabled = false;
        private PrefetchConfig prefetchConfig = null;

        public boolean isDnsTimeoutEnabled() {
            return dnsTimeoutEnabled;
        }

        public PrefetchConfig getPrefetchConfig() {
            return prefetchConfig;
        }
    }

    /**
     * Class initialization runs once on the first getInstance call, so every caller gets the same
     * instance.
     */
    private static class InstanceHolder {
        /**
         * The static instance holds a Context; init stores only the application context there.
         */
        @SuppressLint("StaticFieldLeak")
        private final static HttpManager instance = new HttpManager();
    }
}
