/*
 * Backs the fingerprint library's Storage interface with SpUtils calls keyed by a preference file
 * name.
 */
package com.iqiyi.muses.statistics.fingerprint;

import android.content.Context;

import com.velreren.security.fingerprint.wrapper.storage.Storage;
import org.velreren.basecore.utils.SpUtils;

public class SpStorage implements Storage {

    @Override
    public String getString(Context mContext, String prefsName, String keyName) {
        return SpUtils.getString(mContext, prefsName, keyName);
    }

    /**
     * The interface passes key, value, prefsName, but SpUtils takes the file name first, so the
     * arguments are reordered here.
     */
    @Override
    public void putStringToPrefs(Context mContext, String key, String value, String prefsName) {
        SpUtils.putString(mContext, prefsName, key, value);
    }

    @Override
    public void putString(Context mContext, String prefsName, String keyName) {
        SpUtils.putString(mContext, prefsName, keyName);
    }
}
