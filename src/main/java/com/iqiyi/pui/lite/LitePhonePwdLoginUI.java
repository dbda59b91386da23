/*
 * Opens the combined phone-and-password lite login page; start shows it with no arguments and
 * startWithShowType adds show_type 1. When isShowTypeOne() is true, fillSavedPhone reads the last
 * login way and loads the saved email or phone from the preferences file named after the last
 * logged-out uid. It masks that value for display and stores the raw value in UserSession.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;
import android.widget.EditText;

import account.ui.helper.PbUiHelper;

import com.iqiyi.passportsdk.utils.MaskUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;


import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * 手机号+登录密码登录一体化页面
 */
public class LitePhonePwdLoginUI extends AbsLiteSuperPwdLoginUI {


    public static void startWithShowType( LiteAccountActivity act) {
        LitePhonePwdLoginUI ui = new LitePhonePwdLoginUI();
        Bundle args = new Bundle();
        args.putInt("show_type", 1);
        ui.setArguments(args);
        ui.showFragment(act, "LitePhonePwdLoginUI");
    }

    public static void start( LiteAccountActivity act) {
        LitePhonePwdLoginUI ui = new LitePhonePwdLoginUI();
        ui.showFragment(act, "LitePhonePwdLoginUI");
    }


    @Override
    protected void fillSavedPhone(EditText edit) {
        if (edit == null) {
            return;
        }
        String lastLoginType = "";
        if (isShowTypeOne()) {
            lastLoginType = LoginPrefs.getLastLoginWay();
            PassportFacade.getCurrentUser();
            String account = "";
            if ("login_last_by_email".equals(lastLoginType)) {
                String savedEmail = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_EMAIL", "", PassportPrefs.getSpName(SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences")));
                // A stored value that isn't a valid email is treated as encrypted and decrypted
                // before masking.
                if (!StringUtils.isEmail(savedEmail)) {
                    savedEmail = PsdkCrypto.decrypt(savedEmail);
                }

                account = MaskUtils.maskEmail(savedEmail);
                UserSession.getInstance().setAccountName(savedEmail);
                UserSession.getInstance().setPhoneBound(true);
            } else if ("login_last_by_pwd".equals(lastLoginType)) {
                String savedPhone = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.getSpName(SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences")));
                // A stored value that isn't all digits is treated as encrypted and decrypted
                // before masking.
                if (!StringUtils.isDigits(savedPhone)) {
                    savedPhone = PsdkCrypto.decrypt(savedPhone);
                }

                account = PbUiHelper.maskWithDefault("", savedPhone);
                UserSession.getInstance().setAccountId(savedPhone);
                UserSession.getInstance().setSportsAccount(true);
            }

            // A non-empty masked account is locked in: the cursor moves to the end, input is
            // disabled, and return skips the parent's prefill. Any other last login way, or an
            // empty saved value, falls through to super.
            if (!StringUtils.isEmpty(account)) {
                edit.setText(account);
                edit.setSelection(edit.getText().length());
                setInputEnabled(false);
                edit.setEnabled(false);
                return;
            }
        }
        super.fillSavedPhone(edit);
    }
}
