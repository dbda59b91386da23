/*
 * Represents one pingback request: a URL, an ordered parameter map, timing, merge, retry and
 * request-method settings, plus attributes that a contract sets. Instances come from create or
 * createWithDelay, which take them from a pool of ten and mark them pooled, so that recycle can
 * reset them and return them to the pool. Before sending, applyParams adds the common parameters
 * from a processor, the delayed parameters, and the dispatcher's interceptor and registered
 * parameters. A flag guards each of these stages, so repeated calls add nothing twice. dispatch
 * hands the pingback to the config found by name, and sending code uses the retry, delay-target
 * and signature helpers.
 */
package org.velreren.android.pingback;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.velreren.android.pingback.internal.log.FeatureFlags;
import org.velreren.android.pingback.internal.util.PingbackUtils;
import org.velreren.android.pingback.processor.PingbackParamRegistry;
import org.velreren.android.pingback.processor.PingbackProcessor;
import org.velreren.android.pingback.util.UrlParams;

/**
 * Pingback is a request that contains an URL, parameters, and some internal states.
 * You can create a new Pingback instance by {@link #create()} (or {@link #createWithDelay(long)}) method.
 */
public final class Pingback implements Serializable, Recyclable {

    /**
     * Holds up to ten recycled instances; only instances marked pooled are released into it.
     */
    private static final Pools.Pool<Pingback> POOL = new Pools.SimplePool<>(10);
    /**
     * 0 is GET; isPost checks for 1, and toString prints any value other than 0 as POST.
     */
    private static int defaultReqMethod() {
        return 0;
    }

    /**
     * Creates a pingback with the eager timing policy, reusing a pooled instance if available.
     * @return new Pingback instance
     */
    public static Pingback create() {
        // Timing policy 1 is eager, while isDelayPolicy treats 0 as delayed.
        return createInternal(1);
    }

    /**
     * Creates a new Pingback instance with a specified delay time
     * @param delay the delay time in milliseconds
     * @return new Pingback instance
     */
    public static Pingback createWithDelay(long delay) {
        // Starts eager and lets setDelay switch to the delay policy; a delay under 1000 ms stays
        // eager.
        Pingback pb = createInternal(0);
        return pb.setDelay(delay);
    }

    /**
     * Creates a pingback with reset fields; URL, parameters and UUID are not set.
     */
    protected Pingback() {
        // Leaves createTime at -1, uuid null and mergePolicy 2; an instance made this way is not
        // pooled, so recycle ignores it.
        resetFields();
        clearFields();
    }

    @Nullable
    private String url;

    @Nullable
    private Map<String, String> params;

    /**
     * 0 means delay and 1 means eager; 2 is the value before a factory sets a policy.
     */
    private int timingPolicy = 2;

    /**
     * 2 means merge for isMergePolicy; disableMerge sets 1.
     */
    private int mergePolicy = 0;

    private int reqMethod;

    private boolean addDefaultParams;

    private long createTime;

    private UUID uuid;

    private String uuidString;

    private long delay = 0L;

    /**
     * -1 means no retry is set up; initRetry and setRetryFlagged start it at 0.
     */
    private int retryCount;

    private boolean retryFlagged = false;

    private boolean sendable = false;

    private int maxRetry = 0;

    private long delayTargetTime = 0L;

    private boolean fromCache = false;

    private Map<String, String> commonParams;

    private String parsedUrl;

    private String originalUrl;

    private String signatureKey;

    private String signature;

    /**
     * Keys whose values are joined into the signature, in this order.
     */
    private transient String[] paramKeys;

    private boolean sendImmediately = false;

    private String tag;

    private transient String configName;

    private boolean retryable;

    private transient PingbackConfig config;

    private transient PingbackProcessor processor;

    @Nullable
    private transient PingbackSender sender;

    /** Whether is delayed */
    private boolean delayed;

    private boolean processEnabled;

    /**
     * Set only by createInternal; clearFields resets it, so a released instance is not released
     * again by a second recycle.
     */
    private transient boolean pooled = false;

    private transient long nextTime = 0;

    /**
     * These three guards each make one stage of applyParams run at most once per use of the
     * instance.
     */
    private boolean commonParamsApplied;

    private boolean delayParamsApplied;

