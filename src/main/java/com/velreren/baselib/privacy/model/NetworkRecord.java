/*
 * The value is an Integer, never a string, so shouldRefresh asks for a new read only while nothing
 * is cached.
 */
package com.velreren.baselib.privacy.model;

/**
 * The guarded record of the network type.
 */
public class NetworkRecord extends BaseRecord<Integer> {
    public NetworkRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            Integer defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
