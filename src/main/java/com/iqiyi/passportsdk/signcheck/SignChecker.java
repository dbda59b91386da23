/*
 * Keeps three registries of apps allowed to call in, each keyed by package name and mirrored to
 * encrypted strings stored through SpHelper and CipherHelper. The ordered authorized list, with
 * full app metadata, backs isAuthorized. isAuthorized compares a stored signature digest with the
 * lowercase MD5 hex of the calling package's first signing certificate. That list is loaded lazily
 * from disk and seeded from an embedded JSON array when disk yields nothing. A separate caller map
 * and its game subset are filled by addCaller, loadAuthorizedCallers and mergeGameCallers, which
 * append the stored game entries to the general caller array before replacing the map.
 */
package com.iqiyi.passportsdk.signcheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.velreren.baselib.utils.CollectionUtils;
import com.iqiyi.psdk.base.crypto.CipherHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to get the sign of third party
 * sign function is used to check if the third party is legal
 */
public class SignChecker {

    private static final String LOG_TAG = "SignChecker: ";

    /**
     * Caller map keyed by package name, holding only apkSign and appIcon. After a load or merge it
     * also contains the game entries. isAuthorized does not consult it.
     */
    static final androidx.collection.ArrayMap<String, CallerInfo> authorizedCallers = new androidx.collection.ArrayMap<>();

    /**
     * Game-only subset of the callers, persisted under its own key and replaced whenever that key
     * is read back.
     */
    private static final androidx.collection.ArrayMap<String, CallerInfo> authorizedGameCallers = new androidx.collection.ArrayMap<>();

    /**
     * Insertion-ordered list with full metadata per package. isAuthorized checks against this
     * list, and getAuthorizedList returns it.
     */
    private static final LinkedHashMap<String, CallerInfo> authorizedList = new LinkedHashMap<>();

    /**
     * when true, the signature check is skipped and every caller is authorized
     */
    private static boolean allowAll = false;

    /**
     * @param pkg pkg name of caller
     * @param sign sign of caller
     * @param isGame is caller of game
     */
    public static void addCaller(String pkg, String sign, boolean isGame) {
        // When isGame is true, the same CallerInfo instance goes into both maps, so an edit
        // through one map shows in the other. Only apkSign is set here.
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.apkSign = sign;
        authorizedCallers.put(pkg, callerInfo);
        // The whole caller map is serialized and written again on every add, not just the new
        // entry. Because put replaces an existing package's value, re-adding a package updates its
        // sign.
        JSONArray array = buildCallersJson();
        saveAuthorizedCallers(array);
        // Game callers are stored a second time under their own key, which loadAuthorizedCallers
        // and mergeGameCallers later append back to the general array.
        if (isGame) {
            authorizedGameCallers.put(pkg, callerInfo);
            array = buildGameCallersJson();
            saveGameCallers(array);
        }
    }

