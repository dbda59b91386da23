/*
 * Changes the account's bound phone number, first trying to bind a phone number obtained without
 * typing and falling back to the SMS form. onViewCreated reads flags from saved state or page
 * data, builds the views, then either shows the SMS form at once or calls loadPhoneNumber. That
 * number comes from page data or from a carrier lookup through PhoneVerificationHelper.
 * verifyPhoneNumber sends it to LoginRegisterManager, and the failure code and the user type then
 * choose the one-key view, the forbidden notice, the SMS form or an error dialog. Dismissing the
 * error dialog also leads to the SMS form.
 */
package com.iqiyi.pexui.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.inspection.PhoneInspector;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.register.AbsGetSmsCodeUI;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

import psdk.view.PCheckBox;

public class PhoneNumberChangeUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    private boolean mDeviceChangePhone;
    private boolean inspectFlag2;
    /**
     * When this equals 4, the SMS form's submit goes through PhoneInspector instead of a direct
     * SMS request.
     */
    private int pageActionVcode;
    private boolean bindPhoneEqualsMobile;//是否绑定的手机号与移动认证的手机号一样

    /**
     * Created in onViewCreated before any path that uses it, so requestPhoneNumber and
     * sendVerifyCode can rely on it being non-null.
     */
    private PhoneVerificationHelper verifyPresenter;

    /**
     * Set from page data or by a successful carrier lookup, and reused by sendVerifyCode for the
     * one-key bind. It is not written to the saved state, so after a restore it starts null and a
     * carrier lookup runs instead.
     */
    private String hiddenPhoneNum;
    private View normalVerifyLayout;
    /**
     * A stub, so the forbidden notice is inflated only the first time showForbiddenView needs it.
     */
    private ViewStub forbiddenLayout;
    private View mobileVerifyLayout;
    private TextView tipsView;
    private TextView securePhoneView;
    private TextView onKeyVerifyView;
    private TextView protocolView;
    private TextView changeAccountView;
    private PCheckBox protocolCheckBox;

    /**
     * If the page data is not a Bundle, the fields keep their defaults (false, 0, null), which
     * leads to the carrier lookup path.
     */
    private void restoreArguments() {
        Object arguments = activity.getPageData();
        if (arguments instanceof Bundle) {
            Bundle bundle = (Bundle) arguments;
            mDeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = bundle.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = bundle.getInt("page_action_vcode");
            hiddenPhoneNum = bundle.getString("psdk_hidden_phoneNum");
            bindPhoneEqualsMobile = bundle.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }
    }

    /**
     * A non-empty number already passed in skips the carrier lookup; otherwise the carrier is
     * asked for one.
     */
    private void loadPhoneNumber() {
        if (!TextUtils.isEmpty(hiddenPhoneNum)) {
            verifyPhoneNumber(activity, hiddenPhoneNum);
        } else {
            requestPhoneNumber();
        }
    }

    /**
     * Loading stays visible on success because verifyPhoneNumber shows its own loading and
     * dismisses it in every callback.
     */
    private void requestPhoneNumber() {
        activity.showLoadingDefault(null);
        verifyPresenter.checkCarrierAvailability(activity, new VerificationCallback() {
            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoading();
                showNormalVerifyView();
            }

            @Override
            public void onSuccess(String phone) {
                hiddenPhoneNum = phone;
                verifyPhoneNumber(activity, phone);
            }
        });
    }

    /**
     * Reached only from the one-key button after the protocol box is checked. A successful
     * protocol fetch re-runs the bind with the stored hiddenPhoneNum, and a failure shows the
     * error dialog.
     */
    private void sendVerifyCode() {
        activity.showLoadingDefault(null);
        verifyPresenter.fetchProtocolInfo(activity, 4, new VerificationCallback() {
            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoading();
                showErrorDialog(msg);
            }

            @Override
            public void onSuccess(String msg) {
                verifyPhoneNumber(activity, hiddenPhoneNum);
            }
        });
    }

    /**
     * An empty message, such as the "" from onNetworkError, falls back to the default
     * verify-failed text.
     */
    private void showErrorDialog(String msg) {
        String message = StringUtils.isEmpty(msg)
                ? activity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone)
                : msg;
        DialogHelper.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalVerifyView();
            }
        });
    }

    /**
     * A ViewStub has a parent only until it is inflated, so a second call hides the other two
     * layouts and returns without inflating again or re-binding the button.
     */
    private void showForbiddenView() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);

        View forbiddenView;
        if (forbiddenLayout.getParent() != null) {
            forbiddenView = forbiddenLayout.inflate();
        } else {
            forbiddenView = null;
        }
        if (forbiddenView == null) {
            return;
        }

        View forbiddenButton = forbiddenView.findViewById(R.id.psdk_forbid_btn);
        forbiddenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * INVISIBLE keeps the tips view's space in the layout. Both text buttons are routed to this
     * class's onClick, which tells them apart by view id.
     */
    private void showMobileVerifyView(String phone) {
        MobileLoginHelper.reportPrefetchStart();
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        securePhoneView.setText(phone);
        onKeyVerifyView.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        onKeyVerifyView.setText(R.string.psdk_on_key_bind_phone_num);
        changeAccountView.setText(R.string.psdk_bind_other_phone_num);
        verifyPresenter.setOperatorProtocol(activity, protocolView);
    }

    /**
     * Calling setVisibility on the stub also hides the inflated forbidden notice once it exists.
     * The submit listener is replaced on each call, so repeated calls do not stack handlers.
     */
    private void showNormalVerifyView() {
        normalVerifyLayout.setVisibility(View.VISIBLE);
        mobileVerifyLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("btn_change_phone", getPageCode());
                // Either flag sends the typed number through the inspection flow with this page's
                // area, biz type and page code. Otherwise the inherited SMS request runs directly.
                if (inspectFlag2 || pageActionVcode == 4) {
                    PhoneInspector.startInspection(activity, "", getInputPhone(), areaCode, getSmsBizType(), true, getPageCode());
                } else {
                    submitSmsRequest();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loadDefaultRegion();
        PbUiHelper.applyWindowStyle(phoneEditText, activity);
    }

    /**
     * Keeps an area code that is already set, for example from an earlier region choice, instead
     * of resetting it to the default region.
     */
    @Override
    protected void loadDefaultRegion() {
        if (!TextUtils.isEmpty(areaCode)) {
            regionText.setText(areaName);
        } else {
            super.loadDefaultRegion();
        }
    }

    /**
     * The bind uses the current refresh token and session id, with biz type 7 mapped through
     * ErrorCodeMapper. Success finishes the bind through PhoneInspector.
     */
    private void verifyPhoneNumber(final AccountBaseActivity activity, final String phone) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        String sessionId = LoginRegisterManager.getInstance().getSessionId();
        LoginRegisterManager.getInstance().setOrChangePhoneNum2(LoginRegisterManager.getInstance().getRefreshToken(),
                phone, "", "", sessionId, ErrorCodeMapper.mapErrorCode(getSmsBizType()), new LoginCallback() {
                    @Override
                    public void onFailure(String failureCode, String msg) {
                        // Loading is dismissed before any view switch, so the next screen is not
                        // covered by the spinner.
                        activity.dismissLoading();
                        PassportStatistics.recordError(getPageCode(), failureCode);
                        PbUiHelper.hideKeyboard(activity);
                        // For P00223 with a known user, type 10 switches to one-key verification
                        // and type 3 shows the forbidden notice. Other types show the SMS form
                        // without any dialog. A null user falls through to the error dialog.
                        if ("P00223".equals(failureCode)) {
                            LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();

                            if (loginInfo != null) {
                                // For example, P00223 with user type 10 keeps the same phone and
                                // offers one-key binding. Type 5 would show the plain SMS form.
                                if (loginInfo.getType() == 10) {
                                    showMobileVerifyView(phone);
                                } else if (loginInfo.getType() == 3) {
                                    showForbiddenView();
                                } else {
                                    showNormalVerifyView();
                                }
                                return;
                            }
                        }
                        showErrorDialog(msg);
                    }

                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        PhoneInspector.finishBind(activity, "", "", false);
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoading();
                        showErrorDialog("");
                    }
                });
    }

    /**
     * Both layouts start hidden, so nothing shows until onViewCreated or a callback picks which
     * layout is visible.
     */
    @Override
    public void initViews() {
        super.initViews();

        normalVerifyLayout = contentView.findViewById(R.id.psdk_normal_verify_layout);
        forbiddenLayout = (ViewStub) contentView.findViewById(R.id.psdk_forbidden_layout);
        mobileVerifyLayout = contentView.findViewById(R.id.psdk_mobile_verify_layout);
        tipsView = (TextView) contentView.findViewById(R.id.psdk_tips);
        securePhoneView = (TextView) contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        onKeyVerifyView = (TextView) contentView.findViewById(R.id.psdk_on_key_verify);
        protocolView = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        changeAccountView = (TextView) contentView.findViewById(R.id.psdk_tv_change_accout);
        protocolCheckBox = (PCheckBox) contentView.findViewById(R.id.psdk_cb_protocol_select_icon);
        contentView.findViewById(R.id.tv_bindmsg).setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.GONE);
    }

    @Override
    protected String getPageTitle() {
        return "PhoneNumberChangeUI";
    }

    @Override
    protected String getPageCode() {
        return "change_phone";
    }

    @Override
    protected boolean isMdeviceChangePhone() {
        return mDeviceChangePhone;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_bind_phone_new;
    }

    @Override
    protected int getAreaType() {
        return 3;
    }

    @Override
    protected int getSmsBizType() {
        return 7;
    }


    /**
     * Only the two text buttons set up in showMobileVerifyView route here. "Bind another number"
     * opens the SMS form, and one-key binding requires the protocol box to be checked. The null
     * check lets binding proceed when the layout has no checkbox.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.psdk_tv_change_accout) {
            showNormalVerifyView();
        } else if (id == R.id.psdk_on_key_verify) {
            if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
                ToastUtils.showToast(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            } else {
                sendVerifyCode();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Saves the four flags that onViewCreated reads back; the phone number itself is not among
     * them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", this.inspectFlag2);
        outState.putBoolean("isMdeviceChangePhone", this.mDeviceChangePhone);
        outState.putInt("page_action_vcode", this.pageActionVcode);
        outState.putBoolean("is_bind_phoneNum_equals_mobile_num", this.bindPhoneEqualsMobile);
    }

    /**
     * Order matters here: the flags must be read before choosing a path, the helper must exist
     * before loadPhoneNumber, and the views must be found before any show method touches them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initViews, because every view lookup there goes through contentView.
        contentView = view;
        if (savedInstanceState == null) {
            restoreArguments();
        } else {
            mDeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
            bindPhoneEqualsMobile = savedInstanceState.getBoolean("is_bind_phoneNum_equals_mobile_num");
        }

        verifyPresenter = new PhoneVerificationHelper();

        initViews();

        trackPageEnter();

        // When the bound number already matches the carrier number, the one-key attempt is skipped
        // and the SMS form shows directly.
        if (bindPhoneEqualsMobile) {
            showNormalVerifyView();
        } else {
            loadPhoneNumber();
        }
    }
}
