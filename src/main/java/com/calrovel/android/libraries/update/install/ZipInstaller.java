/*
 * Installs updates shipped as zips: each call queues work that extracts an APK beside the zip and
 * installs it.
 */
package com.calrovel.android.libraries.update.install;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZipInstaller implements InstallHandler {
    /**
     * Static and created on first use, so all instances share one thread and installs run in
     * submission order.
     */
    private static ExecutorService executor;

    @Override
    public void install(File zip, Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.submit(()->{
            String appInstallerApk = com.calrovel.android.libraries.update.ApkExtractor.INSTANCE.extractApk(zip, zip.getParentFile());
            // A null or empty name means nothing was extracted, so the install is skipped.
            if (!TextUtils.isEmpty(appInstallerApk)) {
                com.calrovel.android.libraries.update.ApkInstaller.installApk(new File(zip.getParentFile(), appInstallerApk), context);
            }
        });
    }

    @Override
    public String getExtension() {
        return ".zip";
    }
}
