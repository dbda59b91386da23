package com.velreren.baselib.privacy.model;

/**
 * What the privacy guard weighs before a device value is read again from the system.
 */
public interface PrivacyCondition {
    String getPermission();

    /** True: the value is re-read only by the cache rule, even when the permission is held. */
    boolean isReadWithPermission();

    int getIntervalLevel();

    long getTimeStamp();

    /** Whether there is no usable cached value for the key (or for the record, key null). */
    boolean shouldRefresh(String key);
}
