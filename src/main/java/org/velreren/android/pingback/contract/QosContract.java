/*
 * Builds pooled QOS pingbacks that are posted to the request host's /qos path. obtain() hands out
 * an instance with defaults applied, and callers set category and type code on it. The base class
 * then builds the pingback, taking its signature from getParamParts and its parameters from
 * fillPingback. recycle() runs reset(), which clears the fields and hands the instance back to the
 * pool.
 */
package org.velreren.android.pingback.contract;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.legacy.LegacyPingbackSingletonOne;
import org.velreren.android.pingback.processor.ProcessorRegistry;

/**
 * <h2>QOS卡片点击及展现上报规范</h2>
 */
@Deprecated
public final class QosContract extends ExtendedContract {

    /**
     * Shared by every instance. It is built from the request host on the first getBaseUrl call and
     * reused after that.
     */
    private static String cachedUrl = null;

    /**
     * Holds at most two released instances. When the pool is full, release returns false and the
     * instance is simply not kept.
     */
    private static final Pools.SimplePool<QosContract> pool = new Pools.SimplePool<>(2);

    private QosContract() {}

    /**
     * 构造一个QOS埋点实例，<b>由于此处使用了对象池技术，因此不负责内部数据的正常性</b> <br>
     * Constructs a QosContract instance, <b>Because using object pool, so it is not responsible for the normality of the internal data</b>
     * @return constructed QosContract instance
     */
    public static QosContract obtain() {

        QosContract instance;

        // When pool.acquire() returns null, a new instance is created. Either way, setDefaults() runs
        // before the instance is returned.
        instance = pool.acquire();

        if (instance == null) {
            instance = new QosContract();
        }

        instance.setDefaults();
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        pingback.addParam("ct", category);
        pingback.addParam("t", typeCode);

        // The legacy processor is applied before the processor resolved for this pingback.
        pingback.applyProcessor(LegacyPingbackSingletonOne.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String[] getParamParts() {
        // The base class joins these with "||" and writes a null as empty, so typeCode "a" with a
        // null category gives the signature "a||".
        return new String[] {
                typeCode,
                category
        };
    }

    @Override
    protected String getBaseUrl() {
        if (cachedUrl == null) {
            cachedUrl = PingbackConfig2.getRequestHost() + "/qos";
        }
        return cachedUrl;
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        enabled = true;
        sync = true;
        compress = false;
        // Level 3 is above zero, so buildPingback sets it. A timestamp of 0 is not above zero, so
        // no timestamp is set.
        level = 3;
        timestamp = 0;
        secure = false;
        offline = false;
    }

    @Override
    protected void reset() {
        super.reset();
        category = null;
        typeCode = null;
        try {
            // SimplePool throws IllegalStateException when this instance is already in the pool,
            // as after a second reset.
            pool.release(this);
        } catch (IllegalStateException e) {
            // ignored, the instance is dropped
        }
    }

    public QosContract setCategory(String category) {
        this.category = category;
        return this;
    }

    public QosContract setTypeCode(String typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    @Override
    public String getTypeName() {
        return "qos_pbcldctr";
    }
}
