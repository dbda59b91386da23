/*
 * Extends the SMS login page so the phone field is prefilled with a known number, shown masked and
 * locked. onInitView takes the number from the logged-in user, or else from the preferences saved
 * for the last logged-out uid; it decrypts the number when needed and also restores the area code.
 * getPhoneNumber maps the unchanged masked text back to the real number before the parent sends
 * it. The report overrides send pingbacks under the "pssdkhf-ph2" page name.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;

import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.crypto.PsdkCrypto;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;


import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.ui.helper.PbUiHelper;

public class LiteReSmsLoginUI extends LiteSmsLoginUI {
    /**
     * maskedPhone is the exact text placed in the field; savedPhone is the real number it hides.
     */
    private String maskedPhone;
    private String savedPhone;


    public static void start(LiteAccountActivity activity) {
        new LiteReSmsLoginUI().showFragment(activity, "LiteSmsLoginUI");
    }

    /**
     * Same as start, but the given arguments Bundle is attached to the fragment before it is
     * shown.
     */
    public static void startWithArguments(LiteAccountActivity activity, Bundle args) {
        LiteReSmsLoginUI fragment = new LiteReSmsLoginUI();
        fragment.setArguments(args);
        fragment.showFragment(activity, "LiteSmsLoginUI");
    }

    @Override
    public String getRpageName() {
        return "pssdkhf-ph2";
    }

    @Override
    public void reportOtherLoginClick() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph2-oc", "Passport", getRpageName());
    }

    @Override
    public String getPhoneNumber() {
        String inputPhone = phoneInput.getText().toString();
        // The saved number is returned only when the field still holds exactly the masked text and
        // it contains '*'; any other text goes through the parent unchanged.
        if (!StringUtils.isEmpty(inputPhone) && inputPhone.contains("*") && inputPhone.equals(maskedPhone)) {
            return savedPhone;
        }
        return super.getPhoneNumber();
    }


    @Override
    protected void onInitView() {
        // When logged in, the phone comes from getUserPhoneNumber. Otherwise it is read
        // from the preferences of the last logged-out uid.
        if (PassportFacade.isLoggedIn()) {
            savedPhone = VipInfoUtils.getUserPhoneNumber();
        }
        // Also reached when logged in but the user's phone number is empty.
        if (StringUtils.isEmpty(savedPhone)) {
            String lastLoginUid = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences");
            savedPhone = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.getSpName(lastLoginUid));
            String area = SpHelper.getStringFrom("SUCCESS_LOGIN_USER_AREA", "", PassportPrefs.getSpName(lastLoginUid));

            // The stored phone may be plain digits or an encrypted string; only a non-digit value
            // is passed to decrypt.
            if (!StringUtils.isDigits(savedPhone)) {
                savedPhone = PsdkCrypto.decrypt(savedPhone);
            }
            // The area code is restored only on this fallback path, and only when one was saved.
            if (!StringUtils.isEmpty(area)) {
                areaCode = area;
                areaCodeView.setText("+" + areaCode);
            }
        }
        // Without a number, the field stays empty and editable.
        if (StringUtils.isEmpty(savedPhone)) {
            return;
        }
        UserSession.getInstance().setAccountId(savedPhone);
        UserSession.getInstance().setSportsAccount(true);
        maskedPhone = PbUiHelper.maskWithDefault("", savedPhone);
        phoneInput.setText(maskedPhone);
        phoneInput.setSelection(phoneInput.getText().length());
        // The field is locked so the masked text stays intact and getPhoneNumber can map it back.
        setFocusClearEnabled(false);
        phoneInput.setEnabled(false);
    }

    @Override
    public void reportSubmitSuccess() {
        Pingback2.sendEmbedPingback("pssdkhf-ph2scs");
    }

    @Override
    public void reportPageShow() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph2-ps", "Passport", getRpageName());
    }

    @Override
    public void reportPhoneFail() {
        Pingback2.sendPingbackWithBlock("pssdkhf-ph2-f", "Passport", getRpageName());
    }
}
