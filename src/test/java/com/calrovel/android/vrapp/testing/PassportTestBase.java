package com.calrovel.android.vrapp.testing;

import com.iqiyi.passportsdk.stub.PassportBackend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A passport test: the loopback servers while its class runs, the passport started before each
 * test with no user signed in, and no user left signed in after it.
 */
public abstract class PassportTestBase {
    protected static LoopbackServers servers;
    protected static PassportBackend backend;

    @BeforeClass
    public static void startLoopbackServers() throws Exception {
        servers = new LoopbackServers();
        backend = servers.passport;
    }

    @AfterClass
    public static void stopLoopbackServers() {
        servers.stop();
    }

    @Before
    public void startPassport() throws InterruptedException {
        TestPassport.startSdk();
    }

    @After
    public void leaveSignedOut() throws InterruptedException {
        TestPassport.signOut();
    }
}