    /**
     * Returns null instead of an empty array when the map is empty, and the save methods skip
     * null, so an emptied map never overwrites the stored copy. Only pkgName and apkSign are
     * written. After a reload, appIcon therefore reads as the empty string that optString gives
     * for a missing field.
     */
    private static JSONArray buildCallersJson() {
        JSONArray jsonArray;
        if (authorizedCallers.size() > 0) {
            jsonArray = new JSONArray();
            for (Map.Entry<String, CallerInfo> entry : authorizedCallers.entrySet()) {
                if (entry != null) {
                    JSONObject obj = new JSONObject();
                    CallerInfo caller = entry.getValue();
                    try {
                        obj.put("pkgName", entry.getKey());
                        obj.put("apkSign", caller.apkSign);
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        LogUtils2.logFormatted(LOG_TAG, "callers2JsonArray:%s", e.getMessage());
                    }
                }
            }
        } else {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Same null-on-empty rule and the same two fields per entry as buildCallersJson, applied to
     * the game map.
     */
    private static JSONArray buildGameCallersJson() {
        JSONArray jsonArray;
        if (authorizedGameCallers.size() > 0) {
            jsonArray = new JSONArray();
            for (Map.Entry<String, CallerInfo> entry : authorizedGameCallers.entrySet()) {
                if (entry != null) {
                    JSONObject obj = new JSONObject();
                    CallerInfo caller = entry.getValue();
                    try {
                        obj.put("pkgName", entry.getKey());
                        obj.put("apkSign", caller.apkSign);
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        LogUtils2.logFormatted(LOG_TAG, "callers2JsonArrayForGame callers2JsonArray:%s", e.getMessage());
                    }
                }
            }
        } else {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * check if the caller is authorized
     * @param context Context
     * @param pkg package name of the caller
     * @return result
     */
    public static boolean isAuthorized(Context context, String pkg) {
        // The global switch is checked before any lookup, so when it is on, neither the package
        // nor its signature is examined.
        if (isAllowAll()) {
            return true;
        }

        // Lookup goes to the full authorized list, so packages added only through addCaller are
        // not recognized here. On first use, getAuthorizedList may read disk and seed the list.
        CallerInfo caller = getAuthorizedList().get(pkg);
        if (caller == null || StringUtils.isEmpty(caller.apkSign)) {
            return false;
        }
        // getPackageSignMd5 gives null for an uninstalled package or one without signatures, and
        // equals(null) is false, so such callers are rejected. The comparison is case-sensitive,
        // so stored signs must be lowercase 32-character hex as md5Hex produces.
        String sign = getPackageSignMd5(context, pkg);
        return caller.apkSign.equals(sign);
    }

    /**
     * loads the authorized list from the disk cache, falling back to the built-in list
     */
    public static LinkedHashMap<String, CallerInfo> getAuthorizedList() {
        // Passing null saves nothing and only reloads the encrypted list from disk into memory.
        if(CollectionUtils.isEmpty(authorizedList)) {
            updateAuthorizedList(null);
            if(CollectionUtils.isEmpty(authorizedList)) {
                try {
                    JSONArray array = new JSONArray("[{\"pkgName\":\"com.qiyi.video\",\"appIcon\":\"http://pic1.cdn.example/lequ/20210323/7747e440fbfd4d48968e5ec1c60cb48b.png\",\"agenttype\":21,\"apkSign\":\"846b46b26f2d9572124e4cfd778e8774\",\"appName\":\"示例视频\",\"miniVersion\":\"12.3.5\"},{\"pkgName\":\"com.iqiyi.passportsdkdemo\",\"appIcon\":\"http://pic0.cdn.example/common/20170510/icon_pps_184.png\",\"agenttype\":322,\"apkSign\":\"ef2899855685e0acf8376b0e45cf1958\",\"appName\":\"示例视频demo\",\"miniVersion\":\"11.9.0\"},{\"pkgName\":\"com.qiyi.video.lite\",\"appIcon\":\"http://pic3.cdn.example/lequ/20210319/3e6605dfc08a49968b89c240095bd87b.png\",\"agenttype\":541,\"apkSign\":\"846b46b26f2d9572124e4cfd778e8774\",\"appName\":\"示例视频极速版\",\"miniVersion\":\"1.4.5\"},{\"pkgName\":\"tv.pps.mobile\",\"appIcon\":\"http://pic3.cdn.example/lequ/20210319/42aa4fad26184fe78525ca0742b83c25.png\",\"agenttype\":33,\"apkSign\":\"79a4816c58b11ba96e85524a7d5cf697\",\"appName\":\"示例视频随刻\",\"miniVersion\":\"10.0\"},{\"pkgName\":\"com.qiyi.video.child\",\"appIcon\":\"http://pic0.cdn.example/lequ/20210319/eb25d747bb4d4d65abb1967ba203d85b.jpg\",\"agenttype\":163,\"apkSign\":\"846b46b26f2d9572124e4cfd778e8774\",\"appName\":\"示例视频奇巴布\",\"miniVersion\":\"11.5.0\"},{\"pkgName\":\"com.iqiyi.acg\",\"appIcon\":\"http://pic1.cdn.example/lequ/20210319/9d31046a2775413cb3a4bbb1149450b2.png\",\"agenttype\":204,\"apkSign\":\"a3943198db8677b0b3ae4d3ba8b30540\",\"appName\":\"叭嗒\",\"miniVersion\":\"4.0.5\"},{\"pkgName\":\"com.iqiyi.comic\",\"appIcon\":\"http://pic1.cdn.example/lequ/20210319/f074f5eda02245ccab3aea70e12d40d6.png\",\"agenttype\":354,\"apkSign\":\"a3943198db8677b0b3ae4d3ba8b30540\",\"appName\":\"示例视频漫画\",\"miniVersion\":\"2.0.1\"},{\"pkgName\":\"com.qiyi.video.reader\",\"appIcon\":\"http://pic0.cdn.example/lequ/20210319/8764a88ce9dd4ea99d27ef32e1bd8e34.png\",\"agenttype\":257,\"apkSign\":\"62d882bc3ac45d147b9e57755654d80a\",\"appName\":\"示例视频小说\",\"miniVersion\":\"4.4.5\"},{\"pkgName\":\"com.iqiyi.paopao\",\"appIcon\":\"http://pic3.cdn.example/lequ/20210319/90671117fb384ea1a751f738d2fa7f95.png\",\"agenttype\":267,\"apkSign\":\"846b46b26f2d9572124e4cfd778e8774\",\"appName\":\"示例视频泡泡\",\"miniVersion\":\"1.14.1\"},{\"pkgName\":\"com.iqiyi.mall.fanfan\",\"appIcon\":\"http://pic2.cdn.example/lequ/20210319/f0b8605c77314515ae0c7bb12fdcf583.png\",\"agenttype\":346,\"apkSign\":\"a79ad0d0b0c9b34f637c60812aa8c732\",\"appName\":\"饭饭星球\",\"miniVersion\":\"2.2.0\"},{\"pkgName\":\"com.qiyi.game.live\",\"appIcon\":\"http://pic1.cdn.example/lequ/20210319/fc66f1fc75604994b30fbe914484d29c.png\",\"agenttype\":240,\"apkSign\":\"0b16ae549f7b4530824d4f0be34801d1\",\"appName\":\"示例视频播播机\",\"miniVersion\":\"5.5.0\"},{\"pkgName\":\"com.iqiyi.qixiu\",\"appIcon\":\"http://pic0.cdn.example/lequ/20210319/61b9a5026e594cdfaceceb5ffc0b6e99.png\",\"agenttype\":122,\"apkSign\":\"3f8c69484903f2ccba384761e720d989\",\"appName\":\"奇秀\",\"miniVersion\":\"6.4\"},{\"pkgName\":\"com.iqiyi.ivrcinema.cb\",\"appIcon\":\"http://pic3.cdn.example/lequ/20210319/efbe4ca0fec9434bac8e522f45577f28.png\",\"agenttype\":476,\"apkSign\":\"b64c71265f2a0bcecd97054406121916\",\"appName\":\"示例视频VR\",\"miniVersion\":\"6.12.2\"},{\"pkgName\":\"tv.tvguo.androidphone\",\"appIcon\":\"http://pic3.cdn.example/lequ/20210319/91c6686ca74f4160960988a31a22beef.png\",\"agenttype\":187,\"apkSign\":\"22217eca0a0210a272e0ae8057eaacff\",\"appName\":\"电视果\",\"miniVersion\":\"6.13.0\"},{\"pkgName\":\"com.iqiyi.jiandan\",\"appIcon\":\"http://pic1.cdn.example/lequ/20210319/4fbd5b95e8594c48915fd9689c13eb5d.png\",\"agenttype\":454,\"apkSign\":\"499ffebb6b759d7c8b1498f566238bde\",\"appName\":\"随刻创作\",\"miniVersion\":\"2.5.0\"},{\"pkgName\":\"com.qiyi.bianzhi.disney\",\"appIcon\":\"https://pic2.cdn.example/lequ/20210525/99390178b67740f3acc170a340ebd537.png\",\"agenttype\":566,\"apkSign\":\"d347dd04c4e99015a7cf2fa15cb41165\",\"appName\":\"示例视频教育\",\"miniVersion\":\"1.0.0\"}]");
                    // The embedded array is written to disk and then read back into memory, so the
                    // seed is persisted on first use and later calls take the disk path.
                    updateAuthorizedList(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The live map is returned rather than a copy, so any change a caller makes alters what
        // isAuthorized reads.
        return authorizedList;
    }

    public static CallerInfo getCaller(String pkg) {
        // Reads only the caller map, which holds apkSign and appIcon but no name or version.
        // Returns null for an unknown package.
        return authorizedCallers.get(pkg);
    }

    public static String getPackageSignMd5(Context context, String pkg) {
        String sign = null;
        try {
            // Only the first signer is hashed; any later certificates in the array are ignored.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] sigs = info.signatures;
            if (sigs != null && sigs.length > 0) {
                sign = md5Hex(sigs[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is logged and yields null rather than an exception.
            ExceptionUtils.logTaggedException(LOG_TAG, e);
        }
        return sign;
    }

    public static boolean isAllowAll() {
        return allowAll;
    }

    static void loadAuthorizedCallers() {
        // When the general entry is absent or empty, nothing is loaded, the game list included,
        // and the in-memory maps keep their current contents.
        String cache = SpHelper.getString("INTERFLOW_KEY_AUTHORIZED_CALLERS", null);
        if (!StringUtils.isEmpty(cache)) {
            try {
                String json = CipherHelper.decrypt(cache);
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                JSONArray array = new JSONArray(json);
                // Reading the game list also replaces authorizedGameCallers, as a side effect of
                // loadCallersByKey. Its entries are appended after the general ones, so for a
                // package present in both arrays the game entry's sign and icon win in the map.
                JSONArray arrayForGame = loadCallersByKey("INTERFLOW_KEY_AUTHORIZED_CALLERS_FOR_GAME");
                if (arrayForGame != null && arrayForGame.length() > 0) {
                    for(int j = 0; j < arrayForGame.length(); j ++) {
                        array.put(JsonUtils.getJSONObject(arrayForGame, j));
                    }
                }
                // The map is cleared before filling, so anything added earlier through addCaller
                // but absent from disk is dropped.
                setAuthorizedCallersToMemory(array);
                LogUtils2.log(LOG_TAG, "loadAuthorizedCallers success");
            } catch (JSONException e) {
                // The general array is parsed before the game list is read, so a parse failure
                // leaves both maps untouched.
                LogUtils2.logFormatted(LOG_TAG,"loadAuthorizedCallers:%s", e.getMessage());
            }
        } else {
            LogUtils2.log(LOG_TAG, "loadAuthorizedCallers failed , local disk cache is empty");
        }
    }

    /**
     * Returns null for a missing entry, an empty decryption result or unparsable JSON.
     * updateAuthorizedList passes that null on, which keeps the current list.
     */
    private static JSONArray loadAuthorizedList() {
        String cache = SpHelper.getString("INTERFLOW_KEY_AUTHORIZED_LIST", null);
        if (!StringUtils.isEmpty(cache)) {
            try {
                String json = CipherHelper.decrypt(cache);
                if (StringUtils.isEmpty(json)) {
                    return null;
                }
                JSONArray array = new JSONArray(json);
                LogUtils2.log(LOG_TAG, "app auth list load success");
                return array;
            } catch (JSONException e) {
                LogUtils2.logFormatted(LOG_TAG,"app auth list load:%s", e.getMessage());
            }
        } else {
            LogUtils2.log(LOG_TAG, "app auth list load failed , local disk cache is empty");
        }
        return null;
    }

    /**
     * Besides returning the parsed array, this replaces authorizedGameCallers with its contents,
     * whatever key is passed. On missing, empty or unparsable data it returns null and leaves the
     * game map as it was.
     */
    private static JSONArray loadCallersByKey(String key) {
        String cache = SpHelper.getString(key, null);
        if (!StringUtils.isEmpty(cache)) {
            try {
                String json = CipherHelper.decrypt(cache);
                if (StringUtils.isEmpty(json)) {
                    return null;
                }
                JSONArray array = new JSONArray(json);
                setGameCallersToMemory(array);
                LogUtils2.log(LOG_TAG, key + " load success");
                return array;
            } catch (JSONException e) {
                LogUtils2.logFormatted(LOG_TAG,key + " load:%s", e.getMessage());
            }
        } else {
            LogUtils2.log(LOG_TAG, key + " load failed , local disk cache is empty");
        }
        return null;
    }

    /**
     * Builds lowercase hex with two characters per byte, giving 32 characters for the 16-byte
     * digest. Example: byte -1 masks to 255 and gives "ff". Byte 10 gives "a", which is one
     * character long and so gets a leading "0" to become "0a".
     */
    private static String md5Hex(byte[] by) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(by);
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < hash.length; ++i) {
                // Masking with 255 turns the signed Java byte into 0 to 255 before formatting.
                // Without it, byte -128 would become "ffffff80".
                if (Integer.toHexString(hash[i] & 255).length() == 1) {
                    builder.append("0");
                    builder.append(Integer.toHexString(hash[i] & 255));
                } else {
                    builder.append(Integer.toHexString(hash[i] & 255));
                }
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            ExceptionUtils.logTaggedException(LOG_TAG, e);
            // A null here passes through getPackageSignMd5, and isAuthorized then returns false.
            return null;
        }
    }


    /**
     * Encrypts the JSON text and overwrites the general caller entry; null input writes nothing.
     */
    private static void saveAuthorizedCallers(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        String encrypt = CipherHelper.encrypt(jsonArray.toString());
        SpHelper.putString("INTERFLOW_KEY_AUTHORIZED_CALLERS", encrypt);
    }

    private static void saveGameCallers(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        String encrypt = CipherHelper.encrypt(jsonArray.toString());
        SpHelper.putString("INTERFLOW_KEY_AUTHORIZED_CALLERS_FOR_GAME", encrypt);
    }

    private static void saveAuthorizedList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        String encrypt = CipherHelper.encrypt(jsonArray.toString());
        SpHelper.putString("INTERFLOW_KEY_AUTHORIZED_LIST", encrypt);
    }

    private synchronized static void setAuthorizedListToMemory(JSONArray jsonArray) {
        // Null or empty input keeps the current list, unlike the caller maps, which an empty array
        // clears. Otherwise the list is cleared and rebuilt in array order.
        if(jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        authorizedList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                // An element that is not an object is logged and skipped without stopping the
                // loop.
                LogUtils2.logFormatted(LOG_TAG,"setAuthorizedListToMemory:%s", e.getMessage());
            }
            if (obj != null) {
                String pkg = obj.optString("pkgName");
                String icon = obj.optString("appIcon");
                String sign = obj.optString("apkSign");
                String name = obj.optString("appName");
                String version = obj.optString("miniVersion");
                // optString returns a numeric agenttype as text, so 21 becomes "21". Missing
                // fields become empty strings.
                String agentType = obj.optString("agenttype");
                CallerInfo caller = new CallerInfo();
                caller.appIcon = icon;
                caller.apkSign = sign;
                caller.pkgName = pkg;
                caller.appName = name;
                caller.miniVersion = version;
                caller.agentType = agentType;
                // A repeated pkgName overwrites the earlier value but keeps the earlier position
                // in the LinkedHashMap. An entry without pkgName is stored under the empty string.
                authorizedList.put(pkg, caller);
            }
        }
    }


    public static void mergeGameCallers(JSONArray jsonArray) {
        // The passed array is modified in place by appending the stored game entries. It then
        // replaces the caller map and is saved under the general key, so the stored general array
        // now includes the game entries. On the next loadAuthorizedCallers they are appended
        // again, and the duplicates collapse by package in the map.
        JSONArray arrayForGame = loadCallersByKey("INTERFLOW_KEY_AUTHORIZED_CALLERS_FOR_GAME");
        if (arrayForGame != null && arrayForGame.length() > 0) {
            for(int j = 0; j < arrayForGame.length(); j ++) {
                jsonArray.put(JsonUtils.getJSONObject(arrayForGame, j));
            }
        }
        setAuthorizedCallersToMemory(jsonArray);
        saveAuthorizedCallers(jsonArray);
    }

    private synchronized static void setAuthorizedCallersToMemory(JSONArray jsonArray) {
        // Null leaves the map as it is, while an empty array clears it. Only appIcon and apkSign
        // are copied; the package name exists only as the key.
        if(jsonArray == null) {
            return;
        }
        authorizedCallers.clear();
        if(jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                LogUtils2.logFormatted(LOG_TAG,"setAuthorizedCallersToMemory:%s", e.getMessage());
            }
            if (obj != null) {
                String pkg = obj.optString("pkgName");
                String icon = obj.optString("appIcon");
                String sign = obj.optString("apkSign");
                CallerInfo caller = new CallerInfo();
                caller.appIcon = icon;
                caller.apkSign = sign;
                authorizedCallers.put(pkg, caller);
            }
        }
    }

    private static void setGameCallersToMemory(JSONArray jsonArray) {
        // Same clearing rules as setAuthorizedCallersToMemory, applied to the game subset that
        // loadCallersByKey reads back.
        if(jsonArray == null) {
            return;
        }
        authorizedGameCallers.clear();
        if(jsonArray.length() == 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                LogUtils2.logFormatted(LOG_TAG,"setAuthorizedCallersToMemoryForGame:%s", e.getMessage());
            }
            if (obj != null) {
                String pkg = obj.optString("pkgName");
                String icon = obj.optString("appIcon");
                String sign = obj.optString("apkSign");
                CallerInfo caller = new CallerInfo();
                caller.appIcon = icon;
                caller.apkSign = sign;
                authorizedGameCallers.put(pkg, caller);
            }
        }
    }

    public static void updateAuthorizedList(JSONArray array) {
        // A non-empty array is persisted first. The list is then always rebuilt from disk rather
        // than from the argument, so if decryption yields nothing the previous in-memory list
        // stays.
        if(array != null && array.length() > 0) {
            saveAuthorizedList(array);
        }
        array = loadAuthorizedList();
        setAuthorizedListToMemory(array);
    }

    public static void setAllowAll(boolean allowAll) {
        // Affects only isAuthorized. The flag is not persisted, so a new process starts with it
        // false.
        SignChecker.allowAll = allowAll;
    }
}
