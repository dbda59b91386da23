/*
 * Keeps the user info as one JSON string under key_user_info, using the SpStore-backed SpHelper
 * methods for both writing and reading. saveUserInfo turns a string map into JSON text and stores
 * it. getCacheUserInfo parses it back and returns null when reading is switched off, the value is
 * missing or empty, or the text is not valid JSON.
 */
package com.iqiyi.psdk.base.db;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读写SP中缓存的用户数据
 *
 */
public class UserSpStore {

    /**
     * Sp中读取用户登录信息
     */
    public static JSONObject getCacheUserInfo() {
        // Returns the same null as missing data, without touching the store.
        if (!shouldReadFromSp()) {
            LogUtils2.log("PBUserSpStore--->", "isReadUserInfoFromSp return false, so not read userinfo from sp");
            return null;
        }

        // With an empty default, a missing key falls through to the null return at the end.
        String text = SpHelper.getString("key_user_info", "");

        LogUtils2.log("PBUserSpStore--->", "getCacheUserInfo is : " + text);
        if (!StringUtils.isEmpty(text)) {
            JSONObject userJson = null;
            try {
                userJson = new JSONObject(text);
                return userJson;
            } catch (JSONException e) {
                // Malformed text is logged and falls through to null, so callers cannot tell a
                // corrupt value from a missing one.
                LogUtils2.log("PBUserSpStore--->", "getCacheUserInfo failed");
                ExceptionUtils.logException(e);
            }
        }
        return null;
    }

    /**
     * 受限场景下由开关决定是否读取Sp中的用户信息
     */
    private static boolean shouldReadFromSp() {
        // The preference switch matters only in a restricted context; everywhere else reading is
        // always allowed.
        if (StringUtils.isRestrictedContext(PassportFacade.getContext())) {
            return PassportPrefs.isUserinfoFromSp();
        }
        return true;
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(final HashMap<String, String> userInfoJson) {
        // A null map returns without writing, so the previously cached value stays; an empty map
        // passes this check and stores "{}".
        if (userInfoJson == null) {
            LogUtils2.log("PBUserSpStore--->","userInfoJson is null or size is 0, so return");
            return;
        }

        // JSONObject.toString gives compact JSON text, for example {"a":"1"} for a map holding a
        // mapped to 1.
        String userInfo = String.valueOf(new JSONObject(userInfoJson));

        LogUtils2.log("PBUserSpStore--->", "saveUserInfo is : " + userInfo);

        // Uses the SpStore path so getCacheUserInfo's SpHelper.getString reads this same value.
        SpHelper.putStringCached("key_user_info", userInfo);
    }
}
