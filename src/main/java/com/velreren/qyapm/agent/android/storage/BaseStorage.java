/*
 * Base for the MMKV-backed stores, giving them shared clear, key listing, removal and counting
 * over the store field that subclasses assign.
 */
package com.velreren.qyapm.agent.android.storage;

import com.tencent.mmkv.MMKV;

public abstract class BaseStorage {

    /**
     * Subclasses leave this null when the native library did not load, and every method here then
     * does nothing.
     */
    public MMKV store;

    public void clear() {
        if (store != null) {
            try {
                store.clearAll();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public  String[] keys() {
        // Stays null, not an empty array, when there is no store or the native call fails, so
        // callers must check it.
        String[] keys = null;
        if (store != null) {
            try {
                keys = store.allKeys();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    public void remove(String key) {
        if (store != null) {
            try {
                store.removeValueForKey(key);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public long count() {
        if (store != null) {
            try {
                return store.count();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
