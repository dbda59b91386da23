/*
 * Builds pooled block pingbacks that are posted to the request host's /act path. obtain() takes a
 * pooled or new instance, applies defaults and sets pageType to "21"; callers then fill rpage,
 * block and the other fields through chained setters. When the base class builds the pingback,
 * getParamParts supplies the "||"-joined signature, and fillPingback adds each field as a
 * parameter before running the processors. recycle() runs reset(), which clears every field and
 * returns the instance to the pool.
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
public final class ActBlockContract extends ActPageContract {

    /**
     * Shared by every instance. It is built from the request host on the first getBaseUrl call and
     * reused after that.
     */
    private static String cachedUrl = null;
    /**
     * Holds up to two released instances. When the pool is full, release returns false and the
     * instance is not kept.
     */
    private static final Pools.SimplePool<ActBlockContract> pool = new Pools.SimplePool<>(2);

    private ActBlockContract() {}

    /**
     * 构造一个区块展现pingback实例，<b>由于此处使用了对象池技术，因此不负责内部数据的正常性</b> <br>
     * Constructs a ActBlockContract instance, <b>Because using object pool, so it is not responsible for the normality of the internal data</b>
     * @return constructed ActBlockContract instance
     */
    public static ActBlockContract obtain() {
        ActBlockContract instance;

        // When pool.acquire() returns null, a new instance is created.
        instance = pool.acquire();

        if (instance == null) {
            instance = new ActBlockContract();
        }

        instance.setDefaults();
        // Set on each obtain because reset() leaves pageType null.
        instance.pageType = "21";
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        pingback.addParam("t", pageType);
        pingback.addParam("rpage", rpage);
        pingback.addParam("block", block);
        pingback.addParam("position", position);
        pingback.addParam("itemlist", itemList);
        pingback.addParam("bstp", blockStrategy);
        pingback.addParam("ce", ceCode);
        pingback.addParam("hu", huCode);

        // LegacyActParams is applied before the processor resolved for this pingback.
        pingback.applyProcessor(LegacyActParams.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String[] getParamParts() {
        // Only t, rpage and block form the signature. For example, pageType "21", rpage "home" and
        // a null block join to "21||home||".
        return new String[] {
                pageType, //t
                rpage, //rpage
                block //block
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
        // Level 0 and timestamp 0 are not above zero, so buildPingback sets neither of them on the
        // pingback.
        level = 0;
        timestamp = 0;
        secure = false;
        offline = true;
    }

    @Override
    protected void reset() {
        // Clearing before release leaves no values in the pooled instance. A second reset makes
        // release throw IllegalStateException, which is caught below.
        super.reset();
        pageType = null;
        rpage = null;
        block = null;
        position = null;
        itemList = null;

        blockStrategy = null;
        ceCode = null;
        huCode = null;

        try {
            pool.release(this);
        } catch (IllegalStateException e) {
            // ignored, the instance is dropped
        }
    }

    public ActBlockContract setBlock(String block) {
        this.block = block;
        return this;
    }

    public ActBlockContract setBlockStrategy(String blockStrategy) {
        this.blockStrategy = blockStrategy;
        return this;
    }

    public ActBlockContract setCeCode(String ceCode) {
        this.ceCode = ceCode;
        return this;
    }

    public ActBlockContract setHuCode(String huCode) {
        this.huCode = huCode;
        return this;
    }

    public ActBlockContract setItemList(String itemList) {
        this.itemList = itemList;
        return this;
    }

    public ActBlockContract setPosition(String position) {
        this.position = position;
        return this;
    }

    public ActBlockContract setRpage(String rpage) {
        this.rpage = rpage;
        return this;
    }

    @Override
    public String getTypeName() {
        return "act_pbcldctr";
    }
}
