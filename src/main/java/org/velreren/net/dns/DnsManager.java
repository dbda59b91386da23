/*
 * Resolves host names for OkHttp with per-network caching. resolve and lookup first read the
 * active TTL cache under the current network key from NetworkKeyManager, then fall back to a
 * resolver, then to stale entries from the configured cache layers. The mode given to init picks
 * which TTL caches and prefetcher are active and how the layers are ordered. As an OkHttp
 * EventListener it re-resolves hosts whose calls failed with DNS-related errors. As a network
 * listener it re-prefetches recently used and configured hosts, then pre-creates connections and
 * cleans the pool once every prefetch has reported back. init must run before any other method,
 * since nearly every path uses keyManager and the caches init builds.
 */
package org.velreren.net.dns;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.ConnectionPreCreator;
import okhttp3.EventListener;

import org.velreren.net.HttpManager;
import org.velreren.net.Logger;
import org.velreren.net.NetworkMonitor;
import org.velreren.net.dispatch.NetworkChangeNotifier;
import org.velreren.net.dns.httpdns.HttpPrefetcher;
import org.velreren.net.dns.httpdns.PrefetchConfig;
import org.velreren.net.dns.publicdns.PublicPrefetcher;
import org.velreren.net.dns.resolver.DnsRecord;
import org.velreren.net.dns.resolver.RecordResolver;
import org.velreren.net.prefetch.PrefetchHost;
import org.velreren.net.thread.ThreadPoolManager;
import org.velreren.net.util.NetworkUtils;

/**
 * Used as a single instance through InstanceHolder; the fields below stay null or zero until init
 * fills them in.
 */
