/*
 * Calls QVUtil's sign and initQyModules directly with promises, then checks the signature text and
 * the broadcast that initQyModules sends.
 */
package com.calrovel.android.libraries.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrovel.android.vrapp.testing.JsSide;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QVUtilModuleTest {
    /**
     * resolve stores the first argument and reject stores the whole argument array; the method
     * returns what was stored, or null if neither ran during the call.
     */
    private static Object resolved(java.util.function.Consumer<Promise> call) {
        Object[] value = new Object[1];
        call.accept(new PromiseImpl(args -> value[0] = args[0], args -> value[0] = args));
        return value[0];
    }

    @Test
    public void jsGetsItsSignatureAndTheInitBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // QyContext is initialized before the module is created.
        QyContext.init(app);
        QVUtilModule module = (QVUtilModule) new JsSide(app).appModules().get("QVUtil");

        // MD5 of the data with "&key=" and the app's sign key appended.
        assertEquals("b579367b3bd4525fff749dd14af48e29",
                resolved(p -> module.sign("uid=42&ts=1700000000", p)));

        // Both promise callbacks are ignored, because only the broadcast is checked.
        module.initQyModules(new PromiseImpl(args -> { }, args -> { }));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast must be init_QyModules and must be limited to the app's own
        // package.
        assertEquals("init_QyModules", sent.get(sent.size() - 1).getAction());
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
