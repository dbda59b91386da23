package com.velreren.baselib.privacy.model;

import android.content.ClipData;

/**
 * The guarded record of the clipboard's primary clip.
 */
public class ClipRecord extends BaseRecord<ClipData> {
    public ClipRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            ClipData defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
