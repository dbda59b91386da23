/*
 * Pairs a file extension with the way to install a file of that kind.
 */
package com.calrovel.android.libraries.update.install;

import android.content.Context;

import java.io.File;

public interface InstallHandler {
    String getExtension();
    void install(File apo, Context context);
}
