package com.calrovel.android.libraries.update.install;

import android.content.Context;

import java.io.File;

/**
 * Installs a downloaded update with the handler for its file extension (.apk or .zip).
 */
public final class ApkInstaller2 {
    private static final InstallHandler[] HANDLERS = {new ApkInstaller(), new ZipInstaller()};

    private ApkInstaller2() {
    }

    public static void installApk(String path, Context context) {
        File file = new File(path);
        for (InstallHandler handler : HANDLERS) {
            if (file.getName().toLowerCase().endsWith(handler.getExtension())) {
                handler.install(file, context);
                return;
            }
        }
    }
}
