/*
 * Forwards a storage directory lookup for a context and type unchanged to
 * StorageHelper.getStorageDir.
 */
package com.iqiyi.psdk.base.protect.thread;

import android.content.Context;

import java.io.File;

import org.velreren.basecore.storage.StorageHelper;

public class StorageDirs {

    public static File getStorageDir(Context context, String type) {
        return StorageHelper.getStorageDir(context, type);
    }
}
