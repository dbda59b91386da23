/*
 * Thin wrapper over CryptoToolbox that always uses the fixed ST_DEFAULT scene. Null or empty input
 * returns "" without calling the library. Its crypto version is what DataUploader sends alongside
 * the encrypted payload.
 */
package com.iqiyi.biologicalprobe.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.iqiyi.security.crypto.CryptoToolbox;

import java.io.File;

@Keep
public class WhiteBoxTools {
    private static final int ST_DEFAULT = 103;
    private static final int ST_BASELINE = 600;

    public static String decryptData(String paramString) {
        return ((paramString == null) || (paramString.isEmpty())) ? "" : CryptoToolbox.decryptData(paramString, ST_DEFAULT);
    }
    public static String encryptData(String paramString) {
        return encryptData(paramString, ST_DEFAULT);
    }

    public static String encryptData(String paramString, int paramInt) {
        return ((paramString == null) || (paramString.isEmpty())) ? "" : CryptoToolbox.encryptData(paramString, ST_DEFAULT);
    }

    public static String fetchData(Context paramContext, String paramString) {
        return "";
    }

    public static String getCryptoVersion() {
        return CryptoToolbox.getCryptoVersion(ST_DEFAULT);
    }

    /**
     * Builds a per-key file path under the app's private files directory, prefixed with
     * "opt_safe_data_".
     */
    private static String getFilePath(Context paramContext, String paramString) {
        return paramContext.getFilesDir().getAbsolutePath() + File.separator + "opt_safe_data_" + paramString;
    }

    public static void storeData(Context paramContext, String paramString1, String paramString2) {

    }
}
