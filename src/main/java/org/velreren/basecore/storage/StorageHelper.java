package org.velreren.basecore.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files: its own external files directory of a type, and the shared public
 * directories, which are closed to direct writes once storage is scoped (Android 10 on).
 */
public class StorageHelper {

    /**
     * Scoped storage: the app sees only its own sandbox of the shared storage.
     */
    public static boolean isSandboxModel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isWriteRestricted() {
        return isSandboxModel();
    }

    public static File getStorageDir(Context context, String type) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type == null ? "" : type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @SuppressWarnings("deprecation")
    public static File getPublicDir(Context context, String type) throws StorageException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageException("external storage not mounted");
        }
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * The public directory of type, created when create is set and it is missing.
     */
    public static File getPublicDirForWrite(Context context, String type, boolean create) throws StorageException {
        File dir = getPublicDir(context, type);
        if (dir != null && create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
