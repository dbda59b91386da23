/*
 * Runs the high-level model download end to end against a local MusesBackendServer. The test
 * points MusesRequester at the server, binds the application into the context holders, registers
 * one zipped model, and calls loadHighLevelModel. It then polls CacheState every 50 ms for up to
 * 30 s. After that it checks the unzipped file sits under a folder named by the md5, the info
 * lists its path and the zip is gone. tearDown stops the server and clears the property.
 */
package muses.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.muses.base.MusesContextHolder;
import com.iqiyi.muses.server.MusesBackendServer;

import data.remote.requester.MusesRequester;
import muses.app.storage.CacheState;
import muses.app.storage.MusesDirs;
import muses.app.storage.PrefsFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HighLevelModelTest {
    private MusesBackendServer server;

    @After
    public void tearDown() {
        // server is set inside the test, so tearDown relies on the test having started it.
        server.stop();
        System.clearProperty(MusesRequester.BASE_URL_PROPERTY);
    }

    @Test
    public void modelListedByTheKitSearchIsDownloadedUnzippedAndRecorded() throws Exception {
        server = new MusesBackendServer("").start();
        System.setProperty(MusesRequester.BASE_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        MusesContextHolder.INSTANCE.bindContext(app);
        PrefsFactory.INSTANCE.setContext(app);
        byte[] weights = "face model weights".getBytes();
        // addModel returns the md5, which names the model's folder.
        String md5 = server.addModel("face", Collections.singletonMap("face.bin", weights));

        HighLevelModelManager.INSTANCE.loadHighLevelModel();

        long deadline = System.currentTimeMillis() + 30_000;
        // Ends on the cached flag or the deadline; the assert below tells which.
        while (!CacheState.INSTANCE.getHighLevelModelCached() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue("model cached", CacheState.INSTANCE.getHighLevelModelCached());
        File model = new File(new File(MusesDirs.getHighLevelModelDir(app), md5), "face.bin");
        assertArrayEquals(weights, Files.readAllBytes(model.toPath()));
        assertTrue(CacheState.INSTANCE.getHighLevelModelInfo().contains(model.getAbsolutePath()));
        // The downloaded zip, named by md5, is removed after unzipping.
        assertTrue(!new File(MusesDirs.getArFilesDir(app), md5 + ".zip").exists());
    }
}
