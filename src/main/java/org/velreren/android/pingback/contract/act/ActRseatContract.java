/*
 * Builds pooled rseat pingbacks that are posted to the request host's /act path, with pageType set
 * to "20" by obtain(). Callers fill rpage, block, rseat and the other fields through chained
 * setters. When the base class builds the pingback, getParamParts supplies the "||"-joined
 * signature, and fillPingback adds every field as a parameter before running the processors.
 * recycle() runs reset(), which clears the fields and offers the instance back to the pool.
 */
package org.velreren.android.pingback.contract.act;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.legacy.LegacyActParams;
import org.velreren.android.pingback.processor.ProcessorRegistry;

/**
 * <h2>区块展现pingback发送规范</h2>
 */
@Deprecated
public final class ActRseatContract extends ActWideContract {

    /**
     * Shared by every instance. It is built from the request host on the first getBaseUrl call and
     * returned unchanged afterwards.
     */
    private static String cachedUrl = null;
    /**
     * Keeps at most two released instances. Once the pool is full, release returns false and extra
     * instances are not kept.
     */
    private static final Pools.SimplePool<ActRseatContract> pool = new Pools.SimplePool<>(2);

    private ActRseatContract() {}

    /**
     * 构造一个区块点击pingback实例，<b>由于此处使用了对象池技术，因此不负责内部数据的正常性</b> <br>
     * Constructs a ActRseatContract instance, <b>Because using object pool, so it is not responsible for the normality of the internal data</b>
     * @return constructed ActRseatContract instance
     */
    public static ActRseatContract obtain() {
        ActRseatContract instance;

        // When pool.acquire() returns null, a new instance is created.
        instance = pool.acquire();

        if (instance == null) {
            instance = new ActRseatContract();
        }

        instance.setDefaults();
        // Set on each obtain because reset() leaves pageType null.
        instance.pageType = "20";
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        pingback.addParam("t", pageType);
        pingback.addParam("rpage", rpage);
        pingback.addParam("block", block);
        pingback.addParam("rseat", rseat);
        pingback.addParam("position", position);
        // rCode has no setter in this class, so it is sent only when a subclass or package code
        // sets it.
        pingback.addParam("r", rCode);

        pingback.addParam("bstp", blockStrategy);
        pingback.addParam("ce", ceCode);
        pingback.addParam("hu", huCode);

        // LegacyActParams is applied before the processor resolved for this pingback.
        pingback.applyProcessor(LegacyActParams.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String[] getParamParts() {
        // The four parts are joined with "||", and a null becomes empty. For example, "20", "p",
        // null and "s" give "20||p||||s".
        return new String[] {
                pageType, //t
                rpage, //rpage
                block, //block
                rseat //rseat
        };
    }

    @Override
    protected String getBaseUrl() {
        if (cachedUrl == null) {
            cachedUrl = PingbackConfig2.getRequestHost() + "/act";
        }
        return cachedUrl;
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        enabled = true;
        sync = true;
        compress = false;
        // Level 0 and timestamp 0 are not above zero, so buildPingback sets neither of them.
        level = 0;
        timestamp = 0;
        secure = false;
        offline = true;
    }

    @Override
    protected void reset() {
        // The fields are cleared before pool.release(this). If that throws IllegalStateException, the
        // instance is dropped.
        super.reset();
        pageType = null;
        rpage = null;
        block = null;
        rseat = null;
        position = null;
        rCode = null;

        blockStrategy = null;
        ceCode = null;
        huCode = null;

        try {
            // SimplePool throws IllegalStateException when this instance is already in the pool,
            // for example after reset runs twice.
            pool.release(this);
        } catch (IllegalStateException e) {
            // ignored, the instance is dropped
        }
    }

    public ActRseatContract setBlock(String block) {
        this.block = block;
        return this;
    }

    public ActRseatContract setBlockStrategy(String blockStrategy) {
        this.blockStrategy = blockStrategy;
        return this;
    }

    public ActRseatContract setCeCode(String ceCode) {
        this.ceCode = ceCode;
        return this;
    }

    public ActRseatContract setHuCode(String huCode) {
        this.huCode = huCode;
        return this;
    }

    public ActRseatContract setPosition(String position) {
        this.position = position;
        return this;
    }

    public ActRseatContract setRpage(String rpage) {
        this.rpage = rpage;
        return this;
    }

    public ActRseatContract setRseat(String rseat) {
        this.rseat = rseat;
        return this;
    }

    @Override
    public String getTypeName() {
        return "act_pbcldctr";
    }
}
