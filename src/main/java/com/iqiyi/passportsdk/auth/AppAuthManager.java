/*
 * Keeps an in-memory list of apps that may sign in with the account. The list is rebuilt from a
 * JSON array on each parseAppList call, and the raw array is recorded in the user's shared
 * preferences under "psdk_iqiyi_auth_app". The static list is cleared before every parse, so it
 * holds only the last response's apps.
 */
package com.iqiyi.passportsdk.auth;

import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.util.PassportPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAuthManager {

    /**
     * An app the user has let sign in with this account: its agent type, name and icon.
     */
    public static class PsdkAppAuthInfo {
        public String agentType;
        public String appName;
        public String appIcon;
    }

    private static final List<PsdkAppAuthInfo> appList = new ArrayList<>();

    private static void logEmpty() {
        logAuthInfo("");
    }

    private static void clearAppList() {
        appList.clear();
    }

    private static void logAuthInfo(String info) {
        SpHelper.putStringFrom("psdk_iqiyi_auth_app", info, PassportPrefs.getUserSpName());
    }

    /**
     * On null or empty input, the list is cleared and an empty string is stored, whatever forceLog
     * is. Otherwise, the array's JSON text is stored only when forceLog is true. Example: a
     * two-entry array with forceLog false gives two list entries and leaves the stored value as it
     * was.
     */
    public static void parseAppList(JSONArray appList, boolean forceLog) {
        if (appList == null || appList.length() == 0) {
            clearAppList();
            logEmpty();
            return;
        }
        clearAppList();
        for (int i = 0; i < appList.length(); i++) {
            JSONObject app = JsonUtils.optObjectAt(appList, i);
            PsdkAppAuthInfo info = new PsdkAppAuthInfo();
            info.agentType = JsonUtils.optString(app, "agenttype");
            info.appName = JsonUtils.optString(app, "appName");
            info.appIcon = JsonUtils.optString(app, "appIcon");
            // The class-qualified name is needed because the parameter named appList hides the
            // static field.
            AppAuthManager.appList.add(info);
        }
        if (forceLog) {
            logAuthInfo(String.valueOf(appList));
        }
    }

}
