/*
 * Asks the user for a phone number to verify or bind the account, preferring a carrier-provided
 * secure number when the environment allows it. onViewCreated clears stored tokens and restores
 * any number passed in. It then either runs the carrier check (fetchSecurePhone →
 * checkSecureNumber) or shows the manual input layout. A "G00000" failure from either SMS path
 * hands over to handleVerifyState, which reads the logged-in user's state and action. That state
 * decides whether to resend a code, show the one-key layout, request verify info or show the
 * forbidden layout. The three layouts (normal input, inspect with the secure number, forbidden)
 * are switched by the show* methods, and securePhoneNumber is shared between the carrier check and
 * the later send calls.
 */
package com.iqiyi.pui.verification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;

import psdk.view.PCheckBox;

/**
 * 输入手机号(安全手机)页面
 */

public class VerificationPhoneEntranceUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    private LinearLayout normalVerifyLayout;
    private RelativeLayout inspectVerifyLayout;
    private RelativeLayout forbidLayout;
    private TextView securePhoneText;

    private TextView protocolText;
    private PCheckBox protocolCheckBox;
    /**
     * Set by a successful carrier check and overwritten by checkSecureNumber's success;
     * sendVerifyCode and the inspect layout read it.
     */
    private String securePhoneNumber;

    private VerificationHelper verifyPresenter;
    private PhoneVerificationHelper smsPresenter;
    /**
     * Re-read from page data each time the page becomes visible again.
     */
    private boolean fromSecondInspect = false;

    /**
     * True only when the finger type is 0. This chooses the carrier-check path on entry and the
     * helper-based SMS path in requestSmsCode.
     */
    private boolean isEnvAllowed() {
        return LoginRegisterManager.getInstance().getFingerType() == 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_phone_entrance;
    }

    @Override
    protected String getPageTitle() {
        return "VerificationPhoneEntranceUI";
    }

    @Override
    protected String getPageCode() {
        // Checks run in order, so a user who is both remembered and phone-bound gets
        // "ol_verification_phone".
        if (LoginManager.getInstance().isRemembered()) {
            return "ol_verification_phone";

        }
        if (LoginManager.getInstance().isPhoneBound()) {
            return "al_verification_phone";
        }
        return "verification_phone";
    }

    @Override
    protected int getAreaType() {
        return 2;
    }

    @Override
    protected int getSmsBizType() {
        return 9;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        contentView = view;

        verifyPresenter = new VerificationHelper(activity, this);
        // Stored tokens are cleared before any verification request starts from this page.
        verifyPresenter.clearTokens();
        smsPresenter = new PhoneVerificationHelper();

        // Views are bound first, because restorePhoneNumber writes into phoneEditText.
        initPageViews();
        restorePhoneNumber();

        trackPageEnter();
        loadDefaultRegion();

        if (isEnvAllowed()) {
            fetchSecurePhone();
        } else {
            showNormalLayout();
        }
    }

    private void initPageViews() {
        // The inherited initViews runs before submitButton gets this page's click listener.
        super.initViews();

        normalVerifyLayout = contentView.findViewById(R.id.psdk_normal_verify_layout);
        submitButton.setOnClickListener(this);

        inspectVerifyLayout = contentView.findViewById(R.id.psdk_inspect_verify_layout);
        securePhoneText = contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        forbidLayout = contentView.findViewById(R.id.psdk_rv_forbid);

        contentView.findViewById(R.id.psdk_forbid_btn).setOnClickListener(this);

        TextView oneKeyBtn = contentView.findViewById(R.id.psdk_on_key_verify);
        oneKeyBtn.setOnClickListener(this);

        TextView changeBtn = contentView.findViewById(R.id.psdk_tv_change_accout);
        changeBtn.setOnClickListener(this);

        protocolText = contentView.findViewById(R.id.psdk_tv_protocol);
        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_select_icon);

        // All three layouts start hidden until the carrier check or the fallback picks one.
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    private void restorePhoneNumber() {
        Object info = activity.getPageData();
        if (info instanceof Bundle) {
            // The "" default makes a missing key behave the same as an empty number.
            String phone = ((Bundle) info).getString("phoneNumber", "");
            if (!TextUtils.isEmpty(phone)) {
                phoneEditText.setText(phone);
                // Puts the cursor after the restored digits.
                phoneEditText.setSelection(phoneEditText.getText().length());
            }
        }

    }

    private void readSecondInspectFlag() {
        Object obj = activity.getPageData();
        if (obj instanceof Bundle) {
            // A Bundle without the key leaves the flag false.
            fromSecondInspect = ((Bundle) obj).getBoolean("from_second_inspect");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed to the helper; a forbidden outcome switches to the
        // forbidden layout.
        if (resultCode == Activity.RESULT_OK) {
            verifyPresenter.onActivityResult(data, requestCode, new VerifyAction() {
                @Override
                public void onForbidden() {
                    showForbidLayout();
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            readSecondInspectFlag();
            // When the page comes back from a second inspection, the state is handled as the
            // typed-number path (fromSecure false), so state 1 leads to requestSmsCode.
            if (fromSecondInspect) {
                handleVerifyState(false);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_submit) {
            if (isEnvAllowed()) {
                // requestSmsCode sends the same pingback on its other branch, so each submit click
                // sends it once whichever path runs.
                Pingback2.sendPassportPingback("get_sms", getPageCode());
            }
            requestSmsCode();
        } else if (viewId == R.id.psdk_on_key_verify) {
            // A missing checkbox skips the agreement check and goes straight to one-key
            // verification.
            if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
                ToastUtils.showTipAtView(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            } else {
                startOneKeyVerify();
            }
        } else if (viewId == R.id.psdk_tv_change_accout) {
            // Swaps the one-key layout for manual number entry.
            inspectVerifyLayout.setVisibility(View.GONE);
            normalVerifyLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.psdk_forbid_btn) {
            // Records a forbidden result and a login failure before closing the activity.
            LoginStatContext.getInstance().appendResult("forbidden", "forbidden", "env_check.action");
            LoginStatistics.onLoginFailed(getPageCode());
            activity.finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void requestSmsCode() {
        // Outside the allowed environment, the base class's submitSmsRequest is used. Otherwise
        // the helper sends a code to the typed number under a loading view.
        if (!isEnvAllowed()) {
            Pingback2.sendPassportPingback("get_sms", getPageCode());
            submitSmsRequest();
        } else {
            activity.showLoadingDefault(null);
            smsPresenter.sendVerifyCodeAsync(areaCode, getInputPhone(), new VerificationCallback() {
                @Override
                public void onFailure(String code, String message) {
                    // "G00000" keeps the loading view up and defers to the user's state. Any other
                    // non-empty code shows its message, and an empty code is treated as a network
                    // failure.
                    if ("G00000".equals(code)) {
                        handleVerifyState(false);
                        return;
                    }
                    if (!TextUtils.isEmpty(code)) {
                        activity.dismissLoading();
                        DialogHelper.showErrorDialog(activity, message, null);
                    } else {
                        activity.dismissLoading();
                        ToastUtils.showResToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }

                @Override
                public void onSuccess(String number) {
                    smsPresenter.startPhoneBindingWithAccount(activity, areaCode, getInputPhone());
                }
            });
        }
    }

    private void handleVerifyState(boolean fromSecure) {
        LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();
        // States other than 1, 2 and 3 take no action here.
        switch (loginInfo.getState()) {
            case 1:
                dispatchSmsSend(fromSecure);
                break;
            case 2:
                handleVerifyCode(loginInfo.getAction());
                break;
            case 3:
                activity.dismissLoading();
                showForbidLayout();
                break;
        }
    }

    private void dispatchSmsSend(boolean fromSecure) {
        // The secure path sends a code to securePhoneNumber; the other path sends one to the
        // number typed in the input.
        if (fromSecure) {
            sendVerifyCode();
        } else {
            requestSmsCode();
        }
    }

    private void handleVerifyCode(int code) {
        // Action 10 shows the one-key layout with the secure number, and 8 shows the forbidden
        // layout. Any other action requests verify info for the typed number with an empty third
        // argument.
        if (code == 10) {
            activity.dismissLoading();
            showInspectLayout(securePhoneNumber);
        } else if (code == 8) {
            activity.dismissLoading();
            showForbidLayout();
        } else {
            verifyPresenter.requestVerifyInfo(areaCode, getInputPhone(), "", getSmsBizType(), new VerifyAction() {
                @Override
                public void onForbidden() {
                    activity.dismissLoading();
                    showForbidLayout();
                }
            });
        }
    }

    private void startOneKeyVerify() {
        activity.showLoadingDefault(null);
        // The code is sent only after the protocol info request succeeds, and that follow-up is
        // posted to the main thread.
        smsPresenter.fetchProtocolInfo(activity, 26, new VerificationCallback() {
            @Override
            public void onFailure(String code, String message) {
                activity.dismissLoading();
                showErrorDialog(message);
            }

            @Override
            public void onSuccess(String response) {
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sendVerifyCode();
                    }
                });
            }
        });
    }

    /**
     * Sends to the stored secure number, so securePhoneNumber must already be set by the carrier check.
     */
    private void sendVerifyCode() {
        smsPresenter.sendPhoneCodeAsync(securePhoneNumber, new VerificationCallback() {
            @Override
            public void onFailure(String code, String message) {
                activity.dismissLoading();
                showErrorDialog(message);
            }

            @Override
            public void onSuccess(String number) {
                smsPresenter.startPhoneBinding(activity, securePhoneNumber);
            }
        });
    }

    private void checkSecureNumber(String secureNumber) {
        // Success stores the number the helper returns, replacing the carrier one, and starts
        // binding with it. "G00000" moves to state handling on the secure path; any other failure
        // falls back to manual entry.
        smsPresenter.sendPhoneCodeAsync(secureNumber, new VerificationCallback() {
            @Override
            public void onFailure(String code, String message) {
                if ("G00000".equals(code)) {
                    handleVerifyState(true);
                } else {
                    activity.dismissLoading();
                    showNormalLayout();
                }
            }

            @Override
            public void onSuccess(String secureNumber) {
                securePhoneNumber = secureNumber;
                smsPresenter.startPhoneBinding(activity, securePhoneNumber);
            }
        });
    }

    private void showForbidLayout() {
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.VISIBLE);
    }

    private void showNormalLayout() {
        // The default region is reloaded each time manual entry is shown, before the input window
        // style is applied.
        loadDefaultRegion();

        PbUiHelper.applyWindowStyle(phoneEditText, activity);
        normalVerifyLayout.setVisibility(View.VISIBLE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    private void showInspectLayout(String phone) {
        MobileLoginHelper.reportPrefetchStart();
        PbUiHelper.hideKeyboard(activity);

        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.VISIBLE);
        forbidLayout.setVisibility(View.GONE);

        // The stored number is shown behind a "+86 " prefix, so a value "N" appears as "+86 N".
        securePhoneText.setText("+86 " + phone);
        smsPresenter.setOperatorProtocol(activity, protocolText);
    }

    private void showErrorDialog(String message) {
        // An empty message is replaced by a default failure text. Closing the dialog always
        // returns to manual entry.
        String warnMsg = StringUtils.isEmpty(message) ? activity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone) : message;

        DialogHelper.showErrorDialog(activity, warnMsg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showNormalLayout();
            }
        });
    }

    private void fetchSecurePhone() {
        activity.showLoadingDefault(null);
        // A carrier check failure drops to manual entry. On success the number is stored and then
        // checked by checkSecureNumber.
        smsPresenter.checkCarrierAvailability(activity, new VerificationCallback() {
            @Override
            public void onFailure(String code, String message) {
                activity.dismissLoading();
                showNormalLayout();
            }

            @Override
            public void onSuccess(String secureNumber) {
                securePhoneNumber = secureNumber;
                checkSecureNumber(secureNumber);
            }
        });
    }
}
