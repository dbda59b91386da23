/*
 * Sends pingbacks from the QYPingback JS module to a local collector and checks the path and query
 * parameters of each request the collector receives. The setup repeats initSdks' pingback steps
 * after pointing the "pingback.host" property at the collector.
 */
package com.calrovel.android.libraries.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.calrovel.android.vrapp.testing.JsSide;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.context.QyContext;

@RunWith(RobolectricTestRunner.class)
public class QYPingbackModuleTest {
    private LoopbackCollector collector;
    private QYPingbackModule module;

    @Before
    public void setUp() throws Exception {
        collector = new LoopbackCollector().start();
        // The property is set before PingbackManager is initialised and is cleared in tearDown, so
        // that later tests do not send to a stopped collector.
        System.setProperty("pingback.host", collector.url());
        Application app = RuntimeEnvironment.getApplication();
        // What initSdks does for the pingbacks.
        QyContext.init(app);
        PingbackManager.getInstance(app).init();
        module = (QYPingbackModule) new JsSide(app).appModules().get("QYPingback");
    }

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("pingback.host");
    }

    @Test
    public void startupAndClickFromJsReachTheCollector() throws Exception {
        // JavaOnlyMap.of takes alternating keys and values, so this map has os, re and tm.
        module.postAppStartup(JavaOnlyMap.of("os", "14", "re", "1080*2400", "tm", "1700000000"));
        // take waits up to 5000 ms and returns null on timeout, which the next assertion turns
        // into a failure.
        LoopbackCollector.Received startup = collector.take(5000);
        assertNotNull(startup);
        assertEquals("/startup", startup.path);
        // t is not in the input map. The module adds it for a startup pingback and sends the
        // request to /startup.
        assertEquals("startup", startup.params.get("t"));
        assertEquals("1080*2400", startup.params.get("re"));
        assertEquals("1700000000", startup.params.get("tm"));

        module.postClickAction(JavaOnlyMap.of("rpage", "home", "block", "b1", "rseat", "play", "position", "2",
                "from", "banner"));
        LoopbackCollector.Received click = collector.take(5000);
        assertNotNull(click);
        assertEquals("/act", click.path);
        assertEquals("home", click.params.get("rpage"));
        assertEquals("play", click.params.get("rseat"));
        assertEquals("2", click.params.get("position"));
        assertEquals("banner", click.params.get("from"));
        // p1 is also absent from the input, so it must be filled in on the native side.
        assertEquals("2_22_121", click.params.get("p1"));
    }
}
