/*
 * Email-and-password variant of the lite super-password login page. It overrides the base hooks so
 * the account field takes an email, the area-code selector is hidden and the switch link points to
 * SMS login. Every pingback reports under a pssdkhf-pse page name.
 */
package com.iqiyi.pui.lite;

import org.velreren.android.video.ui.account.R;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LiteEmailPwdLoginUI extends AbsLiteSuperPwdLoginUI {

    public static void startEmailLogin(LiteAccountActivity activity) {
        LiteEmailPwdLoginUI emailPwdLoginUI = new LiteEmailPwdLoginUI();
        emailPwdLoginUI.showFragment(activity, "LiteEmailPwdLoginUI");
    }

    @Override
    protected void fillSavedPhone(EditText etPhone) {
        etPhone.setHint(activity.getString(R.string.psdk_phone_my_account_email_hint2));
        // The email variation flag only takes effect together with TYPE_CLASS_TEXT, so both are
        // combined to get the email keyboard layout.
        etPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected void initOwv() {
        areaCodeView.setVisibility(View.GONE);
        owvView.setupLogin(this, thirdPartyHelper, 3, getRpage());
    }

    @Override
    protected String getChangeText() {
        return getString(R.string.psdk_login_by_sms_phone);
    }

    @Override
    public String getFingerRpage() {
        return "pssdkhf-pse-f";
    }

    @Override
    public String getOcRpage() {
        return "pssdkhf-pse-oc";
    }

    @Override
    public String getMsgRpage() {
        return "pssdkhf-pse-ph";
    }

    @Override
    public String getLoginRpage() {
        return "pssdkhf-pselg";
    }

    @Override
    public String getSuccessRpage() {
        return "pssdkhf-psescs";
    }

    @Override
    public String getRpage() {
        return "pssdkhf-pse";
    }
}
