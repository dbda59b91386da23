/*
 * Binds BaseRecord to a list of installed packages. getValue hands back the default list until a
 * read has been stored.
 */
package com.velreren.baselib.privacy.model;

import android.content.pm.PackageInfo;
import java.util.List;

/**
 * The guarded record of the installed packages.
 */
public class PackageRecord extends BaseRecord<List<PackageInfo>> {
    public PackageRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            List<PackageInfo> defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
