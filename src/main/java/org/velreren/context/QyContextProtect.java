/*
 * Static pass-throughs to Protect; computeSignature uses the application context when the caller
 * passes null.
 */
package org.velreren.context;

import android.content.Context;

import com.velreren.Protect;

public class QyContextProtect {

    public static String computeSignature(Context context, long sdkId, String val, long version) {
        return Protect.getQdsf((context != null) ? context : QyContext.getAppContext(), sdkId, val, version);
    }

    public static String computeCodeSignature(Object context, String code) {
        return Protect.getQdsc(context, code);
    }
}
