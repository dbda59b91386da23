/*
 * Runs the page where a user types the SMS verification code sent to a phone number. onViewCreated
 * loads the phone, area code and flags from the page arguments or from saved state, builds the
 * views, then creates a VerifyPagePresenter that reads the page back through its VerifyPageHost
 * getters. Codes are requested through LoginApi.sendSmsCode when inspectFlag is set, and through
 * LoginRegisterManager otherwise. Each result lands in one of two SmsCodeCallback instances, which
 * clear the loading dialog and send message 1 to the shared CountdownHandler after a successful
 * send or message 2 after a failure. The countdown in turn drives the resend button text.
 */
package com.iqiyi.pui.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.pbui.lite.SmsCodeViewHolder;
import com.iqiyi.pbui.lite.VerifyActionListener;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.ProblemsDialog;
import com.iqiyi.pui.login.AbsMultiAccountUI;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.verify.page.VerifyPageHost;
import com.iqiyi.pui.verify.page.VerifyPagePresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.KeyboardUtils;
import account.ui.helper.PbUiHelper;

import app.login.callback.ErrorCodeMapper;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Several VerifyPageHost getters return fields whose names do not match the getter: getPhone
 * returns the typed code, getToken the phone number, getTitleText the area code, isEnabled
 * inspectFlag, isDarkMode fromSecondInspect and isLoginMode mdeviceChangePhone.
 */
public class PhoneVerifySmsCodeUI extends AbsMultiAccountUI implements CountdownHandler.CountdownListener, VerifyActionListener, VerifyPageHost {

    /**
     * Created in initViews, so it is null until onViewCreated runs, and every method that touches
     * it must run after that.
     */
    private SmsCodeViewHolder verifyCodeView;

    private TextView problemsView;
    /**
     * Kept so that onDestroyView can unregister the same listener that addKeyboardListener
     * returned.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private String phoneNumber;
    /**
     * Starts as "", but onViewCreated and restoreState read it from a Bundle with no default, so
     * it can become null after recreation.
     */
    private String areaCode = "";
    private String areaName = "";
    private boolean baseLine = false;
    /**
     * While true, the back key opens a confirm dialog instead of leaving the page; the dialog's
     * leave button clears it.
     */
    private boolean backPromptEnabled = true;
    /**
     * Built with this page as its listener, so ticks and the finish event come back to
     * onCountdownTick and onCountdownFinished.
     */
    private final CountdownHandler handler = new CountdownHandler(this);
    /**
     * Filled only by onRetry, so getPhone returns null before the first submit.
     */
    private String smsCode;

    private View elderToastView;

    /**
     * Created once on first use, so its list of problems is fixed by the pageActionType in force
     * at that moment.
     */
    private ProblemsDialog problemsDialog;

    private String hiddenPhoneNumber;
    private boolean mdeviceChangePhone = false;

    /**
     * Selects the page code, the mapped verify type, the problems list and several error paths; it
     * is 0 when the argument is absent.
     */
    private int pageActionType;
    private boolean inspectFlag;
    //是否从二次验证来的
    private boolean fromSecondInspect;

    private VerifyPagePresenter verifyPresenter;

    @Override
    protected void onMultiAccountDismiss() {
        FingerLoginHelper.guideFingerRegister(activity);
    }

    private String formatPhoneNumber() {
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }

    /**
     * The mapped value is what requestFingerVerify, requestFingerVerifyWithExtra and the slide
     * check receive as the verify type.
     */
    private int getVerifyType() {
        return ErrorCodeMapper.mapErrorCode(pageActionType);
    }

    /**
     * Returns without changes when the page data is not a Bundle, leaving the field defaults.
     * Missing keys give "" for the phone and area code, null for areaName and the hidden number,
     * false for the flags and 0 for pageActionType.
     */
    private void readArguments() {
        Object data = activity.getPageData();
        if (data == null || !(data instanceof  Bundle)) return;
        Bundle bundle = (Bundle) data;
        phoneNumber = bundle.getString("phoneNumber", "");
        areaCode = bundle.getString("areaCode", "");
        areaName = bundle.getString("areaName");
        hiddenPhoneNumber = bundle.getString("psdk_hidden_phoneNum");
        inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
        baseLine = bundle.getBoolean("isBaseLine", false);
        //是否为本机换绑手机
        mdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone", false);
        pageActionType = bundle.getInt("page_action_vcode");
        fromSecondInspect = bundle.getBoolean("from_second_inspect");
    }

