/*
 * Checks ModuleManager's registry of named communication modules, both by direct calls in process
 * and through HostService's AIDL interface, the route another process would take. EchoModule turns
 * a bean's action into an answer and into a callback value, so each route's result can be traced
 * back to the action sent. One test checks that a callback value which is a plain Object reaches a
 * remote caller as a failure. Another checks that an unknown name yields an EmptyCommunication or
 * null, and that the passport module still resolves.
 */
package org.velreren.video.module.icommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.module.icommunication.ipc.HostService;
import org.velreren.video.module.icommunication.ipc.IpcRequest;
import org.velreren.video.module.icommunication.ipc.IpcResponse;
import org.velreren.video.module.icommunication.ipc.aidl.IHostService;
import org.velreren.video.module.icommunication.ipc.aidl.IResultCallback;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    /** A module that answers "pong:<action>" and passes the action on to callbacks. */
    static class EchoModule extends BaseCommunication<ModuleBean> {
        @Override
        public String getModuleName() {
            // The name under which the module is looked up, matching the key it is registered with
            // below.
            return "echo";
        }

        @SuppressWarnings("unchecked")
        @Override
        public <V> V getDataFromModule(ModuleBean module) {
            // Builds the answer from the bean's action, so action 7 gives "pong:7"; the cast to
            // the caller's V is unchecked.
            return (V) ("pong:" + module.getAction());
        }

        @SuppressWarnings("unchecked")
        @Override
        public <V> void sendDataToModule(ModuleBean module, Callback<V> callback) {
            if (callback != null) {
                // Boxes the action, so bean(9) delivers the Integer 9; the callback runs before
                // sendDataToModule returns.
                callback.onSuccess((V) Integer.valueOf(module.getAction()));
            }
        }
    }

    /**
     * Builds a ModuleBean carrying only an action, written straight into mAction.
     */
    private static ModuleBean bean(int action) {
        ModuleBean bean = new ModuleBean();
        bean.mAction = action;
        return bean;
    }

    @Test
    public void registeredModulesAnswerInProcessAndThroughTheHostService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModuleManager manager = ModuleManager.getInstance();
        // The manager is initialised with the app's own package name before any module is
        // registered.
        manager.init(app, app.getPackageName(), true, 5, false);
        manager.registerModule("echo", new EchoModule());

        ICommunication<ModuleBean> echo = manager.getModule("echo", false);
        assertEquals("pong:7", echo.getDataFromModule(bean(7)));
        AtomicReference<Object> sent = new AtomicReference<>();
        echo.sendDataToModule(bean(9), new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                sent.set(data);
            }
        });
        // sent is read right after the call returns, which works only because EchoModule calls
        // back synchronously.
        assertEquals(9, sent.get());

        // another process reaches the same module through the bound HostService
        HostService service = Robolectric.buildService(HostService.class).create().get();
        // onBind returns the service's binder and Stub.asInterface wraps it, so calls go through
        // the IHostService interface a remote caller would use.
        IHostService host = IHostService.Stub.asInterface(service.onBind(new Intent(app, HostService.class)));
        IpcResponse response = host.getDataFromModule(new IpcRequest<>(bean(3), "echo"));
        // The module name "echo" in the request selects the registered module, and its answer
        // comes back inside the IpcResponse.
        assertEquals("pong:3", response.getSerializableData());
    }

    @Test
    public void aResultThatCannotCrossProcessesReachesTheRemoteCallerAsAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModuleManager.getInstance().registerModule("plain", new BaseCommunication<ModuleBean>() {
            @Override
            public String getModuleName() {
                return "plain";
            }

            @Override
            public <V> V getDataFromModule(ModuleBean module) {
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <V> void sendDataToModule(ModuleBean module, Callback<V> callback) {
                // Hands back a plain Object, which is not Serializable; the test expects this
                // result to reach the remote caller through onFail.
                callback.onSuccess((V) new Object());
            }
        });
        AtomicReference<Object> failure = new AtomicReference<>();
        IpcRequest<ModuleBean> request = new IpcRequest<>(bean(1), "plain");
        // The IResultCallback set on the request is how HostService reports the outcome of
        // sendDataToModule back to the caller.
        request.setBinder(new IResultCallback.Stub() {
            @Override
            public void onSuccess(IpcResponse response) {
            }

            @Override
            public void onFail(IpcResponse response) {
                failure.set(response.getSerializableData());
            }
        });

        HostService service = Robolectric.buildService(HostService.class).create().get();
        IHostService.Stub.asInterface(service.onBind(new Intent(app, HostService.class))).sendDataToModule(request);
        // The failure response carries this fixed message as its serializable data.
        assertEquals("sendDataToModule not support result...", failure.get());
    }

    @Test
    public void aMissingModuleIsAnEmptyOneAndPassportFallsBackToItsDefaults() {
        ModuleManager manager = ModuleManager.getInstance();
        ICommunication<ModuleBean> missing = manager.getModule("nothing_here", false);
        // With false, an unknown name yields an EmptyCommunication whose getDataFromModule returns
        // null; with true, the lookup itself returns null.
        assertTrue(missing instanceof EmptyCommunication);
        assertNull(missing.getDataFromModule(bean(1)));
        assertNull(manager.getModule("nothing_here", true));
        // No module named "passport" is registered in these tests, yet getPassportModule still
        // returns one with that name.
        assertEquals("passport", manager.getPassportModule().getModuleName());
    }
}
