/*
 * Checks UpgradeModule against Robolectric's DownloadManager. downloadUpdateFile enqueues one
 * request, and a content change on that download's URI yields a progress event. The
 * ACTION_DOWNLOAD_COMPLETE broadcast leads to a success or failure event according to the
 * request's status, and success also starts an install activity. setUp installs a
 * download-provider package so the module finds it, and the last test disables that package and
 * expects no request.
 */
package com.calrovel.android.libraries.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.calrovel.android.vrapp.testing.JsSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpgradeModuleTest {
    /**
     * Package name of the system download provider, whose enabled state decides whether a download
     * is started at all.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    private Application app;
    private JsSide js;
    private UpgradeModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = DOWNLOADS;
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = DOWNLOADS;
        // Registers the download provider with the shadow package manager so the module finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        js = new JsSide(app);
        module = (UpgradeModule) js.appModules().get("UpgradeModule");
    }

    /**
     * Asserts that exactly one request was enqueued, then returns its shadow, looked up through
     * the id in the first row of an unfiltered query.
     */
    private ShadowDownloadManager.ShadowRequest onlyRequest() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            return shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
        }
    }

    @Test
    public void downloadUpdateFile_reportsProgressThenInstallsTheApk() throws Exception {
        module.downloadUpdateFile("http://localhost/updates/vr-2.1.apk", true);
        ShadowDownloadManager.ShadowRequest request = onlyRequest();
        assertEquals(Uri.parse("http://localhost/updates/vr-2.1.apk"), request.getUri());

        // The download provider reports a change: JS gets a progress event. (Robolectric's cursor
        // answers the observer's getInt for the byte counts with 0, so its value is not checked.)
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/all_downloads/" + request.getId()), null);
        js.await(UpgradeModule.RECEIVE_UPGRADE_MESSAGE_EVENT, UpgradeModule.DOWNLOAD_PROGRESS);

        // The system's download ends: the file is in Downloads and the request has succeeded.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "vr-2.1.apk");
        // mkdirs because the public Downloads folder may not exist yet in the test's storage.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The bytes P and K are the zip signature an APK starts with; the content is not
            // checked further.
            out.write(new byte[]{'P', 'K'});
        }
        // The status is set before the broadcast, so it is already there when the module reads it
        // on completion.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        js.await(UpgradeModule.RECEIVE_UPGRADE_MESSAGE_EVENT, UpgradeModule.DOWNLOAD_SUCCESS);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The install intent carries a content URI from the app's file-provider authority rather
        // than a file path.
        assertEquals("com.calrovel.android.vrapp.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void failedDownloadIsReportedAndNothingIsInstalled() throws Exception {
        module.downloadUpdateFile("http://localhost/updates/vr-2.2.apk", false);
        onlyRequest().setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        js.await(UpgradeModule.RECEIVE_UPGRADE_MESSAGE_EVENT, UpgradeModule.DOWNLOAD_FAIL);
        // A null result means no activity was started after the failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void disabledDownloadProviderStartsNoDownload() {
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        module.downloadUpdateFile("http://localhost/updates/vr-2.3.apk", true);
        // Runs any work posted to the main looper before counting, so a request queued there would
        // also be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
