/*
 * Fixes the record's value type to a list of installed applications. All caching, defaults and
 * refresh rules come unchanged from BaseRecord.
 */
package com.velreren.baselib.privacy.model;

import android.content.pm.ApplicationInfo;
import java.util.List;

/**
 * The guarded record of the installed applications.
 */
public class AppInfoRecord extends BaseRecord<List<ApplicationInfo>> {
    public AppInfoRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            List<ApplicationInfo> defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