public class DnsManager extends EventListener implements RecordResolver,
        NetworkChangeListener, CachedDnsSource {

    /**
     * TTL caches keyed by network key and host; which of the three get built depends on the mode,
     * and the others stay null.
     */
    private TtlDnsCache localCache = null;
    private TtlDnsCache httpCache = null;
    private TtlDnsCache publicCache = null;

    /**
     * Cache layers supplied through DnsConfig, linked with setNext into the chain that resolveDns
     * reads last for stale records.
     */
    private DnsCacheLayer primaryCache = null;
    private DnsCacheLayer fallbackCache = null;
    private DnsCacheLayer systemCache = null;

    /**
     * activeDnsCache is the TTL cache read first for fresh records; currentCache is the head of
     * the layer chain read last for stale records.
     */
    private TtlDnsCache activeDnsCache = null;
    private DnsCacheLayer currentCache = null;

    /**
     * Holds up to 10 recently resolved hosts that match the filter in resolve; only the keys
     * matter, because onNetworkChanged re-prefetches them.
     */
    private LruCache<String, String> cache;
    private RecordResolver fallbackResolver;
    private LocalPrefetcher localPrefetcher;
    private HttpPrefetcher httpPrefetcher;
    private PublicPrefetcher publicPrefetcher;
    private NetworkKeyManager keyManager;

    /**
     * Stays 0 when unset, and 0 takes the local-only branch in every mode switch below.
     */
    private int dnsMode = 0;
    private List<PrefetchHost> prefetchHosts = null;

    private ConnectionPreCreator preCreator;
    private ConnectionPoolCleaner connectionPoolCleaner;

    /**
     * elapsedRealtime of the last batch local prefetch or network-change prefetch, used to
     * throttle onNetworkChanged.
     */
    private AtomicLong lastPrefetchTime = new AtomicLong(0);
    private AtomicLong httpPrefetchTime = new AtomicLong(0);
    private AtomicLong publicPrefetchTime = new AtomicLong(0);

    private DnsManager() {
    }

    /**
     * Lazy holder idiom: the instance is created on the first call, and JVM class initialisation
     * guarantees a single instance across threads.
     */
    public static DnsManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final DnsManager instance = new DnsManager();
    }

    // mode 2: http dns, mode 3: public dns, mode 1: local dns before http dns, else local dns only
    private void initCaches(int mode, long ttl) {
        // Mode 2 example: with both layers configured the stale chain is primary then fallback,
        // and httpCache is built with localCache as its second argument; without primaryCache only
        // fallbackCache is consulted.
        if (mode == 2) {
            if (primaryCache != null) {
                primaryCache.setNext(fallbackCache);
                currentCache = primaryCache;
            } else {
                currentCache = fallbackCache;
            }
            localCache = new TtlDnsCache(ttl);
            httpCache = new TtlDnsCache(ttl, localCache);
            activeDnsCache = httpCache;
        } else if (mode == 3) {
            // Mode 3 heads the chain with systemCache when it is set, and otherwise uses
            // fallbackCache alone.
            if (systemCache != null) {
                systemCache.setNext(fallbackCache);
                currentCache = systemCache;
            } else {
                currentCache = fallbackCache;
            }
            localCache = new TtlDnsCache(ttl);
            publicCache = new TtlDnsCache(ttl, localCache);
            activeDnsCache = publicCache;
        } else if (mode == 1) {
            // Mode 1 reverses mode 2's order: the fallback layer comes first, then the primary
            // layer, and localCache takes httpCache as its second argument.
            if (fallbackCache != null) {
                fallbackCache.setNext(primaryCache);
                currentCache = fallbackCache;
            } else {
                currentCache = primaryCache;
            }
            httpCache = new TtlDnsCache(ttl);
            localCache = new TtlDnsCache(ttl, httpCache);
            activeDnsCache = localCache;
        } else {
            // Any other mode builds only localCache and leaves httpCache and publicCache null.
            localCache = new TtlDnsCache(ttl);
            activeDnsCache = localCache;
            currentCache = fallbackCache;
        }
    }

    /**
     * Must follow initCaches: each prefetcher receives the cache references that exist at this
     * point, so a cache the mode did not build is passed as null.
     */
    private void initComponents(DnsConfig config) {
        localPrefetcher =
                new LocalPrefetcher(localCache, fallbackCache, fallbackResolver, keyManager);
        PrefetchConfig prefetchConfig = config.prefetchConfig;
        // A missing prefetch config falls back to DefaultPrefetchConfig.
        if (prefetchConfig == null) {
            prefetchConfig = new org.velreren.net.dns.httpdns.DefaultPrefetchConfig();
        }
        httpPrefetcher = new HttpPrefetcher(httpCache, primaryCache, keyManager, prefetchConfig);
        publicPrefetcher = new PublicPrefetcher(publicCache, systemCache, keyManager);
    }

    /**
     * Copies the config, then builds the key manager, caches and prefetchers, and registers for
     * network changes last, so a network callback that arrives after registration finds the fields
     * already set.
     */
    public void init(DnsConfig config) {
        cache = new LruCache<>(10);
        fallbackResolver = config.resolver;
        dnsMode = config.mode;
        primaryCache = config.primaryCache;
        fallbackCache = config.fallbackCache;
        preCreator = config.connectionPreCreator;
        connectionPoolCleaner = config.connectionPoolCleaner;
        prefetchHosts = config.prefetchHosts;
        if (null == fallbackResolver) {
            fallbackResolver = new SystemDnsResolver();
        }
        keyManager = new NetworkKeyManager(HttpManager.getInstance().getContext());
        long ttl = config.ttl;
        // A non-positive TTL defaults to 10 * 60 * 1000 = 600000 ms, which is ten minutes.
        if (ttl <= 0) {
            ttl = 10 * 60 * 1000L;
        }
        initCaches(config.mode, ttl);
        initComponents(config);
        NetworkMonitor.getInstance().registerListener(this, 0);
    }

    /**
     * Applies to PrefetchCounter batches created after this call and to later callFailed handling.
     */
    public void setPreCreator(ConnectionPreCreator preCreator) {
        this.preCreator = preCreator;
    }

    /**
     * Only lookupSystemDns reads this field; the LocalPrefetcher built in init keeps the resolver
     * it was given at that time.
     */
    public void setFallbackResolver(RecordResolver resolver) {
        fallbackResolver = resolver;
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
        // Only 3G, 4G, 5G and Wi-Fi trigger any work; other network types are ignored.
        if (networkType == NetworkUtils.NetworkType.MOBILE_4G ||
                networkType == NetworkUtils.NetworkType.MOBILE_5G ||
                networkType == NetworkUtils.NetworkType.MOBILE_3G ||
                networkType == NetworkUtils.NetworkType.WIFI) {
            long currentTime = SystemClock.elapsedRealtime();
            // The key is updated before the throttle check, so even a throttled event moves cache
            // reads to the new network's namespace.
            keyManager.updateCurrentKey(currentTime, networkType);
            // Throttle example: events at 1000 and 1200 ms differ by 200, which is below 300, so
            // the second event only updates the key.
            if (currentTime - lastPrefetchTime.get() < 300) {
                Logger.log("prefetch dns too frequently, ignore it.");
                return;
            }
            Logger.log("prefetch dns");
            lastPrefetchTime.set(currentTime);
            // snapshot returns a copy, so iterating it is not disturbed by concurrent resolve
            // calls that add hosts.
            Map<String, String> map = cache.snapshot();
            Set<String> keys = map.keySet();
            ArrayList<String> list = new ArrayList<>(keys);
            if (prefetchHosts != null) {
                for (PrefetchHost host : prefetchHosts) {
                    if (host.needPrefetch()) {
                        String hostName = host.getHost();
                        // Configured hosts are deduplicated only against the recorded hosts, not
                        // against each other.
                        if (!keys.contains(hostName)) {
                            list.add(hostName);
                        }
                    }
                }
            }
            // One counter serves the whole batch, and its finish steps run once list.size()
            // callbacks have arrived.
            DnsCallback callback =
                    new PrefetchCounter(list.size(), connectionPoolCleaner, preCreator);
            if (dnsMode == 2) {
                prefetchHttpHosts(list, callback);
            } else if (dnsMode == 3) {
                prefetchPublicHosts(list, callback);
            } else {
                prefetchLocalHosts(list, callback);
            }
            ThreadPoolManager provider = ThreadPoolManager.getInstance();
            Executor executor = provider.getExecutor();
            // Listeners are notified on the pool without waiting for the prefetches to complete.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    NetworkChangeNotifier.notifyNetworkChanged();
                }
            });
        }
    }

    @Override
    public DnsRecord getCachedDns(String domain) {
        // Returns only a non-expired record for the current network key, or null on a miss.
        String key = keyManager.getCurrentKey();
        return getDnsFromCache(activeDnsCache, key, domain, false, dnsMode);
    }

    /**
     * Records the address and port a connection used for a domain under the current key. Modes 2
     * and 3 try their own cache first and write to localCache only when that cache reports no
     * update; other modes write to localCache directly.
     */
    public void updateConnectionCache(String domain, InetAddress inetAddress, int port) {
        String key = keyManager.getCurrentKey();
        // With no key there is no network namespace to write into, so nothing is recorded.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        boolean shouldSet = true;
        if (dnsMode == 2) {
            boolean setted = httpCache.updateConnection(key, domain, inetAddress, port);
            shouldSet = !setted;
        } else if (dnsMode == 3) {
            boolean setted = publicCache.updateConnection(key, domain, inetAddress, port);
            shouldSet = !setted;
        }
        if (shouldSet) {
            localCache.updateConnection(key, domain, inetAddress, port);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Only failures that NetworkUtils classifies as DNS-related lead to a re-resolve.
        boolean isDamainIssue = NetworkUtils.isDnsRelatedError(ioe);
        if (!isDamainIssue) {
            return;
        }
        String key = keyManager.getCurrentKey();
        String domain = call.request().url().host();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(domain)) {
            return;
        }
        final PrefetchHost prefetchHost = PrefetchHost.find(prefetchHosts, domain);
        DnsCallback callback = null;
        // The callback that pre-creates a connection is built only for configured hosts that ask
        // for pre-creation while a creator exists; otherwise the prefetcher is given null.
        if (prefetchHost != null && prefetchHost.needPreCreate() && preCreator != null) {
            callback = new DnsCallback() {
                @Override
                public void onFailed(String domain) {
                    Logger.log("failed to fetch dns for %s ", domain);
                }

                @Override
                public void onSuccess(String domain, DnsRecord record) {
                    Logger.log("success to fetch dns for %s ", domain);
                    preCreator.preCreateConnection(domain,
                            prefetchHost.isHttps(), prefetchHost.getPort());
                }
            };
        }

        // Handling ends here when the active cache holds a record it does not report as expired.
        DnsRecord record = getDnsFromCache(activeDnsCache, key, domain, false, dnsMode);
        if (record != null) {
            boolean expired = activeDnsCache.isExpired(key, domain);
            if (!expired) {
                return;
            }
        }
        // An unknown-host failure always re-resolves through the mode's prefetcher and skips the
        // expiry checks below.
        if (ioe instanceof UnknownHostException) {
            Logger.log("callFailed, UnknownHostException, prefetch for %s : %s", key, domain);
            if (dnsMode == 2) {
                prefetchHttpHost(domain, callback);
            } else if (dnsMode == 3) {
                prefetchPublicHost(domain, callback);
            } else {
                prefetchLocalHost(domain, callback);
            }
            return;
        }
        // For other DNS-related failures, each mode re-resolves only when its own cache reports
        // the entry expired; modes 0 and 1 both check localCache.
        if (dnsMode == 3 && publicCache.isExpired(key, domain)) {
            Logger.log("callFailed, public dns cache expired, prefetch for %s : %s", key, domain);
            prefetchPublicHost(domain, callback);
            return;
        }
        if (dnsMode == 2 && httpCache.isExpired(key, domain)) {
            Logger.log("callFailed, http dns cache expired, prefetch for %s : %s", key, domain);
            prefetchHttpHost(domain, callback);
            return;
        }
        if ((dnsMode == 0 || dnsMode == 1) &&
                localCache.isExpired(key, domain)) {
            Logger.log("callFailed, local dns cache expired, prefetch for %s : %s", key, domain);
            prefetchLocalHost(domain, callback);
            return;
        }
        Logger.log("callFailed, but dns cache is new for %s : %s", key, domain);
    }

    @Override
    public DnsRecord resolve(String host) throws UnknownHostException {
        // Hosts containing this text are remembered in the 10-entry LRU so that onNetworkChanged
        // re-prefetches them.
        if (host.contains("videoapp.example")) {
            cache.put(host, host);
        }
        // needLoad true lets a cache miss fall through to the resolver.
        return resolveDns(host, dnsMode, true);
    }

    public void prefetchLocalHost(String domain, DnsCallback callback) {
        localPrefetcher.prefetchHost(domain, callback);
    }

    /**
     * A batch local prefetch also stamps lastPrefetchTime, the field that onNetworkChanged
     * throttles on.
     */
    public void prefetchLocalHosts(List<String> domains, DnsCallback callback) {
        lastPrefetchTime.set(SystemClock.elapsedRealtime());
        localPrefetcher.prefetchHosts(domains, callback);
    }

    public void prefetchHttpHost(String domain, DnsCallback callback) {
        httpPrefetcher.prefetchHost(domain, callback);
    }

    /**
     * Records when the last HTTP batch started; the throttle in onNetworkChanged does not read
     * this value.
     */
    public void prefetchHttpHosts(List<String> domains, DnsCallback callback) {
        httpPrefetchTime.set(SystemClock.elapsedRealtime());
        httpPrefetcher.prefetchHosts(domains, callback);
    }

    public void prefetchPublicHost(String domain, DnsCallback callback) {
        publicPrefetcher.prefetchHost(domain, callback);
    }

    public void prefetchPublicHosts(List<String> domains, DnsCallback callback) {
        publicPrefetchTime.set(SystemClock.elapsedRealtime());
        publicPrefetcher.prefetchHosts(domains, callback);
    }

    /**
     * Counts the completions of one batch prefetch, treating failure and success alike, and runs
     * connection maintenance once all expected callbacks have arrived.
     */
    public static class PrefetchCounter implements DnsCallback {
        private AtomicInteger completedCount = new AtomicInteger(0);
        /**
         * Fixed at construction. With 0, no callback can reach it, because the first increment
         * already yields 1.
         */
        private int expectedCount = 0;
        private ConnectionPoolCleaner connectionPoolCleaner;
        private ConnectionPreCreator preCreator;

        public PrefetchCounter(
                int expectedCount,
                ConnectionPoolCleaner cleaner,
                ConnectionPreCreator preCreator) {
            this.expectedCount = expectedCount;
            this.connectionPoolCleaner = cleaner;
            this.preCreator = preCreator;
        }

        @Override
        public void onFailed(String domain) {
            // incrementAndGet gives each callback a distinct count, so only one thread sees the
            // target value.
            if (completedCount.incrementAndGet() == expectedCount) {
                tryFinishPrefetch();
            }
        }

        @Override
        public void onSuccess(String domain, DnsRecord record) {
            if (completedCount.incrementAndGet() == expectedCount) {
                tryFinishPrefetch();
            }
        }

        public void tryFinishPrefetch() {
            // The callbacks call this only from the increment that reaches the target, so the
            // finish steps run once per batch. For example, with expectedCount 3 only the third
            // callback runs them.
            if (completedCount.get() >= expectedCount) {
                // Evicts backup connections and then pre-creates connections; a null creator or
                // cleaner is skipped.
                if (preCreator != null) {
                    preCreator.evictAllBackupConnections();
                    preCreator.preCreateConnection();
                }
                if (connectionPoolCleaner != null) {
                    connectionPoolCleaner.onNetworkChanged();
                }
            }
        }
    }

    /**
     * Builder-style options read by init. Unset fields keep Java defaults, so mode 0 means
     * local-only and ttl 0 means the ten-minute default.
     */
    public static class DnsConfig {
        ConnectionPreCreator connectionPreCreator;
        ConnectionPoolCleaner connectionPoolCleaner;
        DnsCacheLayer primaryCache;
        DnsCacheLayer fallbackCache;
        RecordResolver resolver;
        int mode;
        long ttl;
        List<PrefetchHost> prefetchHosts = null;
        PrefetchConfig prefetchConfig;

        public DnsConfig setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        public DnsConfig setPrefetchHosts(List<PrefetchHost> prefetchHosts) {
            this.prefetchHosts = prefetchHosts;
            return this;
        }

        public DnsConfig setPrefetchConfig(PrefetchConfig config) {
            this.prefetchConfig = config;
            return this;
        }

        public DnsConfig setPrimaryCache(DnsCacheLayer primaryCache) {
            this.primaryCache = primaryCache;
            return this;
        }

        public DnsConfig setFallbackCache(DnsCacheLayer fallbackCache) {
            this.fallbackCache = fallbackCache;
            return this;
        }

        public DnsConfig setConnectionPoolCleaner(ConnectionPoolCleaner cleaner) {
            this.connectionPoolCleaner = cleaner;
            return this;
        }

        /**
         * See initCaches for what modes 1, 2 and 3 select; any other value behaves like 0.
         */
        public DnsConfig setMode(int mode) {
            this.mode = mode;
            return this;
        }
    }

    /**
     * Resolves through fallbackResolver, which is SystemDnsResolver unless the config or
     * setFallbackResolver supplied another; exceptions propagate to resolveDns.
     */
    private DnsRecord lookupSystemDns(String domain) throws UnknownHostException {
        Logger.log("get dns by system lookup for %s", domain);
        return fallbackResolver.resolve(domain);
    }

    /**
     * Returns null for a null cache, since some modes leave caches unbuilt. ignoreExpire true asks
     * the cache to return expired entries as well.
     */
    private DnsRecord getDnsFromCache(
            DnsCache cache,
            String key,
            String domain,
            boolean ignoreExpire,
            int mode) {
        DnsRecord record = null;
        if (cache == null) {
            return record;
        }
        record = cache.get(key, domain, ignoreExpire);
        if (record != null) {
            Logger.log("get dns from cache for %s : %s, type: %s", key, domain, record.getType());
            return record;
        }
        return record;
    }

    /**
     * Writes to localCache in every mode, and only under a non-empty key.
     */
    private void updateLocalDnsCache(String domain, DnsRecord record) {
        String key = keyManager.getCurrentKey();
        if (!TextUtils.isEmpty(key)) {
            Logger.log("update local dns cache for %s : %s", key, domain);
            localCache.put(key, domain, record);
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        DnsRecord record = resolve(host);
        return record.getAddresses();
    }

    /**
     * Tries, in order: a fresh record with addresses from activeDnsCache; if needLoad is set, the
     * resolver, storing a good result in localCache; on resolver failure, an expired entry from
     * activeDnsCache; then a stale entry from the currentCache layer chain. After that it rethrows
     * the resolver's exception if there was one, throws when no stale record exists, and otherwise
     * returns the stale record even though it has no addresses.
     */
    public DnsRecord resolveDns(String domain, int mode, boolean needLoad)
            throws UnknownHostException {
        String key = keyManager.getCurrentKey();
        DnsRecord record = getDnsFromCache(activeDnsCache, key, domain, false, mode);
        if (record != null && record.getAddresses() != null && record.getAddresses().size() > 0) {
            return record;
        }
        UnknownHostException lookupException = null;
        if (needLoad) {
            boolean lookupFailed = false;
            try {
                record = lookupSystemDns(domain);
                lookupFailed = false;
            } catch (UnknownHostException e) {
                lookupException = e;
                record = getDnsFromCache(activeDnsCache, key, domain, true, mode);
                lookupFailed = true;
            }
            // Only a record fetched from the resolver is written back; the expired entry taken on
            // failure is not re-stored as if it were fresh.
            if (!lookupFailed && record != null && record.getAddresses() != null
                    && record.getAddresses().size() > 0) {
                if (key != null) {
                    updateLocalDnsCache(domain, record);
                }
            }
        }
        if (record != null && record.getAddresses() != null && record.getAddresses().size() > 0) {
            return record;
        }
        // The layer chain is read with expired entries allowed, and it is the last place an
        // address can come from.
        DnsRecord staleRecord = getDnsFromCache(currentCache, key, domain, true, mode);
        if (staleRecord != null && staleRecord.getAddresses() != null
                && staleRecord.getAddresses().size() > 0) {
            return staleRecord;
        }
        // The resolver's own exception takes priority over the generic one, so the caller sees its
        // type and cause.
        if (lookupException != null) {
            throw lookupException;
        }
        if (staleRecord == null) {
            throw new UnknownHostException("Dns failed for " + domain);
        }
        // Reached only when a stale record exists but has no addresses; the caller gets it back
        // unchanged.
        return staleRecord;
    }
}
