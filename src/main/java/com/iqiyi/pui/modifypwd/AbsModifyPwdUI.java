/*
 * Base page for password-change screens. It checks a new password against charset, length and
 * letter-digit rules, and shows a strength from 0 to 3 on three bar views and a tip text.
 * bindViews must run before any strength call, because applyStrength writes to the views it finds.
 */
package com.iqiyi.pui.modifypwd;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.passportsdk.login2.PasswordUtils;
import com.iqiyi.psdk.base.util.Pingback2;

import org.velreren.android.video.ui.account.R;

public abstract class AbsModifyPwdUI extends AccountBaseUIPage {

    protected TextView strengthTips;
    protected View strengthBar1;
    protected View strengthBar2;
    protected View strengthBar3;

    /**
     * Checks run in a fixed order and stop at the first failure, which sends its own pingback and
     * returns a message; null means all three passed. Example: "abc1" with valid characters fails
     * the length check, so the too-short message comes back and the letter-digit check never runs.
     */
    protected String validatePassword(String password) {
        if (!PasswordUtils.isValidCharset(password)) {
            String errorMsg = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_invalid);
            Pingback2.sendPassportPingback("psprt_mimabaohanwuxiaozifu", getPageCode());
            return errorMsg;
        }
        // The bounds 8 and 20 are passed to PasswordUtils, which decides whether they are
        // inclusive.
        if (!PasswordUtils.isLengthInRange(8, 20, password)) {
            String errorMsg = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short);
            Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
            return errorMsg;
        }
        if (!PasswordUtils.isLetterDigitMix(password)) {
            String errorMsg = activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_hint);
            Pingback2.sendPassportPingback("psprt_mimayingweizimushuzizifuzhongdeliangzhong", getPageCode());
            return errorMsg;
        }

        return null;
    }


    /**
     * contentView must already be inflated and hold these four ids; a missing id leaves its field
     * null for applyStrength.
     */
    public void bindViews() {
        strengthTips = contentView.findViewById(R.id.tv_strength_tips);
        strengthBar1 = contentView.findViewById(R.id.view1);
        strengthBar2 = contentView.findViewById(R.id.view2);
        strengthBar3 = contentView.findViewById(R.id.view3);
    }

    protected void setStrength(int strength) {
        // Always updates the tip text as well as the bars.
        applyStrength(strength, true);
    }

    /**
     * Strength n gives the first n bars the normal shape and the rest the plain one. Example: 2
     * marks bars 1 and 2 and leaves bar 3 plain. Values outside 0 to 3 change nothing, and
     * withTitle false leaves the tip text as it was.
     */
    protected void applyStrength(int strength, boolean withTitle) {
        switch (strength) {
            case 0:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (withTitle) {
                    strengthTips.setText(R.string.psdk_phone_my_account_strenth0);
                }
                break;
            case 1:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (withTitle) {
                    strengthTips.setText(R.string.psdk_phone_my_account_strenth1);
                }
                break;
            case 2:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength);
                if (withTitle) {
                    strengthTips.setText(R.string.psdk_phone_my_account_strenth2);
                }
                break;
            case 3:
                strengthBar1.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(R.drawable.psdk_shape_pwd_strength_normal);
                if (withTitle) {
                    strengthTips.setText(R.string.psdk_phone_my_account_strenth3);
                }
                break;
        }
    }
}
