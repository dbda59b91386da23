/*
 * Lets the user ask for a password-change email, sent either to the email bound to a logged-in
 * account or to one typed in. When a bound email exists, the input row is hidden and a masked form
 * of the address is shown. Otherwise the send button is enabled only while the typed text passes
 * NetworkUtils.isValidEmail. Pressing send does one of two things: if the inspect flag (from page
 * data or saved state) is set, it opens the inspect-safe page with the email; if not, it calls
 * LoginApi.sendModifyPwdEmail and, on success, stores the email as session token and moves to the
 * sent page.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import psdk.view.EAC;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

public class ModifyPwdEmailUI extends AccountBaseUIPage {
    private View emailLayout;
    private TextView bindEmailText;
    private EAC emailInput;
    private TextView sendEmailButton;
    private ImageView clearEmailButton;
    /**
     * Set only when the user is logged in; null or empty means the typed email is used.
     */
    private String boundEmail;
    /**
     * Read from page data on a fresh start and from saved state after recreation; it picks which
     * path the send button takes.
     */
    private boolean inspectFlag;

    /**
     * An empty field yields the bound email, which is always the case when the input row is hidden
     * because an address is bound. With neither present the result may be empty or null.
     */
    private String getInputEmail() {
        String enteredEmail = emailInput.getText().toString();
        return TextUtils.isEmpty(enteredEmail) ? boundEmail : enteredEmail;
    }

    /**
     * Missing or non-Bundle page data leaves the flag false, and getBoolean also yields false when
     * the key is absent.
     */
    private void initInspectFlag() {
        Object data = activity.getPageData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private void jumpToInspectSafePage() {
        Bundle bundle = new Bundle();
        // The email comes from getInputEmail, so a bound address is passed even though nothing was
        // typed.
        bundle.putString("email", getInputEmail());
        bundle.putInt("page_action_vcode", 8);
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void sendModifyPwdEmail() {
        Pingback2.sendPassportPingback("get_mil", getPageCode());
        PbUiHelper.hideKeyboard(activity);
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        LoginApi.sendModifyPwdEmail(getInputEmail(), new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void v) {
                // The response may arrive after the fragment is detached; returning early avoids
                // touching the activity then.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // The email is stored as the session token in the shared LoginRegisterManager
                // before the page changes.
                LoginRegisterManager.getInstance().setSessionToken(getInputEmail());
                activity.jumpToPageWithData(AccountPageType.MODIFY_PWD_SENT.ordinal(), true, null);
            }

            @Override
            public void onFailure(Object e) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // Only a String error counts as a server message and is shown in a dialog. Null or
                // any other type is reported as a timeout pingback plus a network-failure toast.
                if (e != null && e instanceof String) {
                    ConfirmDialog.showOkDialog(activity, (String) e, null, "");
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }

            }
        });
    }

    private void initBoundEmail() {
        if (PassportFacade.isLoggedIn()) {
            boundEmail = VipInfoUtils.getUserEmailAddress();
        }
    }

    public void initViews() {
        emailLayout = contentView.findViewById(R.id.rl_modifypwd_emailaddress);
        bindEmailText = contentView.findViewById(R.id.tv_modifypwd_bindemail);
        emailInput = contentView.findViewById(R.id.phoneMyAccountEmail);
        sendEmailButton = contentView.findViewById(R.id.tv_sendemail);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon follows whether any text is present, so deleting the last
                // character hides it again.
                if (editable != null && editable.length() > 0) {
                    clearEmailButton.setVisibility(View.VISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                }

                if (editable == null) {
                    return;
                }

                // An empty field always disables the button; otherwise the result is whatever
                // isValidEmail returns for the text.
                boolean isEmailValid = editable.toString().length() != 0 && NetworkUtils.isValidEmail(editable.toString());

                sendEmailButton.setEnabled(isEmailValid);
            }
        });
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With the flag set, no email is sent here; the inspect-safe page takes over with
                // the same email.
                if (inspectFlag) {
                    PbUiHelper.hideKeyboard(activity);
                    jumpToInspectSafePage();
                } else {
                    sendModifyPwdEmail();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // With a bound email the button is enabled directly, because the text watcher never runs
        // on an untouched field.
        if (!TextUtils.isEmpty(boundEmail)) {
            emailLayout.setVisibility(View.GONE);
            bindEmailText.setVisibility(View.VISIBLE);
            String boundMobile = boundEmail.split("@")[0];
            int length = boundMobile.length();
            char begin = boundMobile.charAt(0);
            char end = boundMobile.charAt(length - 1);
            StringBuilder sb = new StringBuilder();
            sb.append(begin);
            for (int i = 0; i < length - 2; i++) {
                sb.append("*");
            }
            sb.append(end);
            String boundString = String.format(getString(R.string.psdk_modify_pwd_email_bind), boundEmail.replace(boundMobile, sb.toString()));
            bindEmailText.setText(Html.fromHtml(boundString));
            sendEmailButton.setEnabled(true);
            contentView.findViewById(R.id.phoneMyAccountDividerImage).setVisibility(View.GONE);
        }

        clearEmailButton = contentView.findViewById(R.id.img_delete_t);
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clearing the field fires the watcher, which hides this icon and disables the
                // send button.
                emailInput.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_email;
    }

    @Override
    protected String getPageTitle() {
        return "ModifyPwdEmailUI";
    }

    @Override
    protected String getPageCode() {
        return "al_findpwd_mil";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag lets a recreated page keep the same send path.
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        // Must run before initViews, which chooses the layout from boundEmail.
        initBoundEmail();
        initViews();
        // Page data is read only on a fresh start; after recreation the saved flag is used
        // instead.
        if (savedInstanceState == null) {
            initInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        PbUiHelper.applyWindowStyle(emailInput, activity);
        trackPageEnter();
    }
}
