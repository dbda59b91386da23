/*
 * Handles .apk files by passing them straight to the update package's installer.
 */
package com.calrovel.android.libraries.update.install;

import android.content.Context;

import java.io.File;

public class ApkInstaller implements InstallHandler {

    @Override
    public void install(File apks, Context context) {
        // Fully qualified because that installer shares this class's simple name.
        com.calrovel.android.libraries.update.ApkInstaller.installApk(apks, context);
    }

    @Override
    public String getExtension() {
        return ".apk";
    }
}
