/*
 * Sends pingbacks to a LoopbackCollector started once for the class, its URL passed through the
 * "pingback.host" system property. tracker builds an enabled, default PingbackConfig under a name,
 * with a parameter delegate giving a fixed user id and p1, so the tests can find these common
 * parameters in what arrives. collector.take waits up to the given milliseconds, and a null means
 * nothing arrived.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.android.pingback.context.DefaultParameterDelegate;
import org.velreren.android.pingback.contract.QosContract;
import org.velreren.android.pingback.contract.act.ActBlockContract;

@RunWith(RobolectricTestRunner.class)
public class PingbackTest {
    private static LoopbackCollector collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new LoopbackCollector().start();
        System.setProperty("pingback.host", collector.url());
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
        System.clearProperty("pingback.host");
    }

    private static PingbackConfig tracker(String name, boolean manualStart) {
        return new PingbackInitializer(RuntimeEnvironment.getApplication(), name, new DefaultParameterDelegate() {
            @Override
            public String getUserId() {
                return "qyid-1";
            }

            @Override
            public String getP1() {
                return "2_22_121";
            }
        }).setEnabled(true).setManualStart(manualStart).setDefault(true).build();
    }

    @Test
    public void blockViewFromTheModuleArgumentsReachesTheCollector() throws Exception {
        tracker("qiyu_vr", false);
        PingbackConfig2.start("qiyu_vr");
        ActBlockContract.obtain()
                .setBlockStrategy("bs")
                .setRpage("home")
                .setBlock("b1")
                .setPosition("3")
                .addParam("extra", "x")
                .send();

        LoopbackCollector.Received received = collector.take(5000);
        assertNotNull(received);
        // A block view goes to /act with t "21". The block strategy arrives as "bstp", the extra
        // param unchanged, u and p1 from the delegate, and os added.
        assertEquals("/act", received.path);
        assertEquals("21", received.params.get("t"));
        assertEquals("home", received.params.get("rpage"));
        assertEquals("b1", received.params.get("block"));
        assertEquals("3", received.params.get("position"));
        assertEquals("bs", received.params.get("bstp"));
        assertEquals("x", received.params.get("extra"));
        assertEquals("qyid-1", received.params.get("u"));
        assertEquals("2_22_121", received.params.get("p1"));
        assertEquals("android", received.params.get("os"));
    }

    @Test
    public void aTrackerStartedByHandHoldsItsPingbacksUntilStarted() throws Exception {
        tracker("held", true);
        QosContract.obtain().setCategory("login").setTypeCode("11").send();
        // Nothing arrives within 300 ms while the tracker is held.
        assertNull(collector.take(300));

        // Starting releases the held QoS pingback: category as "ct", type code as "t".
        PingbackConfig2.start("held");
        LoopbackCollector.Received received = collector.take(5000);
        assertNotNull(received);
        assertEquals("/qos", received.path);
        assertEquals("login", received.params.get("ct"));
        assertEquals("11", received.params.get("t"));
    }

    @Test
    public void aDelayedPingbackGetsTheCommonParametersWhenItGoesOut() {
        tracker("delayed", false);
        Pingback pingback = Pingback.create().setUrl("http://stats.example/muses").setDelay(1500L);
        // applyParams is called directly, so the test needn't wait out the 1500 ms delay, and it
        // must add the delegate's user id as u.
        pingback.applyParams();
        assertEquals("qyid-1", pingback.getParams().get("u"));
    }
}
