/*
 * Robolectric shadow that keeps MMKV's data in plain maps. mmkvWithID builds an MMKV object and
 * binds its shadow to the map for that id, so every instance with the same id shares one store.
 * Strings are kept as they are, Parcelables as marshalled bytes, and a decode of the wrong kind
 * gives null. The instance methods need values set by mmkvWithID first; otherwise synchronized on
 * a null map throws NullPointerException.
 */
package com.velreren.qyapm;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MMKV's native store can't load on this machine: this shadow keeps each MMKV id's values in
 * memory (Parcelables marshalled as MMKV does), for the tests.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * One insertion-ordered map per MMKV id, held statically so a later mmkvWithID for the same id
     * sees earlier writes.
     */
    private static final Map<String, Map<String, Object>> STORES = new LinkedHashMap<>();
    private Map<String, Object> values;

    /**
     * Loads nothing and gives the root directory back as the result.
     */
    @Implementation
    protected static String initialize(String rootDir, MMKV.LibLoader loader) {
        return rootDir;
    }

    /**
     * The handler is dropped, so nothing is ever called back.
     */
    @Implementation
    protected static void registerHandler(MMKVHandler handler) {
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode, String cryptKey, String rootPath) {
        // Calls MMKV's long-taking constructor with 1 directly, so the real factory path is not
        // run.
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowMMKV shadow = Shadow.extract(mmkv);
        // Lookup and insert under one lock, so two threads asking for a new id get the same map.
        synchronized (STORES) {
            Map<String, Object> store = STORES.get(id);
            if (store == null) {
                store = new LinkedHashMap<>();
                STORES.put(id, store);
            }
            shadow.values = store;
        }
        return mmkv;
    }

    @Implementation
    protected boolean encode(String key, String value) {
        // Locks the per-id map itself, which every instance sharing the id also locks.
        synchronized (values) {
            values.put(key, value);
        }
        return true;
    }

    @Implementation
    protected String decodeString(String key) {
        synchronized (values) {
            Object v = values.get(key);
            return v instanceof String ? (String) v : null;
        }
    }

    @Implementation
    protected boolean encode(String key, Parcelable value) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        // Marshall before recycle, because recycling hands the parcel back to the pool.
        byte[] bytes = p.marshall();
        p.recycle();
        synchronized (values) {
            values.put(key, bytes);
        }
        return true;
    }

    @Implementation
    protected <T extends Parcelable> T decodeParcelable(String key, Class<T> type) {
        byte[] bytes;
        synchronized (values) {
            Object v = values.get(key);
            // A missing key or a String value reads as null instead of failing the cast.
            if (!(v instanceof byte[])) {
                return null;
            }
            bytes = (byte[]) v;
        }
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // Rewind to the start before the CREATOR reads the unmarshalled data.
        p.setDataPosition(0);
        // The type must declare a static CREATOR field.
        Parcelable.Creator<T> creator = ReflectionHelpers.getStaticField(type, "CREATOR");
        T t = creator.createFromParcel(p);
        p.recycle();
        return t;
    }

    @Implementation
    protected String[] allKeys() {
        synchronized (values) {
            // Snapshot in insertion order; later writes don't change the returned array.
            return values.keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected long count() {
        synchronized (values) {
            return values.size();
        }
    }

    @Implementation
    protected void removeValueForKey(String key) {
        synchronized (values) {
            values.remove(key);
        }
    }

    @Implementation
    protected void clearAll() {
        synchronized (values) {
            values.clear();
        }
    }
}
