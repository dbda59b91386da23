/*
 * Resolves and caches the device id under a class-wide lock. Without a privacy license it returns
 * QyidGenerator's fake id and touches no cache. Otherwise it tries, in order: memory, a one-time
 * refresh from IqSdk, the qyid_v1 preference, the older QIYI_QIYIID preference, the local
 * generator when CompatConfig is on, and finally IqSdk. Empty and "0" count as no id throughout,
 * and persistQiyiId is the only place that writes qyid_v1.
 */
package org.velreren.context.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.utils.StringUtils;
import org.velreren.basecore.utils.DebugLog;
import kit.core.qyid.IqSdk;
import kit.core.qyid.local.QyidGenerator;
import org.velreren.basecore.report.EventReporter;
import org.velreren.basecore.utils.IdSharedPrefs;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;
import org.velreren.context.config.CompatConfig;

public class QyIdUtils {
    /**
     * Set only after a successful refresh, so at most one refresh succeeds per process. A failed
     * refresh leaves it false, and it is retried on a later call while the memory cache is empty.
     */
    private static boolean qyidRefreshed = false;
    /**
     * Empty means nothing is cached; updateQiyiId changes it without touching stored preferences.
     */
    private static String cachedQyid = "";

    public static synchronized String getQiyiId(Context context) {
        if (!PrivacyApi.isLicensed()) {
            String fakeQyId = QyidGenerator.getFakeQyid(context);
            DebugLog.info("QyContext_QyIdUtils", "getQiyiId:from fakeQyid: ", fakeQyId);
            return fakeQyId;
        }

        if (!TextUtils.isEmpty(cachedQyid)) {
            DebugLog.debug("QyContext_QyIdUtils", "getQiyiId:from memory: ", cachedQyid);
            return cachedQyid;
        }

        if (!qyidRefreshed && QyidGenerator.shouldRefresh(context)) { // 需要刷新时，重新获取biqid作为qyid
            // The previous qyid_v1 value is kept under pre_u before loadIqId overwrites it. The
            // report's repeat flag is 1 when IqSdk gave back the same id.
            String oldQyid = IdSharedPrefs.get(context, "qyid_v1");
            IdSharedPrefs.put(context, "pre_u", oldQyid);
            String newQyid = loadIqId(context, "");
            if (DebugLog.isDebug()) {
                DebugLog.verbose("QyContext_QyIdUtils", "getQiyiId: generate newQyid: ", newQyid,
                    " ; oldQyid: ", oldQyid);
            }
            if (!TextUtils.isEmpty(newQyid) && !TextUtils.equals("0", newQyid)) {
                // 更新一次，则不再更新
                qyidRefreshed = true;
                Map<String, String> params = new HashMap<>();
                params.put("newQyid", newQyid);
                params.put("oldQyid", oldQyid);
                params.put("process", QyContext.getProcessName(QyContext.getAppContext()));
                params.put("repeat", newQyid.equals(oldQyid) ? "1" : "0");
                EventReporter.report("refreshQyid", params);
                return newQyid;
            }
        }

        String qyid = IdSharedPrefs.get(context, "qyid_v1");
        if (!TextUtils.isEmpty(qyid) && !TextUtils.equals("0", qyid)) {
            DebugLog.debug("QyContext_QyIdUtils", "getQiyiId:from new sp file: ", qyid);
            cachedQyid = qyid;
            return qyid;
        }

        // A hit here is cached in memory only and is not copied into qyid_v1.
        qyid = SpUtils.getString(context, "QIYI_QIYIID", ""); // 兼容旧版本
        if (!TextUtils.isEmpty(qyid) && !TextUtils.equals("0", qyid)) {
            DebugLog.debug("QyContext_QyIdUtils", "getQiyiId:from old sp file: ", qyid);
            cachedQyid = qyid;
            return qyid;
        }

        if (CompatConfig.isEnabled()) { // 使用新用户算法生成qyid
            String newQyid = QyidGenerator.generateQyid(context);
            DebugLog.debug("QyContext_QyIdUtils", "getQiyiId: apply new user algorithm: ", newQyid);
            persistQiyiId(context, newQyid);
            return newQyid;
        }

        // Last resort: whatever IqSdk returns is used even if it is empty or "0", though only a
        // valid value is saved.
        return loadIqId(context, qyid);
    }

    private static String loadIqId(Context context, String fallback) {
        String biqid = IqSdk.getBiqid(context);
        DebugLog.debug("QyContext_QyIdUtils", "getQiyiId: use iqsdk biqid: ", biqid);
        saveQiyiId(context, biqid);

        return biqid;
    }

    /**
     * Changes only the in-memory value, and only for a non-empty id other than "0"; a new process
     * reads the stored id again.
     */
    public static void updateQiyiId(String qyid) {
        if (!TextUtils.isEmpty(qyid) && !TextUtils.equals("0", qyid)) {
            DebugLog.log("QyContext_QyIdUtils", "update qyid from " + cachedQyid + " to " + qyid);
            cachedQyid = qyid;
        }
    }

    private static void saveQiyiId(Context context, String qyid) {
        if (!StringUtils.isEmpty(qyid) && !TextUtils.equals("0", qyid)) {
            persistQiyiId(context, qyid);
            DebugLog.debug("QyContext_QyIdUtils", "saveQiyiId: ", qyid);
        }
    }

    /**
     * Ignores empty and "0", so a bad id never replaces the cached or stored one.
     */
    private static void persistQiyiId(Context context, String qyid) {
        if (!StringUtils.isEmpty(qyid) && !TextUtils.equals("0", qyid)) {
            cachedQyid = qyid;
            IdSharedPrefs.put(context, "qyid_v1", qyid);
        }
    }
}