    /**
     * The loading dialog shown here is dismissed by whichever callback method answers the request.
     */
    private void sendVerifyCode() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        if (inspectFlag) {
            LoginApi.sendSmsCode(phoneNumber, LoginRegisterManager.getInstance().getRefreshToken(), LoginRegisterManager.getInstance().getLocalSecret(), areaCode, inspectCallback);
        } else {
            LoginRegisterManager.getInstance().requestFingerVerify(getVerifyType(), phoneNumber, areaCode, verifyCallback);
        }
    }

    /**
     * The code itself travels through getPhone, which returns smsCode, so onRetry must build
     * smsCode before calling this.
     */
    private void submitVerifyCode(int actionType) {
        verifyPresenter.handleLoginAction(actionType, getPhone(), "");
    }

    /**
     * Saved values are used only when the arguments gave no phone number. On a first launch data
     * is null, and the argument values stay in place.
     */
    private void restoreState(Bundle data) {
        if (TextUtils.isEmpty(phoneNumber) && data != null) {
            phoneNumber = data.getString("phoneNumber");
            areaCode = data.getString("areaCode");
        }
        verifyCodeView.smsPhoneText.setText(formatPhoneNumber());
        // Sends message 1 each time the view is built; onDestroyView removes pending messages of
        // that kind.
        handler.sendEmptyMessage(1);
        verifyCodeView.pendingCode = null;
    }

    private boolean isSpecialAccount() {
        return LoginRegisterManager.getInstance().getDevice().type == 4;
    }

    private boolean isBackPromptEnabled() {
        return backPromptEnabled;
    }

    private void jumpToUseUpVerify() {
        activity.launchPhoneInspect(false, phoneNumber, areaCode, pageActionType);
    }

    /**
     * When isKeyConsumed accepts the action type, a limit dialog is shown, in its simple form in
     * elder mode. Otherwise a toast shows msg, falling back to the default over-limit text when
     * msg is empty.
     */
    private void handleSendError(String msg) {
        if (isKeyConsumed(pageActionType)) {
            if (EditTextStyler.isElderMode()) {
                showSmsLimitSimpleDialog(inspectFlag, fromSecondInspect, mdeviceChangePhone, getPageTag2(), phoneNumber, areaCode, pageActionType, msg);
            } else {
                showSmsLimitDialog(inspectFlag, fromSecondInspect, mdeviceChangePhone, getPageTag2(), phoneNumber, areaCode, pageActionType, msg);
            }
        } else {
            String error = StringUtils.isEmpty(msg) ? activity.getString(R.string.psdk_sms_over_limit_tips) : msg;
            ToastUtils.showToastMessage(activity, error);
        }
    }

    private void openHelpPage() {
        Pingback2.sendPassportPingback("psprt_help", getPageCode());
        PassportFacade.getAccountManager().openHelpPage(activity);
    }

    /**
     * Both entries send their own pingback. Without phone login support, the appeal entry falls
     * back to the same help page openHelpPage opens.
     */
    private void openAppealPage() {
        Pingback2.sendPassportPingback("psprt_appeal", getPageCode());
        if (PassportHelper.isPhoneLoginSupported()) {
            PassportHelper.notifyTransition();
        } else {
            PassportFacade.getAccountManager().openHelpPage(activity);
        }
    }

    /**
     * Acts only for action type 130, where it reports an empty finger result before the page is
     * left.
     */
    private void clearLoginState() {
        if (pageActionType == 130) {
            FingerLoginHelper.notifyFingerResult("", "");
        }
    }

    private void sendHandlerMessage(final int action) {
        if (handler != null) handler.sendEmptyMessage(action);
    }

    /**
     * Applies the window style to the focused code block after a 100 ms delay instead of during
     * onViewCreated.
     */
    private void postFocusDelayed() {
        verifyCodeView.getCurrentBlock().postDelayed(new Runnable() {
            @Override
            public void run() {
                PbUiHelper.applyWindowStyle(verifyCodeView.getCurrentBlock(), activity);
            }
        }, 100);
    }

    /**
     * Action types 1 and 2 show the verify3 list and all other types show verify2. Each tap is
     * routed by its index together with the action type. A pingback is sent every time the dialog
     * is shown, not only when it is first built.
     */
    private void showProblemsDialog() {
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(activity);
            if (pageActionType == 2 || pageActionType == 1) {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify3));
            } else {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify2));
            }
            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    problemsDialog.dismiss();
                    // Example: with type 2, row 0 gives the over-limit toast and row 1 the help
                    // page. With type 1, row 0 gives the use-up choice. With any other type, row 0
                    // opens the appeal entry and row 2 the help page. Row 1 follows isKeyConsumed
                    // for every type except 2.
                    switch (i) {
                        case 0:
                            if (pageActionType == 2) {
                                showOverLimitTips();
                            } else if (pageActionType == 1) {
                                showSmsChooseTips();
                            } else {
                                openAppealPage();//申诉
                            }
                            break;
                        case 1:
                            if (pageActionType == 2) {
                                openHelpPage();
                            } else if (isKeyConsumed(pageActionType)) {
                                showSmsChooseTips();
                            } else {
                                showOverLimitTips();
                            }
                            break;
                        case 2://帮助中心
                            openHelpPage();
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                }
            });
        }
        problemsDialog.show();
        Pingback2.sendPassportPingback("psprt_help", getPageCode());
    }

    /**
     * Does nothing when the activity is no longer alive. The cancel button only logs a pingback;
     * the second button logs and then calls jumpToUseUpVerify.
     */
    private void showSmsChooseTips() {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        Pingback2.sendSimplePingback("sxdx_ydwt");
        ConfirmDialog.createTwoButtonDialog(activity,
                getString(R.string.psdk_sms_choose_tips),
                getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("sxdx_ydwt_qx", "sxdx_ydwt");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                getString(R.string.psdk_sms_btn_use_up),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("sxdx_ydwt_sxyz", "sxdx_ydwt");
                        jumpToUseUpVerify();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );
    }

    /**
     * The pingback is sent even when the fragment is detached; only the toast needs the page to be
     * added.
     */
    private void showOverLimitTips() {
        Pingback2.sendPassportPingback("psprt_smsdelay", getPageCode());
        if (!isAdded()) return;
        ToastUtils.showToast(activity, R.string.psdk_sms_over_reg_tips);
    }

    private void initViews() {
        verifyCodeView = new SmsCodeViewHolder(contentView, this);
        problemsView = contentView.findViewById(R.id.tv_problems);
        // The problems dialog opens only when interflow is available or the appeal switch in
        // PassportPrefs is on; otherwise an error tip is shown with an empty dismiss listener.
        problemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The problems dialog opens only when interflow is active or
                // PassportPrefs.isOpenAppealSys() holds (the appeal entry is open). Otherwise an error dialog with a no-op dismiss
                // listener is shown.
                if (InterflowManager.isInterflowAvailable(activity) || PassportPrefs.isOpenAppealSys(activity)) {
                    showProblemsDialog();
                } else {
                    DialogHelper.showErrorDialog(activity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Fresh bottom-centred layout params are built on every visibility change. When the
        // keyboard shows, the bottom margin becomes the keyboard height minus 20, so with an 800
        // px keyboard the link sits 780 px above the bottom; when it hides, the margin stays 0.
        layoutListener = KeyboardUtils.addKeyboardListener(activity, new KeyboardUtils.KeyboardCallback() {
            @Override public void onKeyboardVisibilityChanged(boolean show) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (show) params.bottomMargin = KeyboardUtils.getKeyboardHeight(activity) - 20;
                problemsView.setLayoutParams(params);
            }

            @Override public void onLayoutChanged(boolean show, Rect rect, View root) {}

            @Override public void onKeyboardHeight(int heightPixels) {}
        });

        // Stays hidden until handleVerifyError reveals it, and onBack hides it again; it may be
        // absent from the non-elder layout, hence the null checks.
        elderToastView = contentView.findViewById(R.id.psdk_elder_toast_info_iv);
    }

    @Override
    public boolean isShowing() {
        return isAdded();
    }

    @Override
    public void onBack() {
        if (elderToastView != null) elderToastView.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes the message into the activity's loading dialog rather than a toast.
     */
    @Override
    public void showToast(String msg) {
        activity.showLoadingDefault(msg);
    }

    /**
     * Answers the inspect path in sendVerifyCode. Every method returns at once when the fragment
     * is detached, since the activity views may be gone.
     */
    private final SmsCodeCallback inspectCallback = new SmsCodeCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            // Clears every block and moves input back to the first one, so the new code is typed
            // from the start.
            verifyCodeView.currentIndex = 0;
            for (TextView codeBlock : verifyCodeView.codeBlocks) {
                codeBlock.setText(null);
            }
            handler.sendEmptyMessage(1);
            PbUiHelper.applyWindowStyle(verifyCodeView.getCurrentBlock(), activity);
        }

        @Override
        public void onNetworkError(Object error) {
            if (!isAdded()) return;
            activity.dismissLoading();
            handler.sendEmptyMessage(2);
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        // Unlike the network and failure branches, this one sends no message to the countdown
        // handler.
        @Override
        public void onOverLimit(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", getPageCode());
            handleSendError(msg);
        }

        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            PassportStatistics.recordError(getPageCode(), code);
            handler.sendEmptyMessage(2);
            ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
        }
    };

    /**
     * Re-enables the resend button with its original text once the countdown ends.
     */
    @Override
    public void onCountdownFinished() {
        if (!isAdded()) return;
        verifyCodeView.verifyCodeText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        verifyCodeView.verifyCodeText.setEnabled(true);
    }

    /**
     * Clears any pending code, shows loading, then concatenates the blocks in order. Blocks
     * "1","2","3","4","5","6" give "123456". smsCode is reset to "" first so that a second call
     * does not append to the first code.
     */
    @Override
    public void onRetry() {
        verifyCodeView.pendingCode = null;
        Pingback2.sendPassportPingback("iv_sent", getPageCode());
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));

        smsCode = "";
        for (EditText et : verifyCodeView.codeBlocks) {
            smsCode += et.getText().toString();
        }
        submitVerifyCode(pageActionType);
    }

    @Override
    public int getType() {
        return pageActionType;
    }

    /**
     * Answers the LoginRegisterManager requests, both from sendVerifyCode and from the slide-check
     * result in onActivityResult.
     */
    private final SmsCodeCallback verifyCallback = new SmsCodeCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            verifyCodeView.currentIndex = 0;
            for (TextView codeBlock : verifyCodeView.codeBlocks) {
                codeBlock.setText(null);
            }
            handler.sendEmptyMessage(1);
            PbUiHelper.applyWindowStyle(verifyCodeView.getCurrentBlock(), activity);
        }

        @Override
        public void onOverLimit(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", getPageCode());
            handleSendError(msg);
        }

        @Override
        public void onNetworkError(Object token) {
            if (!isAdded()) return;
            activity.dismissLoading();
            handler.sendEmptyMessage(2);
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            PassportStatistics.recordError(getPageCode(), code);
            handler.sendEmptyMessage(2);
            final LoginInfo loginInfo = LoginManager.getInstance().getUserInfo();
            // P00223 opens the slide security check unless the login type is 3; its third
            // argument, 2, is the same value onActivityResult tests as the request code.
            if ("P00223".equals(code) && loginInfo.getLoginType() != 3) {
                //跳转到安全校验页
                PbUiHelper.startSlideSecureDetect(activity, activity.getCurrentPage(), 2, loginInfo.getUserId(), getVerifyType());
            } else if ("P00421".equals(code)) {
                // P00421 and P00422 each show a single OK dialog whose click logs a code-specific
                // pingback; a separate simple pingback is sent as soon as the dialog is created.
                ConfirmDialog.createOneButtonDialog(activity, msg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("psprt_P00421_1/1", getPageCode());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                Pingback2.sendSimplePingback("ver_versmstop");
            } else if ("P00422".equals(code)) {
                ConfirmDialog.createOneButtonDialog(activity, msg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("psprt_P00422_1/1", getPageCode());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                Pingback2.sendSimplePingback("ver_vercounttop");
            } else {
                ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
            }
        }
    };

    @Override
    public CountdownHandler getLiteHelper() {
        return handler;
    }

    @Override
    public String getUrl() {
        return getPageCode();
    }

    @Override
    public void onViewClick(View v) {
        PbUiHelper.applyWindowStyle(v, activity);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // A back pingback is sent for every back key, whether or not the prompt is then shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPassportPingback("psprt_back", getPageCode());
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackPromptEnabled()) {
            // The key is consumed even when the fragment is detached, so back does nothing in that
            // state.
            if (!isAdded()) return true;
            ConfirmDialog.createTwoButtonDialog(activity,
                    activity.getString(R.string.psdk_get_verify_code_back_tip),
                    getString(R.string.psdk_no_wait),
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("psprt_cncl", getPageCode());
                            // Turning the prompt off first means any later back key reaches
                            // super.onKeyEvent instead of reopening this dialog. For a type 4
                            // device the page moves through launchPageMinus2 instead of the normal
                            // back handling.
                            setBackPromptEnabled(false);
                            clearLoginState();
                            if (isSpecialAccount()) {
                                activity.launchPageMinus2(true, true, null);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            activity.handleBackKey();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    },
                    getString(R.string.psdk_wait_again),
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Keeps the prompt on, so the next back key asks again.
                            setBackPromptEnabled(true);
                            Pingback2.sendPassportPingback("psprt_ok", getPageCode());
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }
            );
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * Resend entry point: it logs a resend pingback and runs the same request path as the first
     * send.
     */
    @Override
    public void onConfirm() {
        Pingback2.sendPassportPingback("iv_resent", getPageCode());
        sendVerifyCode();
    }

    @Override
    public void finishPage() {
        activity.cancelOrFinish();
    }

    public void setCodeText(String code) {
        verifyCodeView.fillCode(code);
    }

    @Override
    public String getPhone() {
        return smsCode;
    }

    /**
     * Both arguments are optional: an empty msg skips the toast and an empty code skips error
     * recording, but the code input is always reset.
     */
    public void showVerifyError(String msg, String code) {
        if (!StringUtils.isEmpty(msg)) {
            ToastUtils.showToastMessage(getActivity(), msg);
        }
        if (!StringUtils.isEmpty(code)) {
            PassportStatistics.recordError(getPageCode(), code, "1/1");
        }
        //重置UI
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 2 and RESULT_OK, the code is requested again with the returned "token"
        // extra, which is null when no Intent came back. Every other result is passed to the
        // presenter.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            showToast(getString(R.string.psdk_loading_wait));
            sendHandlerMessage(1);
            String accessToken = null;
            if (null != data) {
                accessToken = data.getStringExtra("token");
            }
            LoginRegisterManager.getInstance().requestFingerVerifyWithExtra(getVerifyType(), phoneNumber, areaCode, accessToken, verifyCallback);
        } else {
            verifyPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The null check covers a fragment destroyed before onViewCreated created the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyPresenter != null) {
            verifyPresenter.release();
        }
    }

    /**
     * Runs before the view is gone, so the keyboard listener and queued countdown messages stop
     * referring to views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear context references.
        KeyboardUtils.removeKeyboardListener(activity, layoutListener);
        // Remove pending countdown messages.
        handler.removeMessages(1);
    }

    /**
     * Uses the same keys as readArguments so that onViewCreated can restore either source. smsCode
     * and backPromptEnabled are not saved, so after recreation the prompt is on again and getPhone
     * returns null until the next submit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putBoolean("isBaseLine", baseLine);
        outState.putBoolean("isMdeviceChangePhone", mdeviceChangePhone);
        outState.putInt("page_action_vcode", pageActionType);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        // Saved state takes priority over the arguments. Strings read here have no default, so
        // missing keys become null rather than "".
        if (savedInstanceState == null) {
            readArguments();
        } else {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            baseLine = savedInstanceState.getBoolean("isBaseLine");
            mdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            pageActionType = savedInstanceState.getInt("page_action_vcode");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNumber = savedInstanceState.getString("psdk_hidden_phoneNum");
        }
        // initViews must come before restoreState because restoreState writes into verifyCodeView;
        // the presenter is created last, after the views exist.
        initViews();
        restoreState(savedInstanceState);
        postFocusDelayed();
        trackPageEnter();
        verifyPresenter = new VerifyPagePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        // Elder mode selects a separate layout; the elder toast view is looked up in it by id.
        return EditTextStyler.isElderMode() ? R.layout.psdk_verify_code_elder : R.layout.psdk_verify_code;
    }

    /**
     * Example: a missing argument leaves pageActionType at 0, which yields
     * "bn_input_verification". Type 9 is decided at call time from the LoginManager remembered and
     * phone-bound state, so its code can change between calls.
     */
    @Override
    protected String getPageCode() {
        if (pageActionType == 5) {
            return "resl_input_verification";
        } else if (pageActionType == 4) {
            return "sl_input_verification";
        } else if (pageActionType == 1) {
            return "input_verification";
        } else if (pageActionType == 3) {
            return "xsb_sryzm";
        } else if (pageActionType == 9){
            if (LoginManager.getInstance().isRemembered()) {
                return "ol_verification_sms";
            } else if (LoginManager.getInstance().isPhoneBound()) {
                return "al_verification_sms";
            } else {
                return "input_verification_phone";
            }
        } else if(pageActionType == 8) {
            return "al_findpwd_input_verification";
        } else {
            return "bn_input_verification";
        }
    }

    @Override
    public boolean isLoginMode() {
        return mdeviceChangePhone;
    }

    @Override
    public String getTitleText() {
        return areaCode;
    }

    @Override
    public boolean isEnabled() {
        return inspectFlag;
    }

    @Override
    public String getToken() {
        return phoneNumber;
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoading();
    }

    @Override
    public AccountBaseUIPage getBasePage() {
        return this;
    }

    /**
     * Always returns an empty string; the presenter gets no error code from this page.
     */
    @Override
    public String getErrorCode() {
        return "";
    }

    @Override
    public String getPageTag2() {
        return hiddenPhoneNumber;
    }

    @Override
    public boolean isDarkMode() {
        return fromSecondInspect;
    }

    @Override protected String getPageTitle() {
        return "PhoneVerifyCodeUI";
    }

    public void setBackPromptEnabled(boolean backPromptEnabled) {
        this.backPromptEnabled = backPromptEnabled;
    }

    /**
     * Clears the pending code and every block, and sets the cooldown lines enabled and selected.
     * Focus returns to block 0. The holder then stays in cooldown until its resetTask runs 650 ms
     * later.
     */
    @Override
    public void refresh() {
        verifyCodeView.pendingCode = null;
        for (View line : verifyCodeView.cooldownLines) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        verifyCodeView.currentIndex = 0;
        verifyCodeView.getCurrentBlock().requestFocus();
        for (TextView codeBlock : verifyCodeView.codeBlocks) {
            codeBlock.setText(null);
        }
        verifyCodeView.inCooldown = true;
        verifyCodeView.resetHandler.postDelayed(verifyCodeView.resetTask, 650L);
    }

    /**
     * Does nothing outside elder mode. P00950 on a PhoneAccountActivity shows a device-count
     * dialog whose dismissal turns off the back prompt and leaves the page; any other code reveals
     * the elder toast view.
     */
    public void handleVerifyError(String code) {
        if (!EditTextStyler.isElderMode()) {
            return;
        }

        if ("P00950".equals(code) && activity instanceof PhoneAccountActivity) {
            String moreDevice = activity.getString(R.string.psdk_login_more_device_count);
            ConfirmDialog.showOkDialogWithDismiss(activity, moreDevice, code, getPageCode(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (activity != null) {
                        setBackPromptEnabled(false);
                        activity.handleBackKey();
                    }
                }
            });
            return;
        }
        if (elderToastView != null) elderToastView.setVisibility(View.VISIBLE);
    }

    @Override
    public PUIPageActivity getActivity2() {
        return activity;
    }

    /**
     * Disables the resend button and shows the remaining count i on it; onCountdownFinished
     * re-enables it.
     */
    @Override
    public void onCountdownTick(int i) {
        if (!isAdded()) return;
        verifyCodeView.verifyCodeText.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, i));
        verifyCodeView.verifyCodeText.setEnabled(false);
    }
}
