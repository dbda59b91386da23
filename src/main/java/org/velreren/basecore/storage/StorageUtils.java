/*
 * Static helpers for the app's directories: a subdirectory of the private files, a check for
 * scoped storage, and a shared public directory that must be mounted and either present or
 * creatable.
 */
package org.velreren.basecore.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The app's directories.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** A directory under the app's private files, created if needed. */
    public static File getInternalDir(Context context, String name) {
        // The name may hold subpaths; mkdirs creates every missing parent.
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Android 10 and later keep apps out of the shared folders. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @SuppressWarnings("deprecation")
    public static File getPublicDirectory(Context context, String type) throws StorageException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageException("external storage not mounted");
        }
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // Callers get either an existing folder or a StorageException; a null path, or a folder
        // that is missing and cannot be made, is an error.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new StorageException("no public directory " + type);
        }
        return dir;
    }
}
