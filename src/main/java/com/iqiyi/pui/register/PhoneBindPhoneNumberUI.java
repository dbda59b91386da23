/*
 * Binds a phone number to the signed-in account, or hands the user off to a phone inspection when
 * that is needed. When the view is created, both verify layouts are hidden. A token is then
 * fetched, and the code tries to bind with it straight away. The bind result decides what the user
 * sees next: a one-key bind layout, a forbidden view, or the normal SMS layout. In the one-key
 * layout, tapping verify fetches a new token and passes it to PhoneInspector; the submit button
 * either starts an inspection or sends an SMS request, depending on a flag in the page arguments.
 */
package com.iqiyi.pui.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.iqiyi.pui.inspection.ContinueCallback;
import com.iqiyi.pui.inspection.PhoneInspector;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

import psdk.view.PCheckBox;

/**
 * Builds on AbsGetSmsCodeUI, using its submitButton, phoneEditText, areaCode, contentView and SMS
 * request. This class adds the one-key and forbidden paths, and it is the click listener for
 * submit, one-key verify and change account.
 */
public class PhoneBindPhoneNumberUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    /**
     * Read from page data or saved state and written back in onSaveInstanceState; nothing else in
     * this class reads it.
     */
    private int pageActionVcode;

    private View normalVerifyLayout;
    /**
     * Inflated only on the first showForbiddenView call.
     */
    private ViewStub forbiddenLayout;

    private View mobileVerifyLayout;
    private TextView tipsText;
    private TextView securePhoneNumText;
    private TextView onKeyVerifyText;
    private TextView protocolText;
    private TextView changeAccountText;
    private PCheckBox protocolCheckBox;

    /**
     * When true, submit starts an inspection instead of an SMS request, and the normal layout
     * relabels the submit button.
     */
    private boolean inspectFlag3;
    private PhoneVerificationHelper verifyHelper;
    /**
     * Set when fetchVerifyToken succeeds; showNormalLayout resets it to an empty string.
     */
    private String verifyToken;

    /**
     * super.initViews must run first because submitButton comes from the parent. Both layouts
     * start hidden until a bind or verify callback picks one.
     */
    private void initPageViews() {
        super.initViews();
        this.submitButton.setOnClickListener(this);

        normalVerifyLayout = contentView.findViewById(R.id.psdk_normal_verify_layout);
        forbiddenLayout = contentView.findViewById(R.id.psdk_forbidden_layout);

        mobileVerifyLayout = contentView.findViewById(R.id.psdk_mobile_verify_layout);
        tipsText = contentView.findViewById(R.id.psdk_tips);
        securePhoneNumText = contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        onKeyVerifyText = contentView.findViewById(R.id.psdk_on_key_verify);
        protocolText = contentView.findViewById(R.id.psdk_tv_protocol);
        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_select_icon);
        changeAccountText = contentView.findViewById(R.id.psdk_tv_change_accout);

        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.GONE);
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
        // Also passed through ErrorCodeMapper when binding, so the SMS and bind calls share one
        // business type.
        return 2;
    }

    @Override
    protected String getPageCode() {
        return "bind_number";
    }

    @Override
    protected String getPageTitle() {
        return "PhoneBindPhoneNumberUI";
    }

    /**
     * Runs only for a fresh page. If the page data is not a Bundle, the flag stays false and the
     * code stays 0.
     */
    private void readArguments() {
        Object arg = activity.getPageData();
        if(arg instanceof Bundle) {
            Bundle bundle = (Bundle) arg;
            inspectFlag3 = bundle.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = bundle.getInt("page_action_vcode");
        }
    }

    /**
     * Requests a token with type 4. On success the token goes to startInspection with verify type
     * 2. On failure the loading is dismissed and an error dialog is shown; closing the dialog
     * returns the user to the normal layout.
     */
    private void requestOnKeyVerify() {
        activity.showLoadingDefault(null);
        verifyHelper.fetchProtocolInfo(activity, 4, new VerificationCallback() {
            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoading();
                showVerifyError(msg);
            }

            @Override
            public void onSuccess(String token) {
                startInspection(token, 2, null);
            }
        });
    }

    private void showVerifyError(String msg) {
        showErrorDialog(msg);
    }

    /**
     * Calls setOrChangePhoneNum2 with the refresh token, the given value, two empty strings, the
     * session id and the mapped business type. On success, PhoneInspector.finishBind closes the
     * flow.
     */
    private void bindPhoneNumber(final AccountBaseActivity activity, final String phoneNumber) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        String sessionId = LoginRegisterManager.getInstance().getSessionId();
        LoginRegisterManager.getInstance().setOrChangePhoneNum2(
                LoginRegisterManager.getInstance().getRefreshToken(),
                phoneNumber,
                "",
                "",
                sessionId,
                ErrorCodeMapper.mapErrorCode(getSmsBizType()),
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        // The activity parameter hides the field, so the field is reached through
                        // the outer instance.
                        PhoneInspector.finishBind(PhoneBindPhoneNumberUI.this.activity, "", "", true);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        activity.dismissLoading();
                        PassportStatistics.recordError(getPageCode(), code);
                        PbUiHelper.hideKeyboard(activity);
                        // For code P00223 with user info present: login type 10 opens the one-key
                        // layout, login type 3 opens the forbidden view, and any other type
                        // returns with nothing shown. With null user info, or any other code, the
                        // normal layout is shown.
                        if("P00223".equals(code)) {
                            LoginInfo info = LoginManager.getInstance().getUserInfo();
                            if(info != null) {
                                if(info.getLoginType() == 10) {
                                    showOnKeyBind(phoneNumber);
                                } else if(info.getLoginType() == 3) {
                                    showForbiddenView();
                                }
                                return;
                            }
                        }
                        showNormalLayout();
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoading();
                        showNormalLayout();
                    }
                }
        );
    }

    private void clearToken() {
        verifyToken = "";
    }

    private void showForbiddenView() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);

        View forbiddenView = null;
        // A ViewStub leaves its parent once inflated, so a later call skips inflate, forbiddenView
        // stays null, and the method returns before adding another listener.
        if(forbiddenLayout.getParent() != null) {
            forbiddenView = forbiddenLayout.inflate();
        }
        if(forbiddenView == null) {
            return;
        }
        forbiddenView.findViewById(R.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activity.finish();


                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shows the one-key layout filled with the given number. The verify and change-account texts
     * are routed through onClick. The protocol text is set up by verifyHelper.
     */
    private void showOnKeyBind(String phoneNumber) {
        MobileLoginHelper.reportPrefetchStart();

        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);

        tipsText.setText(R.string.psdk_bind_phone_number_reason_bindphone);
        securePhoneNumText.setText(phoneNumber);
        onKeyVerifyText.setOnClickListener(this);
        onKeyVerifyText.setText(R.string.psdk_on_key_bind_phone_num);
        changeAccountText.setText(R.string.psdk_bind_other_phone_num);
        changeAccountText.setOnClickListener(this);

        verifyHelper.setOperatorProtocol(activity, protocolText);
    }

    /**
     * Clears any fetched token before switching layouts. The button is relabelled only when
     * inspectFlag3 is set; otherwise it keeps its layout text.
     */
    private void showNormalLayout() {
        clearToken();

        normalVerifyLayout.setVisibility(View.VISIBLE);
        mobileVerifyLayout.setVisibility(View.GONE);

        PbUiHelper.applyWindowStyle(phoneEditText, activity);
        if(inspectFlag3) {
            submitButton.setText(R.string.psdk_inspect_bind_phone);
        }
    }

    /**
     * An empty or null message falls back to a string resource. However the dialog is closed, the
     * normal layout follows.
     */
    private void showErrorDialog(String msg) {
        if(StringUtils.isEmpty(msg)) {
            msg = activity.getString(R.string.psdk_mobile_verify_failed_and_enter_bind_phone);
        }
        DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNormalLayout();
            }
        });
    }

    /**
     * Uses the phone number typed at that moment and the inherited area code, together with the
     * page code, so the inspector knows where the request came from.
     */
    private void startInspection(String token, int verifyType, ContinueCallback callback) {
        PhoneInspector.startInspectionWithCallback(
                activity,
                token,
                getInputPhone(),
                areaCode,
                verifyType,
                true,
                getPageCode(),
                callback
        );
    }

    /**
     * The device type decides both whether to fetch and which type to send. For type 5 nothing is
     * requested, and both layouts stay hidden as initPageViews left them.
     */
    private void fetchVerifyToken() {
        int accountType = LoginRegisterManager.getInstance().getDevice().type;
        if(accountType != 5) {
            activity.showLoadingDefault(null);
            verifyHelper.fetchProtocolInfo(activity, accountType, new VerificationCallback() {
                @Override
                public void onFailure(String code, String msg) {
                    // A failed token fetch falls back to manual entry.
                    activity.dismissLoading();
                    showNormalLayout();
                }

                @Override
                public void onSuccess(String token) {
                    verifyToken = token;
                    bindPhoneNumber(activity, verifyToken);
                }
            });
        }
    }

    /**
     * Every back press sends the psprt_back pingback. The key is consumed only when the result
     * code is -2, which redirects to UNDERLOGIN; otherwise false lets default back handling run.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPassportPingback("psprt_back", getPageCode());
            if(LoginManager.getInstance().getResultCode() == -2) {
                activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Routes clicks by view id. Every click, matched or not, is reported to the tracking helper at
     * the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_submit){
            Pingback2.sendPassportPingback("ar_register", getPageCode());
            if(inspectFlag3) {
                // With inspection on, an empty token is passed, so the inspector starts without a
                // prefetched token.
                startInspection("", 2, null);
            } else {
                submitSmsRequest();
            }
        } else if(id == R.id.psdk_tv_change_accout) {
            showNormalLayout();

        } else if(id == R.id.psdk_on_key_verify) {
            // A missing checkbox counts as accepted. An unchecked box shows a toast next to it and
            // stops.
            if(null != protocolCheckBox && !protocolCheckBox.isChecked()) {
                ToastUtils.showToastAtView(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            } else {
                requestOnKeyVerify();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stores the same keys readArguments reads, so onViewCreated can restore from saved state
     * instead of page data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag3);
        outState.putInt("page_action_vcode", pageActionVcode);
    }

    /**
     * Order matters. contentView must be set before initPageViews, and verifyHelper must exist before
     * fetchVerifyToken, whose callbacks can reach showOnKeyBind, which uses it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        initPageViews();
        loadDefaultRegion();

        // A null bundle means a fresh page, so the arguments come from page data; otherwise the
        // saved values win.
        if(savedInstanceState == null) {
            readArguments();
        } else {
            inspectFlag3 = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageActionVcode = savedInstanceState.getInt("page_action_vcode");
        }

        trackPageEnter();

        verifyHelper = new PhoneVerificationHelper();
        fetchVerifyToken();
    }

}
