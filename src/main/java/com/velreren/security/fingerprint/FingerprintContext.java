package com.velreren.security.fingerprint;

import android.content.Context;

public class FingerprintContext {
    /**
     * Process-wide. Module entry points overwrite it, and getDfpOrRequest sets it only when null.
     */
    public static Context appContext = null;
}
