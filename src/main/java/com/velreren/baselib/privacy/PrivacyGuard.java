/*
 * Decides from the host PrivacyConfig whether a guarded value may be read. With no config every
 * check passes; otherwise checkCondition returns a status code that isAllowedStatus turns into
 * allow or block.
 */
package com.velreren.baselib.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.privacy.model.PrivacyCondition;
import com.velreren.baselib.privacy.permission.PermissionChecker;

import org.velreren.basecore.utils.DebugLog;

public class PrivacyGuard {
    /**
     * While null, both flags are true and checkCondition returns 1.
     */
    private static PrivacyConfig config;

    static boolean isLicensed() {
        if (config != null) {
            return config.isLicensed();
        } else return true;
    }

    static boolean isAuthorized(Context context) {
        if (config != null) {
            return config.isAuthorized(context);
        } else return true;
    }

    /**
     * Status codes: 1 no config, 2 unlicensed, 3 read allowed, 4 blocked. Checks run in this order
     * and the first match wins.
     */
    static int checkCondition(PrivacyCondition condition, String returnValue) {
        if (config == null) {
            return 1;
        }
        if(DebugLog.isDebug()){
            DebugLog.debug("PrivacyApi",
                    "[Condition] " +
                            "isLicensed:"+ config.isLicensed() +
                            "; intervalLevel:"+condition.getIntervalLevel()+
                            "; intervalTime:"+config.getIntervalSeconds(condition.getIntervalLevel()) +
                            "; readWithPermission:"+condition.isReadWithPermission() +
                            "; permission:"+condition.getPermission() +
                            "; timeStamp:"+condition.getTimeStamp()
            );
        }

        if (!config.isLicensed()) {
            return 2;
        }
        // 有权限时，返回真实值
        if (!condition.isReadWithPermission()) {
            // Allowed when no permission is named or the named one is granted.
            boolean a = TextUtils.isEmpty(condition.getPermission());
            boolean b = !TextUtils.isEmpty(condition.getPermission()) && PermissionChecker.hasPermission(config.getContext(), condition.getPermission());
            if (a || b)
                return 3;
        }

        //原始值不为空，且需要非空的返回非原始值
        if (!TextUtils.isEmpty(returnValue) && condition.shouldRefresh(returnValue)) {
            return 3;
        }

        // 配置缓存时间>=0时，若缓存时间过期，请求数据
        if (config.getIntervalSeconds(condition.getIntervalLevel()) >= 0 && Math.abs(System.currentTimeMillis() - condition.getTimeStamp()) > config.getIntervalSeconds(condition.getIntervalLevel()) * 1000) {
            return 3;
        }
        // 阻拦返回假值
        return 4;
    }

    /**
     * 2 and 4 block; any other value also blocks.
     */
    static boolean isAllowedStatus(int status) {
        return (status == 1 || status == 3);
    }
}
