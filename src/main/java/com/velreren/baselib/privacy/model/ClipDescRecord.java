package com.velreren.baselib.privacy.model;

import android.content.ClipDescription;

/**
 * The guarded record of the clipboard's primary clip description.
 */
public class ClipDescRecord extends BaseRecord<ClipDescription> {
    public ClipDescRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            ClipDescription defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
