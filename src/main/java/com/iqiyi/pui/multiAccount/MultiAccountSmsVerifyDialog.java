/*
 * A dialog fragment that confirms an account switch with an SMS code sent to a given phone number.
 * It is started in one of two ways. startVerify requests the code first and shows the dialog only
 * once the server accepts the request. A normal show lets onCreateView request the code itself.
 * The CountdownHandler built on this listener reports back through onCountdownTick and
 * onCountdownFinished, which drive the resend label. When the code input is complete and the
 * verify type is 30, the code is checked, the returned token is used to switch accounts, and on
 * success both the dialog and the host activity close.
 */
package com.iqiyi.pui.multiAccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import account.ui.helper.KeyboardUtils;
import account.ui.helper.PbUiHelper;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PDV;
import psdk.view.PTV;
import psdk.view.PVCE;

public class MultiAccountSmsVerifyDialog extends DialogFragment implements CountdownHandler.CountdownListener {
    private View rootView;
    private PVCE codeInput;
    private PTV resendText;
    /**
     * Set by startVerify. It tells onCreateView that the code was already sent, so only the
     * handler is messaged and no second request is made.
     */
    private boolean directSend = false;
    /**
     * Server verify type. 30 is the only value for which a typed code is submitted, and the only
     * one mapped to a non-zero page action.
     */
    private int verifyType;
    private String phoneNumber;
    private String areaCode;
    /**
     * Host activity, assigned in onAttach. The direct path in startVerify runs before attach, so
     * it uses its own parameter instead.
     */
    private PBActivity activity;
    /**
     * Receives messages 1 and 2 from the request callbacks and calls the CountdownListener methods
     * of this dialog.
     */
    private final CountdownHandler messageHandler = new CountdownHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a PBActivity, which the loading
        // calls, toasts and page launches all need.
        activity = (PBActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_layout_multi_account_dialog, container);
        setupWindow();
        bindViews(rootView);
        if (directSend) {
            // The SMS was already sent by startVerify, so requesting here would send a second one.
            messageHandler.sendEmptyMessage(1);
        } else {
            sendSmsCode();
        }
        return rootView;
    }

    private void exitDialog() {
        // Closing the dialog also finishes the host activity, so the close icon, the back key and
        // a successful switch all leave the page.
        dismiss();
        activity.finish();
    }

    private void setupWindow() {
        // This runs inside onCreateView, before DialogFragment sets the view as dialog content,
        // which requestFeature requires.
        Dialog dialog = requireDialog();
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.3f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.gravity = Gravity.CENTER;
        }
        // Outside taps are ignored, so only the back key and the close icon dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isPressBack;
                // Only the back key is consumed (returns true). Other keys return false, so the
                // dialog handles them as usual.
                if (KeyEvent.KEYCODE_BACK != keyCode) {
                    isPressBack = false;
                } else {
                    isPressBack = true;
                    exitDialog();
                }
                return isPressBack;
            }
        });
    }

    private void bindViews(View rootView) {
        codeInput = rootView.findViewById(R.id.et_verify_code);
        resendText = rootView.findViewById(R.id.tv_resend);
        ImageView closeIcon = (PDV) rootView.findViewById(R.id.psdk_iv_cancel);
        TextView tvPhone = rootView.findViewById(R.id.tv_phone);
        String maskPhone = PbUiHelper.maskString(null, phoneNumber, " **** ");
        // The masked number fills the sent-to hint.
        tvPhone.setText(getString(R.string.psdk_sms_sended, maskPhone));
        // Submission starts only when the input reports that the code is fully entered.
        codeInput.setInputFinishListener(new PVCE.InputFinishListener() {
            @Override
            public void onInputFinish(String smsCode) {
                onCodeInputFinished(smsCode);
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendSmsCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        KeyboardUtils.showSoftInput(codeInput);
    }

    /**
     * Handler for the second over-limit button. It passes the number, area code and mapped action
     * in a bundle to page 26.
     */
    private void openSmsPage(PBActivity activity, int verifyType, String phoneNumber, String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putInt("page_action_vcode", mapActionCode(verifyType));
        activity.launchPage26(false, false, bundle);
    }

    /**
     * Maps a verify type to a page action. For example, 30 gives 9 and also sets finger type 4,
     * while any other value gives 0 with no side effect. Both page openers call this, so finger
     * type is set each time either one runs.
     */
    private int mapActionCode(int action) {
        int res;
        switch (action) {
            case 30:
                res = 9;
                LoginRegisterManager.getInstance().setFingerType(4);
                break;
            default:
                res = 0;
        }
        return res;
    }

    /**
     * Handler for the first over-limit button. It builds the same bundle as openSmsPage but hands
     * it to startPhoneUpSmsDirect.
     */
    private void openVerifyPage(PBActivity activity, int verifyType, String phoneNumber, String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putInt("page_action_vcode", mapActionCode(verifyType));
        PbUiHelper.startPhoneUpSmsDirect(activity, bundle);
    }

    /**
     * Used by the normal show and by the resend label: the non-direct path with no safe token.
     */
    private void sendSmsCode() {
        requestSmsCode(activity, this, null, false);
    }

    /**
     * Asks the server to send the code. When useDirect is true the dialog is not yet shown: the
     * resend label is left alone and success shows the dialog. safeToken carries the slide-check
     * result when the request is retried.
     */
    private void requestSmsCode(final PBActivity activity, final Fragment fragment, String safeToken, final boolean useDirect) {
        if (!useDirect) {
            // Disabled while the request is in flight, so the resend label cannot start a second
            // request.
            resendText.setEnabled(false);
        }
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        PassportLoginManager.getInstance().sendSmsCodeForVerify(verifyType, phoneNumber,
            areaCode, safeToken, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess2(JSONObject data) {
                    // The response can arrive after the host has closed. In that case nothing is
                    // touched.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.dismissLoading();
                    String code = data.optString("code");
                    String msg = data.optString("msg");
                    LoginInfo loginInfo = UserSession.getInstance().getBindInfo();
                    // On success the non-direct path sends message 1. The direct path calls show
                    // instead.
                    if ("A00000".equals(code)) {
                        if (useDirect) {
                            // Showing here means the dialog appears only after a code was actually
                            // sent. onCreateView then skips its own send because directSend is
                            // true.
                            show(activity.getSupportFragmentManager(), "MultiAccountSmsVerifyDialog-->");
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else if ("P00223".equals(code) && loginInfo.getLevel() != 3) {
                        // Slide check when the bind level is not 3. The non-direct path passes
                        // this fragment and request code 30008, which onActivityResult retries.
                        // The direct path passes a null fragment and 30007.
                        PbUiHelper.startSlideSecureDetect(activity, fragment,
                            useDirect ? 30007 : 30008,
                            loginInfo.getToken(), verifyType);
                    } else {
                        if (!useDirect) {
                            messageHandler.sendEmptyMessage(2);
                        }
                        // P00174 opens the three-button over-limit dialog. Any other error code
                        // just shows the server message as a toast.
                        if ("P00174".equals(code)) {
                            showOverLimitDialog(activity, verifyType, areaCode, phoneNumber, msg);
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    }
                }

                @Override
                public void onFailure(Object data) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.dismissLoading();
                    // On a network failure, message 2 is sent on both paths and a generic retry
                    // toast is shown.
                    messageHandler.sendEmptyMessage(2);
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        );
    }

    private void showOverLimitDialog(final PBActivity activity,
        final int verifyType, final String areaCode, final String phoneNumber,
        String backEndMsg) {
        // Returns silently if the activity is no longer alive, so no dialog is built for it.
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        String msg;
        String title = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_title_tip);
        String cancelText = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        String smsBtn = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        String phoneBtn = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_other_phone_up);
        // A non-empty server message takes the place of the local over-limit text.
        msg = StringUtils.isEmpty(backEndMsg) ? activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips) : backEndMsg;
        Pingback2.sendSimplePingback("sxdx_dxsx");
        // The buttons are, in order, use upstream SMS, other phone, and cancel. Cancel gets a null
        // listener.
        DialogHelper.showThreeButtonDialog(activity, "", title, msg, smsBtn, phoneBtn, cancelText,
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openVerifyPage(activity, verifyType, phoneNumber, areaCode);
                    UserSession.getInstance().setActivity(activity);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            },
            new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UserSession.getInstance().setSmsEnabled(true);
                    openSmsPage(activity, verifyType, phoneNumber, areaCode);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            },
            null
        );
    }

    /**
     * Second step of the switch: the token from requestCheck is passed to showTip. On failure or
     * network error the input is cleared for another try. On success a toast names the new account
     * (empty if there is no auth state) and the dialog and host close.
     */
    private void verifyAndSwitchAccount(final AccountController api, String token) {
        api.showTip(token, new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                // isAdded guards getString and view access after the dialog has been removed.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils.showToast(activity, msg);
                // Both the text and the input's internal state are reset, so the next complete
                // entry fires the finish listener again.
                codeInput.setText(null);
                codeInput.resetInput();
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                codeInput.setText(null);
                codeInput.resetInput();
            }

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                AuthModels.AuthState authState = LoginManager.getInstance().getAuthState();
                String showName = authState != null ? authState.name : "";
                String toast = String.format(getString(R.string.psdk_use_account_login), showName);
                ToastUtils.showToast(activity, toast);
                exitDialog();
            }
        });
    }

    private void onCodeInputFinished(String smsCode) {
        // Only verify type 30 submits; any other type ignores the finished input.
        if (verifyType == 30) {
            submitVerifyCode(areaCode, phoneNumber, smsCode);
        }
    }

    /**
     * First step of the switch: checks the code against the current auth token, phone and area
     * code. The success payload is cast to String and used as the switch token.
     */
    private void submitVerifyCode(String areaCode, String phoneNumber, String smsCode) {
        final AccountController api = new AccountControllerImpl();
        api.requestCheck(LoginManager.getInstance().getAuthState().token, smsCode,
            phoneNumber, areaCode, new ResponseCallback() {
                @Override
                public void onSuccess2(Object data) {
                    if (!isAdded()) {
                        return;
                    }
                    // Clears the finger type 4 that was set before verification once the code has
                    // passed.
                    LoginRegisterManager.getInstance().setFingerType(0);
                    String token = (String) data;
                    verifyAndSwitchAccount(api, token);
                }

                @Override
                public void onFailure(Object data) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    // A String failure payload is shown as the server message; anything else falls
                    // back to the network toast.
                    if (data instanceof String) {
                        ToastUtils.showToast(activity, (String) data);
                    } else {
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                    codeInput.setText(null);
                    codeInput.resetInput();
                }
            }
        );
    }

    @Override
    public void onCountdownFinished() {
        if (!isAdded()) {
            return;
        }
        resendText.setTextcolorLevel(4);
        resendText.setEnabled(true);
        resendText.setText(getString(R.string.psdk_modify_pwd_emailsent_resend));
    }

    public void startVerify(int verifyType, String phone, String areaCode,
        PBActivity activity, String token) {
        directSend = true;
        this.verifyType = verifyType;
        this.phoneNumber = phone;
        this.areaCode = areaCode;
        requestSmsCode(activity, null, token, true);
    }

    @Override
    public void onCountdownTick(int countdown) {
        // For example, a countdown of 45 fills psdk_resend_count with 45, while the label stays
        // disabled at color level 3.
        if (!isAdded()) {
            return;
        }
        resendText.setTextcolorLevel(3);
        resendText.setEnabled(false);
        resendText.setText(getString(R.string.psdk_resend_count, countdown));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the non-direct slide check (30008) is handled here. On RESULT_OK the returned
        // token, or null when there is no intent, is used to request the code again.
        if (requestCode == 30008 && resultCode == Activity.RESULT_OK) {
            String safeToken = null;
            if (data != null) {
                safeToken = data.getStringExtra("token");
            }
            requestSmsCode(activity, this, safeToken, false);
        }
    }

    // 统计
    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each lifecycle override below calls super first, then forwards the event to the
        // analytics fragment tracker.
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
}
