/*
 * Static checks that decide which login entries to offer. They combine the account manager's login
 * config, AuthConfig flags, the stored third-party import message and whether WeChat is installed.
 * Each is a short-circuit chain of conditions, so read the body rather than the name. For example,
 * isSmsOneKeyEnabled and isSmsLoginEnabled test Weibo and Baidu settings.
 */
package com.iqiyi.pui.login;

import android.content.Context;

import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

public class LoginWayUtils {

    public static boolean isAppInstalled(Context context) {
        return StringUtils.isWeChatInstalled(context);
    }

    public static boolean isQqLogin() {
        // True only when the stored message is non-empty and contains the lowercase substring "qq"
        // anywhere; isWechatLogin applies the same rule to "wechat".
        String data = PassportPrefs.getThirdPartyImportMsg();
        if (StringUtils.isEmpty(data) || !data.contains("qq")) {
            return false;
        }
        return true;
    }

    public static boolean isWechatLogin() {
        String data = PassportPrefs.getThirdPartyImportMsg();
        if (StringUtils.isEmpty(data) || !data.contains("wechat")) {
            return false;
        }
        return true;
    }

    public static boolean isOneKeyLoginEnabled(Context context) {
        // Phone login must be enabled, and either one-key must be configured and available for
        // this context, or SMS must be configured.
        return PassportFacade.getAccountManager().getLoginConfig().isPhoneLoginEnabled() && ((AuthConfig.isOneKeyConfigured() && PassportFacade.getAccountManager().getLoginConfig().isOneKeyAvailable(context)) || AuthConfig.isSmsConfigured());
    }

    public static boolean isLoginEntryEnabled(Context context) {
        return !PassportFacade.getAccountManager().getLoginConfig().isOneKeyDisabled() && PassportFacade.getAccountManager().getLoginConfig().isOneKeyAvailable(context);
    }

    public static boolean isQqEntryEnabled(Context context) {
        // The conditions are checked in order. The stored import message is read only when QQ is
        // not disabled.
        return !PassportFacade.getAccountManager().getLoginConfig().isQqDisabled() && isQqLogin() && PassportFacade.getAccountManager().getLoginConfig().isOneKeyAvailable(context);
    }

    public static boolean isOneKeyOnlyEnabled(Context context) {
        return PassportFacade.getAccountManager().getLoginConfig().isPhoneLoginEnabled() && AuthConfig.isOneKeyConfigured() && PassportFacade.getAccountManager().getLoginConfig().isOneKeyAvailable(context);
    }

    public static boolean isSmsOneKeyEnabled(Context context) {
        return PassportFacade.getAccountManager().getLoginConfig().isWeiboLoginEnabled() && ((AuthConfig.isWeiboConfigured() && PassportFacade.getAccountManager().getLoginConfig().isWeiboAvailable(context)) || AuthConfig.isBaiduConfigured());
    }

    /**
     * Branches on the network type. On a mobile network it needs Weibo login enabled and Baidu
     * configured. Otherwise it needs Weibo enabled, configured and available. For example, a
     * mobile network with Baidu unconfigured gives false even when Weibo is available.
     */
    public static boolean isSmsLoginEnabled(Context context) {
        boolean weiboLoginEnabled = PassportFacade.getAccountManager().getLoginConfig().isWeiboLoginEnabled();
        if (NetworkUtils.isMobileNetwork(context)) {
            if (!weiboLoginEnabled || !AuthConfig.isBaiduConfigured()) {
                return false;
            }
            return true;
        } else if (!weiboLoginEnabled || !AuthConfig.isWeiboConfigured() || !PassportFacade.getAccountManager().getLoginConfig().isWeiboAvailable(context)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isAccountSwitchAllowed(Context context, boolean validateApp) {
        if (!PassportFacade.getAccountManager().getLoginConfig().isPhoneVerifyEnabled() || !AuthConfig.isWechatConfigured()) {
            return false;
        }
        // With validateApp false the WeChat install check is skipped, as LoginByResnsUI does.
        if (validateApp) {
            return isAppInstalled(context);
        }
        return true;
    }

    public static boolean isPhoneEntryEnabled(Context context) {
        // Requires that app login is not disabled and that WeChat is installed; nothing
        // phone-specific is checked.
        if (PassportFacade.getAccountManager().getLoginConfig().isAppLoginDisabled() || !StringUtils.isWeChatInstalled(context)) {
            return false;
        }
        return true;
    }

    public static boolean isWechatEntryEnabled(Context context) {
        if (PassportFacade.getAccountManager().getLoginConfig().isWechatDisabled() || !isWechatLogin() || !StringUtils.isWeChatInstalled(context)) {
            return false;
        }
        return true;
    }
}
