package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

/**
 * The platform code of the way the user last logged in (29 WeChat, 4 QQ, 2 Weibo...), as
 * LoginPrefs keeps it; 0 when none was saved.
 */
public class PlatformUtils {

    public static int getPlatformCode() {
        return StringUtils.parseInt(LoginPrefs.getLastLoginWay());
    }
}
