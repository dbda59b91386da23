/*
 * Holds one cached system answer, either as a single value (setValue/getValue) or as values per
 * key (putValue/getValueFor); the default is returned whenever nothing is stored. The value
 * methods and the counter are synchronized on the record. condition, permitted and timestamp are
 * plain fields with bare setters.
 */
package com.velreren.baselib.privacy.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached result of one guarded system call: its value (or a value per key, e.g. per SIM slot
 * or network interface), when it was read, and how often the system was asked.
 */
public class BaseRecord<T> implements PrivacyCondition {
    private final String methodName;
    private final String permission;
    private final boolean readWithPermission;
    private final int intervalLevel;
    private final T defaultValue;
    private T value;
    /**
     * This map is separate from value: a keyed put never fills value, and an unkeyed set never
     * fills this map.
     */
    private final Map<String, T> values = new HashMap<>();
    private int condition;
    private boolean permitted;
    private long timestamp;
    private int callNumber;

    public BaseRecord(String methodName, String permission, boolean readWithPermission, int intervalLevel,
                      T defaultValue) {
        this.methodName = methodName;
        this.permission = permission;
        this.readWithPermission = readWithPermission;
        this.intervalLevel = intervalLevel;
        this.defaultValue = defaultValue;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    @Override
    public boolean isReadWithPermission() {
        return readWithPermission;
    }

    @Override
    public int getIntervalLevel() {
        return intervalLevel;
    }

    @Override
    public long getTimeStamp() {
        return timestamp;
    }

    @Override
    public synchronized boolean shouldRefresh(String key) {
        // A null key checks the single value, and any other key checks its own entry. An empty
        // string counts as missing, so a String record holding "" is asked to refresh just as if
        // it held null.
        T current = key == null ? value : values.get(key);
        return current == null || "".equals(current);
    }

    public synchronized T getValue() {
        // A stored null cannot be told apart from nothing stored, since both give the default.
        return value != null ? value : defaultValue;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }

    public synchronized T getValueFor(String key) {
        T v = values.get(key);
        return v != null ? v : defaultValue;
    }

    public synchronized void putValue(String key, T value) {
        values.put(key, value);
    }

    /** The keyed values as key/value maps (e.g. the MAC address per network interface). */
    public synchronized List<Map<String, String>> getExtras() {
        List<Map<String, String>> extras = new ArrayList<>();
        // Each entry becomes its own one-entry map, for example {eth0=x, wlan0=y} gives [{eth0=x},
        // {wlan0=y}]. The order is HashMap iteration order, not insertion order, and a null value
        // becomes "".
        for (Map.Entry<String, T> entry : values.entrySet()) {
            Map<String, String> map = new HashMap<>();
            map.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            extras.add(map);
        }
        return extras;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getCondition() {
        return condition;
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void increment() {
        callNumber++;
    }

    public int getCallNumber() {
        return callNumber;
    }
}
