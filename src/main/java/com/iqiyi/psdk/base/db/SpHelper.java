/*
 * Static helpers for shared-preference storage that take the context from PassportFacade so
 * callers pass only keys and values. Two backends are used: getString, remove and putStringCached
 * go through the SpStore instance for that context, and every other method goes through SpUtils,
 * most of them with a named store (spName). A key should be read through the same backend it was
 * written with; UserSpStore does this by writing key_user_info with putStringCached and reading it
 * back with getString.
 */
package com.iqiyi.psdk.base.db;

import com.iqiyi.psdk.base.PassportFacade;
import org.velreren.basecore.file.store.SpStore;
import org.velreren.basecore.utils.SpUtils;

public class SpHelper {

    /**
     * Reads from the SpStore instance rather than SpUtils, so it pairs with putStringCached and
     * remove, not with putString or the spName variants.
     */
    public static String getString(String key, String def) {
        return SpStore.getInstance(PassportFacade.getContext()).getString(key, def);
    }

    /**
     * spName selects the named store; defaultValue is passed to SpUtils, which decides when it is
     * returned.
     */
    public static int getInt(String key, int defaultValue, String spName) {
        return SpUtils.getInt(PassportFacade.getContext(), key, defaultValue, spName);
    }

    public static long getLong(String key, long defaultValue, String spName) {
        return SpUtils.getLong(PassportFacade.getContext(), key, defaultValue, spName);
    }

    public static String getStringFrom(String key, String defaultStr, String spName) {
        return SpUtils.getStringFrom(PassportFacade.getContext(), key, defaultStr, spName);
    }

    /**
     * 从对应的sp中读数据
     * @param spName  sp名称
     */
    public static  boolean getBoolean(String key, boolean defaultBoolean, String spName) {
        return SpUtils.getBoolean(PassportFacade.getContext(), key, defaultBoolean, spName);
    }

    /**
     * Removes the key through SpStore only; it is not passed to any of the SpUtils-backed put
     * methods' path.
     */
    public static void remove(final String key) {
        SpStore.getInstance(PassportFacade.getContext()).remove(key);
    }


    /**
     * 向sp中写数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putString(final String key, final String value) {
        // Writes through SpUtils with no store name, unlike putStringCached; getString reads
        // through SpStore, not this path.
        SpUtils.putString(PassportFacade.getContext(), key, value);
    }

    /**
     * 通过SpStore向sp中写数据
     */
    public static void putStringCached(final String key, final String value) {
        // Write-side counterpart of getString and remove, all three using the same SpStore
        // instance.
        SpStore.getInstance(PassportFacade.getContext()).putString(key,value) ;
    }


    /**
     * 向sp中写数据
     * @param spName  sp名称
     */
    public static void putInt(String key, int value, String spName) {
        SpUtils.putInt(PassportFacade.getContext(), key, value, spName);
    }

    /**
     * 向sp中写数据
     * @param spName  sp名称
     */
    public static void putLong(String key, long value, String spName) {
        SpUtils.putLong(PassportFacade.getContext(), key, value, spName);
    }

    /**
     * 向sp中写数据
     * @param spName  sp名称
     */
    public static void putStringFrom(String useKey, String userValue, String spName) {
        SpUtils.putStringFrom(PassportFacade.getContext(), useKey, userValue, spName);
    }
    /**
     * 向sp中写数据
     * @param spName  sp名称
     */
    public static void putBoolean(String key, boolean value, String spName) {
        SpUtils.putBoolean(PassportFacade.getContext(), key, value, spName);
    }

}
