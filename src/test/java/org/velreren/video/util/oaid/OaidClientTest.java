/*
 * Checks that OaidClient still releases its service binding when the service disconnects before
 * the client's delayed unbind runs. The real OaidService binder is registered with Robolectric so
 * that bindService connects to it. The service then reports ids, the connection is dropped, and
 * the main looper is moved five seconds ahead before the unbound list is checked.
 */
package org.velreren.video.util.oaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidClientTest {

    @Test
    public void aBindingThatDisconnectsBeforeTheDelayedUnbindIsStillReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OaidService service = Robolectric.setupService(OaidService.class);
        ComponentName name = new ComponentName(app, OaidService.class);
        // Makes any bindService for this component receive the real service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));

        new OaidClient(app).getOaidInfo(app, new OaidInfo());
        shadowOf(Looper.getMainLooper()).idle();
        // The first bound connection is the one OaidClient opened in getOaidInfo.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        service.onIdsAvailable(true, "oaid-1", "", "");
        connection.onServiceDisconnected(name);
        // Advancing the looper clock by five seconds runs any unbind OaidClient posted within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }
}
