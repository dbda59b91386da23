/*
 * Backs the Storage interface with SpUtils. getString and putString use SpUtils' default store.
 * putStringToPrefs writes into the named file instead. getString passes its third argument
 * straight through to SpUtils.getString.
 */
package com.velreren.security.fingerprint.adapter;

import android.content.Context;

import com.velreren.security.fingerprint.wrapper.storage.Storage;

import org.velreren.basecore.utils.SpUtils;

public class StorageAdapter implements Storage{

    @Override
    public String  getString(Context context, String key, String value){
        return SpUtils.getString(context, key,value);
    }

    @Override
    public void putStringToPrefs(Context context, String filename, String key, String value){
        SpUtils.putStringInFile(context,filename,key,value);
    }

    @Override
    public void putString(Context context, String key, String value){
        SpUtils.putString(context, key,value);
    }

}
