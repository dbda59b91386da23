/*
 * Builds and keeps device identifiers: an imei, an android id and a MAC address, each resolved
 * through a chain of static memory cache, DeviceIdPrefs, stored files and finally a system call,
 * plus a qyid that is the MD5 of those three values joined by underscores. Values fetched from the
 * system are saved to both prefs and file storage, and every value found is kept in memory, so
 * later calls in the process are answered from memory. When PrivacyApi reports the app as
 * unlicensed, both public id getters return a fake qyid from QyidGenerator without reading any
 * device id. saveQyId and updateQyId let callers replace the qyid.
 */
package org.velreren.context.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.PrivacyHelper;
import com.velreren.baselib.security.Md5Utils;
import com.velreren.baselib.utils.ReusableStringBuilder;
import com.velreren.baselib.utils.StringUtils;

import java.io.File;

import org.velreren.basecore.utils.DebugLog;
import kit.core.qyid.local.QyidGenerator;
import org.velreren.basecore.storage.StorageException;
import org.velreren.basecore.storage.StorageUtils;
import org.velreren.basecore.utils.DeviceIdPrefs;
import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.context.QyContext;

/**
 * Description:提供获取device3个参数的公用方法
 */
public class DeviceIdUtils {
    /**
     * Process-wide caches for the three raw ids and the qyid; an empty value means not yet loaded,
     * while "0" is a loaded placeholder for a raw id the system did not give.
     */
    private static String imei;
    private static String androidId;
    private static String macAddress;
    private static String qyId;

    /**
     * Two separate per-thread builders are kept because sanitizeHex runs while the getOriginIds
     * builder is still being filled, so the two must not share one.
     */
    private static final ThreadLocal<ReusableStringBuilder> hexBuilders = new ThreadLocal<ReusableStringBuilder>() {
        @Override
        protected ReusableStringBuilder initialValue() {
            return new ReusableStringBuilder(32, "getHexString");
        }
    };
    private static final ThreadLocal<ReusableStringBuilder> originIdBuilders = new ThreadLocal<ReusableStringBuilder>() {
        @Override
        protected ReusableStringBuilder initialValue() {
            return new ReusableStringBuilder(64, "getOriginIds");
        }
    };

    /**
     * 根据传入的原android id做校验，如果为"0"，重新获取android id做替换
     *
     * @param context 上下文
     * @param id      原android id
     * @return 新的android id
     */
    private static String resolveAndroidId(Context context, String id) {
        if (context != null && "0".equals(id)) {
            String newId = PrivacyApi.getPhoneAndId(context);
            // Only a non-empty replacement other than "0" is saved to prefs and storage; otherwise
            // the original "0" is returned unchanged.
            if (!TextUtils.isEmpty(newId) && !"0".equals(newId)) {
                DeviceIdPrefs.save(context, "android_id", newId);
                persistToFile(context, newId, "android.txt");
                id = newId;
            }
        }
        return id;
    }

    public static String getOriginIds(Context context) {
        // In debug builds every call reports a RuntimeException so uses of this method show up in
        // the exception log.
        if (DebugLog.isDebug()) {
            ExceptionLogger.report(new RuntimeException("aqyid should NOT use"));
        }
        if (!PrivacyApi.isLicensed()) {
            String fakeQyid = QyidGenerator.getFakeQyid(context);
            DebugLog.debug("QyContext_DeviceUtils", "getOriginIds: fakeQyid: " + fakeQyid);
            return fakeQyid;
        }

        String imei = DeviceIdUtils.getImei(context);
        String macAddress = DeviceIdUtils.getMacAddress(context);
        String androidId = DeviceIdUtils.getAndroidId(context);
        StringBuilder ids = originIdBuilders.get().obtain();
        // Joins sanitized imei, android id and MAC with "_", using "0" for any empty part; for
        // example imei "", android id "9f3a" and MAC "a1:b2" give "0_9f3a_a1Zb2".
        ids.append(sanitizeHex(TextUtils.isEmpty(imei) ? "0" : imei)).append("_").append(sanitizeHex(TextUtils.isEmpty(androidId) ? "0" : androidId)).append("_").append(sanitizeHex(TextUtils.isEmpty(macAddress) ? "0" : macAddress));
        return ids.toString();
    }

