/*
 * Holds both ends of one content-provider call. queryValue, in the asking process, builds a URI
 * under the package's QiyiApiProvider authority and invokes call with the path as its argument.
 * call, in the process hosting the provider, maps the path's last segment to one PrivacyApi2 read
 * and returns the result as a string under "value". The CRUD overrides are stubs that return null
 * or 0.
 */
package com.velreren.baselib.privacy.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velreren.baselib.privacy.PrivacyApi2;

import org.velreren.basecore.utils.ExceptionLogger;

/**
 * Answers the guarded device reads for processes that may not read them themselves: the
 * process asks for a path ("string/getPhDevId", ...) and the main process reads the value.
 */
public class QiyiApiProvider extends ContentProvider {
    private static final String KEY_VALUE = "value";

    public static Uri buildUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".QiyiApiProvider/" + path);
    }

    public static Object queryValue(Context context, String path) {
        try {
            // The method name "query" is not checked by call; only the path argument selects the
            // read. Any RuntimeException, such as an authority that cannot be resolved, is logged
            // and gives null.
            Bundle result = context.getContentResolver().call(buildUri(context, path), "query", path, null);
            return result == null ? null : result.get(KEY_VALUE);
        } catch (RuntimeException e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Context context = getContext();
        if (context == null || path == null) {
            return null;
        }
        // The dummy authority only lets Uri split the path. For example,
        // "string/getPhWhiteMac?interfaceName=eth0" gives the last segment getPhWhiteMac and the
        // query parameter eth0.
        Uri uri = Uri.parse("content://x/" + path);
        String name = uri.getLastPathSegment();
        String value;
        try {
            if ("getPhDevId".equals(name)) {
                value = PrivacyApi2.getDeviceId(context);
            } else if ("getPhWhiteMac".equals(name)) {
                value = PrivacyApi2.getMacByInterface(uri.getQueryParameter("interfaceName"));
            } else if ("getPhWifiMac".equals(name)) {
                value = PrivacyApi2.getWifiMacAddress(context);
            } else if ("getBSSID".equals(name)) {
                value = PrivacyApi2.getWifiBssid(context);
            } else if ("getPhIme".equals(name)) {
                value = PrivacyApi2.getImei(context);
            } else if ("getPhSubId".equals(name)) {
                value = PrivacyApi2.getSubscriberId(context);
            } else if ("getPhAndId".equals(name)) {
                value = PrivacyApi2.getAndroidId(context);
            } else if ("getPhNetType".equals(name)) {
                // The int network type is sent as text like every other answer, so the Bundle only
                // ever holds a String.
                value = String.valueOf(PrivacyApi2.getNetworkType(context));
            } else {
                // An unknown name returns no Bundle, which queryValue reports as null.
                return null;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
            // A read that throws still answers, with an empty string, so callers can tell it apart
            // from an unknown name, which gives null.
            value = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, value);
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
