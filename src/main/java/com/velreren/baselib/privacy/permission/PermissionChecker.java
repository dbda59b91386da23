/*
 * Static helpers for the guarded reads. They test a permission against this process's own pid and
 * uid, blank the network type when phone-state permission is missing, and close a stream while
 * ignoring IOException.
 */
package com.velreren.baselib.privacy.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * Permission checks for the guarded device reads.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Null or empty permission names count as not granted instead of throwing.
        if (context == null || permission == null || permission.isEmpty()) {
            return false;
        }
        try {
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The telephony network type as read; without READ_PHONE_STATE the system answers
     * NETWORK_TYPE_UNKNOWN, which is kept.
     */
    public static int resolveNetworkType(Context context, int networkType) {
        // Without the permission, the caller's value is dropped whatever it was. With the
        // permission, the value passes through unchanged.
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return networkType;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