    private static String buildQyId(Context context) {
        // Despite its name, this flag is true on API 23 and later, where the imei part is "0";
        // only older releases call getImei.
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        String imei = hasPermission ? "0" : getImei(context);
        // Unlike getOriginIds, the MAC part comes from PrivacyHelper.getWhiteMacAddress rather
        // than from getMacAddress.
        String mac = PrivacyHelper.getWhiteMacAddress(context);
        String androidId = getAndroidId(context);

        StringBuilder string = new StringBuilder();
        string.append(sanitizeHex(TextUtils.isEmpty(imei) ? "0" : imei)).append("_").append(sanitizeHex(TextUtils.isEmpty(androidId) ? "0" : androidId)).append("_").append(sanitizeHex(TextUtils.isEmpty(mac) ? "0" : mac));
        // The MD5 of the joined string becomes the qyid and is stored through saveQyId before it
        // is returned, so the next getQyId finds it in memory.
        String tempQyId = Md5Utils.md5(string.toString());
        saveQyId(context, tempQyId);
        return tempQyId;
    }

    private static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            DebugLog.verbose("QyContext_DeviceUtils", "getAndroidIdV2 memory:", androidId);
            return androidId;
        }
        String androidIdString = DeviceIdPrefs.get(context, "android_id");

        // A stored "0" gets one more try at the system value through resolveAndroidId before it is
        // accepted.
        if ("0".equals(androidIdString)) {
            androidIdString = resolveAndroidId(context, androidIdString);
        }

        if (!TextUtils.isEmpty(androidIdString)) {
            androidId = androidIdString;
            DebugLog.verbose("QyContext_DeviceUtils", "getAndroidIdV2 sp:", androidIdString);
            return androidIdString;
        }
        // A value found in storage is cached in memory only; it is not copied back into prefs
        // here.
        androidIdString = readStoredId(context, "android.txt");
        if (!TextUtils.isEmpty(androidIdString)) {
            androidId = androidIdString;
            DebugLog.verbose("QyContext_DeviceUtils", "getAndroidIdV2 sd:", androidIdString);
            return androidIdString;
        }
        androidIdString = PrivacyApi.getPhoneAndId(context);
        // An empty system answer is stored as "0", so the failed lookup stays in memory for the
        // rest of the process; from prefs it is tried again on the next cold start through
        // resolveAndroidId.
        androidId = TextUtils.isEmpty(androidIdString) ? "0" : androidIdString;
        DeviceIdPrefs.save(context, "android_id", androidId);
        persistToFile(context, androidId, "android.txt");
        DebugLog.verbose("QyContext_DeviceUtils", "getAndroidIdV2 api:", androidId);
        return androidId;

    }

    //将非十六进制字符替换为'Z'
    private static String sanitizeHex(String input) {
        // Each character outside 0-9, A-F and a-f becomes 'Z' and the length is kept; "a1:b2"
        // becomes "a1Zb2" and "xy" becomes "ZZ".
        StringBuilder result = hexBuilders.get().obtain();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < '0' || c > '9') {
                if (c < 'A' || c > 'F') {
                    if (c < 'a' || c > 'f') {
                        c = 'Z';
                    }
                }
            }
            result.append(c);
        }
        return result.toString();
    }


    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            DebugLog.verbose("QyContext_DeviceUtils", "getImeiV2 memory:", imei);
            return imei;
        }
        // Same memory, prefs, storage, system chain as getAndroidId, but a stored "0" is returned
        // as is without asking the system again.
        String imeiString = DeviceIdPrefs.get(context, "imei");
        if (!TextUtils.isEmpty(imeiString)) {
            imei = imeiString;
            DebugLog.verbose("QyContext_DeviceUtils", "getImeiV2 sp:", imeiString);
            return imeiString;
        }
        imeiString = readStoredId(context, "imei.txt");
        if (!TextUtils.isEmpty(imeiString)) {
            imei = imeiString;
            DebugLog.verbose("QyContext_DeviceUtils", "getImeiV2 sd:", imeiString);
            return imeiString;
        }

        String tmp = QyContext.getImei(context);
        tmp = TextUtils.isEmpty(tmp) ? "0" : tmp;
        imeiString = tmp;
        imei = imeiString;
        DeviceIdPrefs.save(context, "imei", imeiString);
        persistToFile(context, imeiString, "imei.txt");
        DebugLog.verbose("QyContext_DeviceUtils", "getImeiV2 api:", imei);
        return imeiString;
    }

    private static String getMacAddress(Context context) {
        // When PrivacyApi reports blocking, "" is returned before any cache is read, and
        // getOriginIds then uses "0" for the MAC part.
        if(PrivacyApi.isBlocked(context)){
            return "";
        }
        if (!TextUtils.isEmpty(macAddress)) {
            DebugLog.verbose("QyContext_DeviceUtils", "getMacAddrV2 memory:", macAddress);
            return macAddress;
        }
        String macAddress = DeviceIdPrefs.get(context, "macaddr");
        if (!TextUtils.isEmpty(macAddress)) {
            DeviceIdUtils.macAddress = macAddress;
            DebugLog.verbose("QyContext_DeviceUtils", "getMacAddrV2 sp:", macAddress);
            return macAddress;
        }
        macAddress = readStoredId(context, "mac.txt");
        if (!TextUtils.isEmpty(macAddress)) {
            DeviceIdUtils.macAddress = macAddress;
            DebugLog.verbose("QyContext_DeviceUtils", "getMacAddrV2 sd:", macAddress);
            return macAddress;
        }
        String tm = QyContext.getMacAddress(context);
        DebugLog.verbose("QyContext_DeviceUtils", "apiMacAddr system api:", tm);
        // An empty system answer or one listed in PrivacyApi.invalidMacs is replaced by "0" and
        // persisted like a real address.
        if (TextUtils.isEmpty(tm) || PrivacyApi.invalidMacs.contains(tm)){
            tm = "0";
            DeviceIdUtils.macAddress = "0";
        }

        macAddress = tm;
        DeviceIdUtils.macAddress = macAddress;
        DebugLog.verbose("QyContext_DeviceUtils", "getMacAddrV2 api:", macAddress);
        DeviceIdPrefs.save(context, "macaddr", macAddress);
        persistToFile(context, macAddress, "mac.txt");
        return macAddress;
    }

    /**
     * 获取设备的qyid<br/>
     * 依次从内存、sp、文件读取，都没有时由imei、androidid、mac生成
     *
     * @return qyid
     */
    public static String getQyId(Context context) {
        //未授权时返回fakeQyid
        if (!PrivacyApi.isLicensed()) {
            String fakeQyid = QyidGenerator.getFakeQyid(context);
            DebugLog.info("QyContext_DeviceUtils", "getQyIdV2:from fakeQyid: ", fakeQyid);
            return fakeQyid;
        }
        if (!TextUtils.isEmpty(qyId)) {
            DebugLog.log("QyContext_DeviceUtils", "getQyIdV2:from memory...");
            return qyId;
        }
        // A qyid from prefs or storage is upper-cased for memory and the return value; the stored
        // copies keep their original case.
        String spQyId = DeviceIdPrefs.get(context, "md5_qyid");
        if (!TextUtils.isEmpty(spQyId)) {
            DebugLog.log("QyContext_DeviceUtils", "getQyIdV2:from sp...");
            qyId = spQyId.toUpperCase();
            return qyId;
        }
        String tempQyId = readStoredId(context, "md5_qyid.txt");
        if (!TextUtils.isEmpty(tempQyId)) {
            DebugLog.log("QyContext_DeviceUtils", "getQyIdV2:from file...");
            qyId = tempQyId.toUpperCase();
            // A value recovered from storage is copied back into prefs so the next cold start
            // reads it from there.
            DeviceIdPrefs.save(context, "md5_qyid", tempQyId);
            return qyId;
        }
        // buildQyId has already saved the id in prefs, storage and memory; the upper-casing and
        // newline trim below apply only to the value returned from this call.
        tempQyId = buildQyId(context);
        DebugLog.log("QyContext_DeviceUtils", "getQyIdV2:generateQyIdBySelf...");
        tempQyId = tempQyId.toUpperCase();
        if (!TextUtils.isEmpty(tempQyId) && tempQyId.endsWith("\n")) {//清洗一下数据，避免出现异常的换行啊什么的
            tempQyId = tempQyId.substring(0, tempQyId.length() - 1);
        }
        DebugLog.trace("QyContext_DeviceUtils", "getQyIdV2:", tempQyId);
        return tempQyId;
    }

    /**
     * 从旧文件中读取对应字段；读不到时改读备份存储，读到非"0"的值时写入备份存储
     *
     * @param context   上下文
     * @param legacyKey 字段对应存储名
     * @return 字段代表的有效字符串
     */
    private static String readStoredId(Context context, String legacyKey) {
        // readLegacyId deletes the legacy file once read, so a non-"0" value is copied through
        // SecretSaver.writeSecret to keep it; a "0" is not copied, and a null or empty result
        // becomes "".
        String plainStr = readLegacyId(context, legacyKey);
        if (StringUtils.isEmpty(plainStr)) {
            plainStr = SecretSaver.readSecret(context, legacyKey);
        } else if (!"0".equals(plainStr)) {
            SecretSaver.writeSecret(context, legacyKey, plainStr);
        }

        return !TextUtils.isEmpty(plainStr) ? plainStr : "";
    }

    /**
     * 从Download/.ids目录下读取字段对应的文件，读取后删除该文件
     *
     * @param context   上下文
     * @param legacyKey 字段对应存储名
     * @return 字段代表的有效字符串
     */
    private static String readLegacyId(Context context, String legacyKey) {
        // Without WRITE_EXTERNAL_STORAGE, under scoped storage, or when the Downloads folder
        // cannot be found, no file is touched and "" is returned.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            File dir;
            try {
                if (!StorageUtils.isScopedStorage()) {
                    dir = StorageUtils.getPublicDirectory(context, Environment.DIRECTORY_DOWNLOADS);
                } else {
                    return "";
                }
                if (dir == null) {
                    return "";
                }
            } catch (StorageException e) {
                return "";
            }

            File idDir = new File(dir, ".ids");
            if (idDir.exists()) {
                File file = new File(idDir, legacyKey);
                if (file.exists()) {
                    String string = IdFileStore.readText(context, file);
                    // The file is deleted after reading even when its text is empty.
                    file.delete();
                    if (!TextUtils.isEmpty(string)) {
                        return string;
                    }
                }
            }
        }
        return "";
    }

    public static void updateQyId(String newQyid) {
        // Empty and "0" are ignored; an accepted value replaces only the memory cache, as given,
        // and is not written to prefs or storage.
        if (!TextUtils.isEmpty(newQyid) && !TextUtils.equals("0", newQyid)) {
            DebugLog.warn("QyContext_DeviceUtils", "update qyidv2 from " + qyId + " to " + newQyid);
            qyId = newQyid;
        }
    }

    /**
     * 将qyid保存到内存、sp和文件中
     *
     * @param context 上下文
     * @param qyId    要保存的qyid
     */
    public static void saveQyId(Context context, String qyId) {
        if (TextUtils.isEmpty(qyId)) {
            return;
        }
        DebugLog.trace("QyContext_DeviceUtils", "saveQyIdV2:", qyId);
        // Memory gets the upper-case form while prefs and storage get the value as passed; getQyId
        // upper-cases stored values when it reads them back.
        DeviceIdUtils.qyId = qyId.toUpperCase();
        DeviceIdPrefs.save(context, "md5_qyid", qyId);
        persistToFile(context, qyId, "md5_qyid.txt");
    }

    private static void persistToFile(Context context, String value, String key) {
        // The key doubles as the storage name, matching the names readStoredId later reads with.
        SecretSaver.writeSecret(context, key, value);
    }
}
