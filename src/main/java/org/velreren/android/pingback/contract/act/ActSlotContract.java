/*
 * Builds pooled slot pingbacks that are posted to the request host's /act path, with pageType set
 * to "22" by obtain(). Callers fill rpage and the second to fourth slots through chained setters.
 * When the base class builds the pingback, only pageType and rpage form the "||"-joined signature,
 * while fillPingback adds every field as a parameter and then runs the processors. recycle() runs
 * reset(), which clears the fields and offers the instance back to the pool.
 */
package org.velreren.android.pingback.contract.act;

import androidx.core.util.Pools;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.legacy.LegacyActParams;
import org.velreren.android.pingback.processor.ProcessorRegistry;

@Deprecated
public final class ActSlotContract extends ActSlimContract {

    /**
     * Shared by every instance. It is built from the request host on the first getBaseUrl call and
     * reused after that.
     */
    private static String cachedUrl = null;
    /**
     * Keeps up to two released instances. When the pool is full, release returns false and the
     * instance is simply not kept.
     */
    private static final Pools.SimplePool<ActSlotContract> pool = new Pools.SimplePool<>(2);

    private ActSlotContract() {}

    /**
     * 构造一个pingback实例，<b>由于此处使用了对象池技术，因此不负责内部数据的正常性</b> <br>
     * Constructs a ActSlotContract instance, <b>Because using object pool, so it is not responsible for the normality of the internal data</b>
     * @return constructed ActSlotContract instance
     */
    public static ActSlotContract obtain() {
        ActSlotContract instance;

        // When pool.acquire() returns null, a new instance is created.
        instance = pool.acquire();

        if (instance == null) {
            instance = new ActSlotContract();
        }

        instance.setDefaults();
        // Set on each obtain because reset() leaves pageType null.
        instance.pageType = "22";
        return instance;
    }

    @Override
    protected void fillPingback(Pingback pingback) {
        super.fillPingback(pingback);
        pingback.addParam("t", pageType);
        pingback.addParam("rpage", rpage);
        pingback.addParam("s2", secondSlot);
        pingback.addParam("s3", thirdSlot);
        pingback.addParam("s4", fourthSlot);

        pingback.addParam("bstp", blockStrategy);
        pingback.addParam("ce", ceCode);
        pingback.addParam("hu", huCode);

        // LegacyActParams is applied before the processor resolved for this pingback.
        pingback.applyProcessor(LegacyActParams.getInstance(), true);
        pingback.applyProcessor(ProcessorRegistry.resolve(pingback), true);
    }

    @Override
    protected String[] getParamParts() {
        // The slot fields are sent as parameters but are left out of the signature. For example,
        // pageType "22" with a null rpage gives "22||".
        return new String[] {
                pageType, //t
                rpage //rpage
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
        // The fields are cleared before pool.release(this). If that throws IllegalStateException, the
        // instance is dropped.
        super.reset();
        pageType = null;
        rpage = null;
        secondSlot = null;
        thirdSlot = null;
        fourthSlot = null;

        blockStrategy = null;
        ceCode = null;
        huCode = null;

        try {
            // SimplePool throws IllegalStateException when this instance is already in the pool,
            // as happens after a second reset.
            pool.release(this);
        } catch (IllegalStateException e) {
            // ignored, the instance is dropped
        }
    }

    public ActSlotContract setBlockStrategy(String blockStrategy) {
        this.blockStrategy = blockStrategy;
        return this;
    }

    public ActSlotContract setCeCode(String ceCode) {
        this.ceCode = ceCode;
        return this;
    }

    public ActSlotContract setHuCode(String huCode) {
        this.huCode = huCode;
        return this;
    }

    public ActSlotContract setRpage(String rpage) {
        this.rpage = rpage;
        return this;
    }

    public ActSlotContract setSecondSlot(String secondSlot) {
        this.secondSlot = secondSlot;
        return this;
    }

    public ActSlotContract setThirdSlot(String thirdSlot) {
        this.thirdSlot = thirdSlot;
        return this;
    }

    public ActSlotContract setFourthSlot(String fourthSlot) {
        this.fourthSlot = fourthSlot;
        return this;
    }

    @Override
    public String getTypeName() {
        return "act_pbcldctr";
    }
}
