/*
 * Reads and writes one string, key oaid_info, in the oaid_prefs preference file through SpUtils.
 * The getter passes an empty string as the default.
 */
package lib.base.common.store.prefs;

import android.content.Context;

import org.velreren.basecore.utils.SpUtils;

/**
 * The last OAID record (JSON text).
 */
public final class OaidPreferences {
    private static final String FILE = "oaid_prefs";

    private OaidPreferences() {
    }

    public static String getOaidInfo(Context context) {
        return SpUtils.getStringFrom(context, "oaid_info", "", FILE);
    }

    public static void setOaidInfo(Context context, String info) {
        SpUtils.putStringFrom(context, "oaid_info", info, FILE);
    }
}
