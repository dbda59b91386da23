package com.calrovel.android.vrapp.util;

import android.os.Environment;

public final class PathUtils {
    private PathUtils() {
    }

    /** The external-storage folder a received file of this type goes to. */
    public static String getDirectoryName(String fileType) {
        if ("video".equals(fileType)) {
            return Environment.DIRECTORY_MOVIES;
        }
        if ("image".equals(fileType)) {
            return Environment.DIRECTORY_PICTURES;
        }
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
