package com.velreren.baselib.privacy.model;

/**
 * The guarded record of a device or SIM value (IMEI, MEID, IMSI, Android id, MAC…).
 */
public class PhoneInfoRecord extends BaseRecord<String> {
    public PhoneInfoRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
            String defaultValue) {
        super(methodName, permission, readWithPermission, intervalLevel, defaultValue);
    }
}
