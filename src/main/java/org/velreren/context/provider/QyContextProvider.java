/*
 * Serves values to other processes only through ContentProvider.call. The static query calls the
 * method "query" on the URI for the key, passing the key as the argument, and call answers with a
 * Bundle holding the value under "value". Only "areamode" has a value, read from
 * AreaManager.getArea; any other key gets a Bundle with a null value. The cursor, insert, update
 * and delete entry points return null or 0.
 */
package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.context.area.AreaManager;

/**
 * Hands the main process's context data (e.g. the region, key "areamode") to the app's other
 * processes, and tells them when it changes (notifyChange on buildUri(key)).
 */
public class QyContextProvider extends ContentProvider {
    private static final String METHOD_QUERY = "query";
    private static final String KEY_VALUE = "value";

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".QyContextProvider";
    }

    public static Uri buildUri(Context context, String key) {
        return Uri.parse("content://" + getAuthority(context) + "/" + key);
    }

    /**
     * The main process's value for the key, or null when the provider cannot be reached.
     */
    public static Object query(Context context, String key) {
        try {
            // The URI picks the provider, and the key travels again as the call's argument, which
            // is what call reads.
            Bundle result = context.getContentResolver().call(buildUri(context, key), METHOD_QUERY, key, null);
            return result == null ? null : result.getParcelable(KEY_VALUE);
        } catch (RuntimeException e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    public static Object queryData(Context context, String key) {
        return query(context, key);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method, or a null key, gets a null Bundle, which query also turns into null.
        if (!METHOD_QUERY.equals(method) || arg == null) {
            return null;
        }
        Parcelable value = null;
        if ("areamode".equals(arg)) {
            value = AreaManager.getArea();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VALUE, value);
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