    private boolean paramsApplied;

    /**
     * -1 until assigned; hasId counts only positive values as assigned.
     */
    private long id = -1;

    private int retryFlag = 0;

    /** Attributes a contract gives the pingback it builds. */
    private String data;
    private boolean enabled = true;
    private boolean sync = true;
    private boolean compress;
    private int level;
    private long timestamp;
    private boolean realtime;
    private boolean secure;
    private boolean cacheable;
    private boolean offline;
    private String typeName;
    private String subtype;

    /**
     * Insertion-ordered, so parameters keep the order in which they were added.
     */
    private void ensureParams() {
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static Pingback createInternal(int timingPolicy) {
        // acquire returns null when the pool is empty; a reused instance is re-initialised with a
        // new creation time and UUID.
        Pingback pingback = POOL.acquire();
        if (pingback == null) {
            pingback = new Pingback(null, null, timingPolicy, 2,
                defaultReqMethod(), true);
        } else {
            pingback.init(null, null, timingPolicy, 2, defaultReqMethod(), true);
        }
        pingback.pooled = true;
        return pingback;
    }

    private void parseUrl() {
        if (this.parsedUrl == null) {
            String url = this.getUrl();
            String queryString = null;
            if (url.indexOf('?') < 0) {
                this.parsedUrl = url;
            } else {
                String[] result = url.split("\\?", 2);
                this.parsedUrl = result[0];
                queryString = result[1];
            }
            this.commonParams = UrlParams.parse(queryString);
        }
    }

    private void resetFields() {
        this.url = null;
        this.params = null;
        this.timingPolicy = 2;
        this.mergePolicy = 2;
        this.reqMethod = defaultReqMethod();
        this.addDefaultParams = true;
        this.createTime = -1L;
        this.uuid = null;
        this.uuidString = null;
        clearFields();
    }

    /**
     * Joins the value of each key in paramKeys, taken from params or else from the URL's query
     * parameters, with "||" between values; a key with no value leaves an empty slot. For keys {a,
     * b} with a=1 and b missing, the builder holds "1||||", and dropping the last two characters
     * gives "1||". It returns an empty string when there are no paramKeys.
     */
    private String buildSignature() {
        if (paramKeys == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Map<String, String> params = getParams();
        Map<String, String> commonParams = getCommonParams();
        for (int i = 0; i < paramKeys.length; i++) {
            String key = paramKeys[i];
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                value = commonParams.get(key);
            }
            if (!TextUtils.isEmpty(value)) {
                builder.append(value);
            }
            builder.append("||");
        }
        int len = builder.length();
        // Each key appends "||", so the length passes 1 whenever at least one key was visited.
        if (len > 1) {
            return builder.delete(len - 2, len).toString();
        }
        return builder.toString();
    }

    /**
     * Resets the per-send attributes and state flags, including the pooled mark and the three
     * apply guards, but not url, params, policies, createTime or uuid.
     */
    private void clearFields() {
        this.data = null;
        this.enabled = true;
        this.sync = true;
        this.compress = false;
        this.level = 0;
        this.timestamp = 0L;
        this.realtime = false;
        this.secure = false;
        this.cacheable = false;
        this.offline = false;
        this.typeName = null;
        this.subtype = null;
        this.delay = 0L;
        this.retryCount = -1;
        this.retryFlagged = false;
        this.sendable = false;
        this.maxRetry = 0;
        this.delayTargetTime = 0L;
        this.fromCache = false;
        this.commonParams = null;
        this.parsedUrl = null;
        this.originalUrl = null;
        this.signatureKey = null;
        this.signature = null;
        this.paramKeys = null;
        this.sendImmediately = false;
        this.tag = null;
        this.retryable = false;
        this.configName = null;
        this.config = null;
        this.processor = null;
        this.sender = null;
        this.delayed = false;
        this.processEnabled = true;
        this.pooled = false;
        this.nextTime = -1L;
        this.id = -1L;
        this.commonParamsApplied = false;
        this.delayParamsApplied = false;
        this.paramsApplied = false;
        this.retryFlag = 0;
    }

    private void init(String url,
                      Map<String, String> params,
                      int timingPolicy,
                      int mergePolicy,
                      int reqMethod,
                      boolean addDefaultParams) {
        this.url = url;
        this.params = params;
        this.timingPolicy = timingPolicy;
        this.mergePolicy = mergePolicy;
        this.reqMethod = reqMethod;
        this.addDefaultParams = addDefaultParams;
        // The creation time and a fresh random UUID are set here; clearFields runs after the core
        // fields, so retry, delay and flag state start fresh while the given values stay.
        this.createTime = System.currentTimeMillis();
        this.uuid = UUID.randomUUID();
        clearFields();
        checkConfig();
    }

    private Pingback(String url,
                     Map<String, String> params,
                     int timingPolicy,
                     int mergePolicy,
                     int reqMethod,
                     boolean addDefaultParams) {
        init(url, params, timingPolicy, mergePolicy, reqMethod, addDefaultParams);
    }

    /** The body the pingback posts instead of its parameters; null sends the parameters. */
    public Pingback setData(String data) {
        this.data = data;
        return this;
    }

    public String getData() {
        return data;
    }

    /** A disabled pingback is dropped instead of sent. */
    public Pingback disable() {
        this.enabled = false;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Pingback useSync() {
        this.sync = true;
        return this;
    }

    public Pingback useAsync() {
        this.sync = false;
        return this;
    }

    public boolean isSync() {
        return sync;
    }

    public Pingback enableCompress() {
        this.compress = true;
        return this;
    }

    public Pingback setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    /** A creation time of the contract's choosing; it goes out as "stime". */
    public Pingback setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Storing "stime" as a parameter also stops applyParams from adding the creation time,
        // because addParamIfAbsent finds the key already present.
        addParam("stime", String.valueOf(timestamp));
        return this;
    }

    /** A realtime pingback goes out at once, without any delay. */
    public Pingback setRealtime(boolean realtime) {
        this.realtime = realtime;
        if (realtime) {
            // setDelay(0) switches the timing policy to eager and clears any delay target.
            setDelay(0L);
            setSendImmediately(true);
        }
        return this;
    }

    public Pingback setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public Pingback setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    /** An offline pingback may wait for the network (the tracker holds it when sending fails). */
    public Pingback setOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    public boolean isOffline() {
        return offline;
    }

    public Pingback setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public String getTypeName() {
        return typeName;
    }

    public Pingback setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    public int getTimingPolicy() {
        return timingPolicy;
    }

    /**
     * Falls back to the default URL if none is set.
     */
    public final String getUrl() {
        if (PingbackUtils.isBlank(url)) {
            // The default URL is written back into the field, so later calls and toString see it.
            this.url = PingbackHub.getInstance().getDefaultUrl();
        }
        return url;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUuidString() {
        // Cached string form; it is empty when no UUID is set, as for an instance built by the
        // protected constructor.
        if (uuid == null) {
            return "";
        } else if (uuidString == null) {
            uuidString = uuid.toString();
        }
        return uuidString;
    }

    @Nullable
    PingbackSender getSender() {
        return sender;
    }

    /**
     * Counts this attempt unless it would pass maxRetry on a pingback that is not retry-flagged; a
     * flagged pingback can always retry. With retryCount 0 and maxRetry 3, attempts 1 to 3 pass
     * and attempt 4 is refused. Each allowed retry is delayed by ten seconds per attempt and
     * records the count as "retry_times".
     */
    boolean retryIfAllowed() {
        int countRetried = retryCount + 1;
        if (!isRetryFlagged() && countRetried > maxRetry) {
            return false;
        }  // no more retry

        retryCount = countRetried;
        long delay = 10L * countRetried;
        // The delay is capped at 300 seconds: attempt 3 waits 30 s, and attempt 31 would be 310 s
        // but waits 300 s.
        setDelaySeconds(delay > 300 ? 300 : delay);
        addParam("retry_times", String.valueOf(countRetried));
        return true;
    }

    public Pingback setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isAddDefaultParams() {
        return addDefaultParams;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isDelayPolicy() {
        return timingPolicy == 0;
    }

    public boolean isSendImmediately() {
        return sendImmediately;
    }

    /** Checks whether an ID has been assigned. */
    public boolean hasId() {
        return id > 0;
    }

    public boolean isRetryFlagged() {
        return retryFlagged;
    }

    boolean isSendable() {
        return sendable;
    }

    public boolean isPost() {
        return reqMethod == 1;
    }

    boolean hasRetry() {
        // True when a retry limit was set or the pingback is retry-flagged.
        return maxRetry != 0 || retryFlagged;
    }

    public boolean isMergePolicy() {
        return mergePolicy == 2;
    }

    public final PingbackConfig getDispatcher() {
        // Resolves lazily: an empty name falls back to the default config name, which is then
        // kept. The config found is cached, so changing the name after a lookup has no effect.
        if (TextUtils.isEmpty(configName)) {
            configName = PingbackConfig2.getDefaultConfigName();
        }
        if (config == null) {
            config = PingbackConfigRegistry.findConfig(configName);
        }
        return config;
    }

    public void recycle() {
        // Only pooled instances are reset and returned. SimplePool.release throws
        // IllegalStateException when the instance is already in the pool, and that case is
        // ignored.
        if (pooled) {
            resetFields();
            try {
                POOL.release(this);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Replaces the pingback URL with the specified replacement, keeping the query string
     * of the current URL.
     * @param url the url to replace
     */
    @SuppressWarnings("SameParameterValue")
    void replaceUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            this.originalUrl = this.url;
            int start = this.url.indexOf('?');
            if (start > 0) {
                this.url = url + this.url.substring(start);
            } else if (start < 0) {
                this.url = url;
            }
            if (this.parsedUrl != null) {
                this.parsedUrl = url;
            }
        } else if (FeatureFlags.isLogEnabled()) {
            FeatureFlags.logWarn("PingbackManager.PingbackClass",
                    "Did not replace url, replacement is: ", url);
        }
    }

    /**
     * Applies the common parameters, the delayed parameters and the dispatcher's parameters,
     * each at most once.
     */
    public final void applyParams() {
        if (addDefaultParams && !commonParamsApplied) {
            // A processor set on the pingback takes precedence over the one registered for the
            // URL. The guard is set even when no processor is found, so the warning is logged only
            // once.
            if (this.processor != null) {
                this.processor.process(this);
            } else {
                PingbackProcessor processor = PingbackHub.getInstance().getProcessor(getUrl());
                if (processor != null) {
                    processor.process(this);
                } else {
                    FeatureFlags.logWarn("PingbackManager.PingbackClass",
                            "No common parameters registered for url: ", getUrl());
                }
            }
            commonParamsApplied = true;
        }
        // Only delayed pingbacks get the default processor's parameters.
        if (delayed && !delayParamsApplied) {
            ensureParams();
            PingbackProcessor delayedProcessor = PingbackHub.getInstance().getDefaultProcessor();
            if (delayedProcessor != null) {
                delayedProcessor.process(this);
            }
            delayParamsApplied = true;
        }
        if (processEnabled && !paramsApplied) {
            // Global custom params
            PingbackParamRegistry.ParamStore delegate = getDispatcher().getInterceptor();
            if (delegate != null) {
                delegate.applyTo(this);
            }
            PingbackParamRegistry.dispatch(this);
            paramsApplied = true;
        }
        // Adds the creation time unless the URL already carries one.
        if (!TextUtils.isEmpty(url) && !url.contains("stime=")) {
            addParamIfAbsent("stime", String.valueOf(createTime));
        }
    }
    void resetId() {
        this.id = -1L;
    }
    public Pingback addParam(String key, String value) {
        ensureParams();
        // A null value is skipped, so it never removes an earlier value for that key.
        if (value != null) {
            this.params.put(key, value);
        }
        return this;
    }
    public final void dispatch() {
        getDispatcher().send(this);
    }

    public Pingback addParamIfAbsent(String key, String value) {
        // Adds only when the key is absent; a key that is already present keeps its value.
        if (this.params == null || !this.params.containsKey(key)) {
            return addParam(key, value);
        }
        return this;
    }

    /**
     * @param addDefaultParams {@code false} avoids applying the common parameters
     */
    public Pingback setAddDefaultParams(boolean addDefaultParams) {
        this.addDefaultParams = addDefaultParams;
        return this;
    }

    public Pingback addParams(Map<String, String> params) {
        // Copies the entries and overwrites existing keys; null or empty input leaves params as it
        // was, which may still be null.
        if (params != null && !params.isEmpty()) {
            if (this.params == null) {
                this.params = new LinkedHashMap<>(params.size());
            }
            this.params.putAll(params);
        }
        return this;
    }


    /**
     * Sets whether the dispatcher's interceptor and the registered parameters are applied
     * in {@link #applyParams()}.
     */
    public Pingback setProcessEnabled(boolean enabled) {
        processEnabled = enabled;
        return this;
    }

    /** Applies the custom processing of parameters. {@link PingbackProcessor} */
    public final void applyProcessor(PingbackProcessor processor, boolean tagAsCommon) {
        if (processor != null) {
            processor.process(this);
            // Marks the common stage as done, so applyParams will not run its own processor
            // afterwards.
            if (tagAsCommon) {
                this.commonParamsApplied = true;
            }
        }
    }

    /**
     * @param name the configuration name
     * @see #getConfigName()
     */
    public Pingback setConfigName(String name) {
        configName = name;
        return this;
    }

    /**
     * <p>Chooses the timing policy according to the delay time:
     * <ul>
     *     <li>(1) If the delay time is less than 1 second, the delay is cleared and
     *     the timing policy is set to "EAGER".</li>
     *     <li>(2) Otherwise the timing policy is set to "DELAY".</li>
     * </ul>
     *
     * @param delay Delay time in milliseconds, behaves as described above.
     */
    public Pingback setDelay(long delay) {
        // At one second or more the delay target is left for updateDelayTargetTime to compute;
        // below that the target is cleared too, so 999 ms stays eager with no delay.
        if (delay >= 1000L) {
            this.delay = delay;
            this.timingPolicy = 0;
            this.delayed = true;
            FeatureFlags.logDebug("PingbackManager.PingbackClass", "Set delay: ", delay, " ms");
        } else {
            this.delay = 0L;
            this.delayTargetTime = 0L;
            this.timingPolicy = 1;
            this.delayed = false;
        }
        return this;
    }

    public Pingback setDelaySeconds(long delay) {
        return setDelay(delay * 1000L);
    }

    /**
     * <p>
     *     Marks whether the pingback should be sent immediately.
     */
    public Pingback setSendImmediately(boolean sendNow) {
        sendImmediately = sendNow;
        return this;
    }

    /**
     * <p>
     *     Disables the merge policy.
     */
    public Pingback disableMerge() {
        this.mergePolicy = 1;
        return this;
    }

    /**
     * <p>
     *     Marks whether the pingback should be retried regardless of the retry limit.
     */
    public Pingback setRetryFlagged(boolean flag) {
        retryFlagged = flag;
        // Flagging starts the count at 0; unflagging returns it to -1, so initRetry can set a
        // limit again.
        retryCount = flag ? 0 : -1;
        return this;
    }

    /**
     * <p>
     *     Avoids default parameters to be added.
     */
    public Pingback disableDefaultParams() {
        addDefaultParams = false;
        return this;
    }

    public Pingback setSendable(boolean sendable) {
        this.sendable = sendable;
        return this;
    }

    public Pingback setRetry(int mostRetry) {
        return initRetry(mostRetry);
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConfigName() {
        return configName;
    }

    public Pingback initRetry(int mostRetry) {
        // Only the first set-up counts: once retryCount is 0 or more, whether from an earlier call
        // or from setRetryFlagged, later calls are ignored. A request for 15 retries is stored as
        // 10.
        if (retryCount >= 0) {
            return this;
        }
        // Caps the retry count at 10.
        maxRetry = Math.min(mostRetry, 10);
        retryCount = 0;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Pingback setSignatureKey(String key) {
        this.signatureKey = key;
        return this;
    }

    public Pingback setProcessor(@Nullable PingbackProcessor processor) {
        this.processor = processor;
        return this;
    }

    public long getDelay() {
        return delay;
    }

    public Pingback setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Nullable
    public final String getParsedUrl() {
        parseUrl();
        return parsedUrl;
    }

    public Pingback setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public long getId() {
        return id;
    }

    public Pingback setParamKeys(String[] keys) {
        this.paramKeys = keys;
        return this;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    /**
     * @param flag Sets a record flag for the retried pingbacks.
     */
    public void setRetryFlag(int flag) {
        this.retryFlag = flag;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public Pingback setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
        return this;
    }

    public final Map<String, String> getParams() {
        ensureParams();
        return this.params;
    }

    public void setUuid(String uuid) {
        this.uuidString = uuid;
        // UUID.fromString throws IllegalArgumentException for a string that is not a UUID.
        this.uuid = UUID.fromString(uuid);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Pingback{");
        sb.append("uuid=");
        sb.append(getUuidString());
        sb.append(", id=");
        sb.append(id);
        sb.append(", createAt=");
        sb.append(createTime);
        sb.append(", mTimingPolicy=");
        sb.append(timingPolicy);
        sb.append(", mMergePolicy=");
        sb.append(isMergePolicy() ? "MERGE" : "NONE");
        sb.append(", mReqMethod=");
        sb.append(reqMethod == 0 ? "GET" : "POST");
        sb.append(", mAddDefaultParams=");
        sb.append(addDefaultParams);
        sb.append(", mSignature=");
        sb.append(signature);
        // 10 is the cap from initRetry, so a pingback at the cap is reported as guaranteed, like a
        // retry-flagged one.
        if (maxRetry >= 10 || isRetryFlagged()) {
            sb.append(", Retry=[Guaranteed], Requested=");
            sb.append(maxRetry);
        } else if (maxRetry > 0) {
            sb.append(", Retry=");
            sb.append(retryCount);
            sb.append("/");
            sb.append(maxRetry);
        } else {
            sb.append(", Retry=[DISABLED]");
        }
        sb.append(", mParams=");
        sb.append(params);
        sb.append(", mUrl=");
        sb.append(url);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Path excluding domain
     */
    public final String getPathOnly() {
        parseUrl();
        if (parsedUrl != null && parsedUrl.startsWith("http://msg.example")) {
            return parsedUrl.replace("http://msg.example/", "");
        }
        return "";
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public final Map<String, String> getCommonParams() {
        parseUrl();
        return commonParams;
    }

    public int getRetryCount() {
        return retryCount;
    }

    void incrementRetryCount() {
        // Increments first, so "retry_times" records the new count.
        addParam("retry_times", String.valueOf(++retryCount));
    }

    public long getDelayTargetTime() {
        return delayTargetTime;
    }

    long updateDelayTargetTime() {
        // Under the delay policy the target is now plus the delay, so a 5000 ms delay computed at
        // time T gives T+5000; any other policy gives 0.
        if (this.timingPolicy == 0) {
            this.delayTargetTime = System.currentTimeMillis() + this.delay;
            FeatureFlags.logInfo("PingbackManager.PingbackClass",
                    "Delay target time updated: ", this.delayTargetTime);
        } else {
            this.delayTargetTime = 0L;
        }
        return this.delayTargetTime;
    }

    public String getSignature() {
        // Built once and cached, unless setSignature supplied one; later changes to params or
        // paramKeys do not rebuild it.
        if (signature == null) {
            signature = buildSignature();
        }
        return signature;
    }

    public Pingback setGetMethod() {
        reqMethod = 0;
        return this;
    }

    /** Gets the record flag for the retried pingbacks. */
    public int getRetryFlag() {
        return retryFlag;
    }

    public Pingback setPostMethod() {
        reqMethod = 1;
        return this;
    }

    private void checkConfig() {
        // Only logs when logging is on, about a query string in the URL and about a delay without
        // the delay policy; it never changes any field.
        if (FeatureFlags.isLogEnabled()) {
            if (!TextUtils.isEmpty(url) && url.indexOf('?') >= 0) {
                if (reqMethod == 0) {
                    FeatureFlags.logDebug("PingbackManager.PingbackClass",
                            "Passing pingback parameters in Url query string! -- ", url);
                } else {
                    FeatureFlags.logWarn("PingbackManager.PingbackClass",
                            "Passing pingback parameters in Url query string while Posting -- ", url);
                }
            }
            if (delay > 0 && timingPolicy != 0) {
                FeatureFlags.logError("PingbackManager.PingbackClass", new RuntimeException("Invalid Pingback config: " +
                    "Set a delay time but mSendPolicy is not DELAY!"));
            }
        }
    }
}
