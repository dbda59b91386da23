/*
 * Dialog that sends an SMS code to a phone, takes the typed code and submits it to bind or unbind
 * a device, depending on smsType. showVerifyCode stores the type, phone and delete id and sends
 * the first code. The dialog shows itself only when that first send succeeds, and onCreateDialog
 * then starts the countdown instead of sending again. Resends go through sendSmsCode with the
 * first-show flag off, and a slider-check result that returns with request code 9595 triggers a
 * resend with its token. The countdown listener callbacks lock and unlock the resend link. A
 * completed code entry calls submitVerifyCode, which reports back through VerifyResultListener.
 */
package com.iqiyi.pexui.mdevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import account.ui.helper.PbUiHelper;
import psdk.view.PTV;
import psdk.view.PVCE;

public class VerifyCodeDialog extends DialogFragment implements CountdownHandler.CountdownListener {
    private String phone;
    private String deleteId;
    private int smsType;
    /**
     * Set by showVerifyCode; it tells onCreateDialog that the first code was already sent, so only
     * the countdown message is posted.
     */
    private boolean sendOnStart = false;
    /**
     * Set in onAttach. requestSmsCode and the verify callbacks use this field, while the first
     * send uses the activity passed to showVerifyCode.
     */
    private PBActivity activity;
    /**
     * Built with this dialog as its CountdownListener. Message 1 is posted after a code goes out,
     * and message 2 after a failed resend or a network failure.
     */
    private final CountdownHandler messageHandler = new CountdownHandler(this);

    private PVCE codeInput;
    private VerifyResultListener verifyResultListener;
    private PTV resendView;

    /**
     * onSuccess fires only when the submit reply has code A00000; onCodeSubmitted fires as soon as
     * a code is handed off, before any reply.
     */
    interface VerifyResultListener {
        void onSuccess();

        void onCodeSubmitted(String code);
    }

    /**
     * Maps the SMS type to the page's vcode value and sets the auth cookie for two of the types.
     * Example: 52 gives 23, 29 gives 22, and 25 and 24 both give 6 but set the cookie to 1 and to
     * empty; any other type gives 0 and leaves the cookie alone.
     */
    private int mapActionToVcode(int smsType) {
        int vcode = 0;
        switch (smsType) {
            case 52:
                vcode = 23;
                break;
            case 29:
                vcode = 22;
                break;
            case 25:
                vcode = 6;
                LoginRegisterManager.getInstance().setAuthCookie("1");
                break;
            case 24:
                vcode = 6;
                LoginRegisterManager.getInstance().setAuthCookie("");
                break;
        }
        return vcode;
    }

    private void initViews(View view) {
        codeInput = view.findViewById(R.id.et_verify_code);
        resendView = view.findViewById(R.id.tv_resend);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView phoneView = view.findViewById(R.id.tv_phone);
        // The phone is passed through maskString with a spaced run of stars before it appears in
        // the sent-code message.
        String maskPhone = PbUiHelper.maskString(null, phone, " **** ");
        phoneView.setText(getString(R.string.psdk_sms_sended, maskPhone));

        // Submission is triggered when the input reports that it is complete; there is no separate
        // confirm button.
        codeInput.setInputFinishListener(new PVCE.InputFinishListener() {
            @Override
            public void onInputFinish(String code) {
                submitVerifyCode(code);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                VerifyCodeDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                requestSmsCode();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds the same bundle as jumpToSecurityPage (area code, phone, mapped vcode and deleteId)
     * but opens it in the activity through launchPage26. Building it runs mapActionToVcode, which
     * may change the auth cookie.
     */
    private void openVerifyPage(final PBActivity activity, final int smsType, final String phone, final String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phone);
        bundle.putInt("page_action_vcode", mapActionToVcode(smsType));
        bundle.putString("key_to_delete_id", deleteId);
        activity.launchPage26(false, false, bundle);
    }

    /**
     * Uses the same bundle as openVerifyPage but hands it to startPhoneUpSmsDirect.
     */
    private void jumpToSecurityPage(final PBActivity activity,
                                    final int smsType, final String phone,
                                    final String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phone);
        bundle.putInt("page_action_vcode", mapActionToVcode(smsType));
        bundle.putString("key_to_delete_id", deleteId);
        PbUiHelper.startPhoneUpSmsDirect(activity, bundle);
    }


    /**
     * Resend path: uses the attached activity, passes no token and marks the call as not the first
     * show.
     */
    private void requestSmsCode() {
        sendSmsCode(activity, this, null,  false);
    }

    private void sendSmsCode(final PBActivity activity, final Fragment fragment, final String token, final boolean isFirstShow) {
        // Only resends disable the link at once; on the first send from showVerifyCode the
        // dialog's views are not built yet.
        if (!isFirstShow) {
            resendView.setEnabled(false);
        }
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        // The area code is read once and reused if the over-limit dialog is shown.
        final String areaCode = VipInfoUtils.getUserAreaCode();
        MdeviceApiNew.getSmsCode(smsType, phone,areaCode, token, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject object) {
                        // A reply that reaches a missing or finishing activity is ignored.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.dismissLoading();

                        String code = object.optString("code");
                        String msg = JsonUtils.readString(object, "msg");
                        LoginInfo loginInfo = UserSession.getInstance().getBindInfo();
                        // On A00000 a first send shows the dialog itself, while a resend posts
                        // message 1 to start the countdown.
                        if ("A00000".equals(code)) {
                            if (isFirstShow) {
                                VerifyCodeDialog.this.show(activity.getSupportFragmentManager(), "VerifyCodeDialog");
                            } else {
                                messageHandler.sendEmptyMessage(1);
                            }
                        } else if ("P00223".equals(code) && loginInfo.getVerifyLevel() != 3) {
                            PbUiHelper.startSlideSecureDetect(activity, fragment, isFirstShow?9494:9595, loginInfo.getToken(), smsType);
                        } else {
                            // Any other code posts message 2 on resends, then shows the over-limit
                            // dialog for P00174 or the server message otherwise.
                            if (!isFirstShow) {
                                messageHandler.sendEmptyMessage(2);
                            }
                            if ("P00174".equals(code)) {
                                showOverLimitDialog(activity, smsType, areaCode, phone, msg);
                            } else {
                                ToastUtils.showToast(activity, msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object object) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.dismissLoading();
                        // Unlike onSuccess2, a network failure posts message 2 even on the first
                        // send.
                        messageHandler.sendEmptyMessage(2);
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
        );
    }

    /**
     * Returns at once if the activity is no longer alive; an empty server message is replaced by
     * the default over-limit tip.
     */
    private void showOverLimitDialog(final PBActivity activity,
                                     final int smsType,
                                     final String areaCode,
                                     final String phone,
                                     String msg) {
        if (!StringUtils.isActivityAlive(activity)) return;
        if (StringUtils.isEmpty(msg)) {
            msg = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
        }

        String title = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_title_tip);
        String cancelTxt = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        String btnUsePhoneTx = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        String btnOtherPhoneTx = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_other_phone_up);

        Pingback2.sendSimplePingback("sxdx_dxsx");
        // The first button opens the page through startPhoneUpSmsDirect and records the activity
        // in UserSession. The second button enables SMS in the session and opens the in-app verify
        // page. Cancel gets a null listener.
        DialogHelper.showThreeButtonDialog(activity, "",
                title,
                msg,
                btnUsePhoneTx,
                btnOtherPhoneTx,
                cancelTxt,
                new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        jumpToSecurityPage(activity, smsType, phone, areaCode);
                        UserSession.getInstance().setActivity(activity);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        UserSession.getInstance().setSmsEnabled(true);
                        openVerifyPage(activity, smsType, phone, areaCode);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                null);
    }

    /**
     * Builds one callback shared by both request kinds. Types 25 and 24 call setMdevice, 52 calls
     * unbindMdevice, and other types send nothing; onCodeSubmitted is called in every case right
     * afterwards.
     */
    private void submitVerifyCode(final String code) {
        final ResponseCallback<JSONObject> verifyCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                // Replies that arrive after the dialog is detached are skipped.
                if (!isAdded()) {
                    return;
                }
                String responseCode = object.optString("code");
                // On A00000 the listener's onSuccess runs before dismiss, so it runs while the
                // dialog is still attached.
                if ("A00000".equals(responseCode)) {
                    if (verifyResultListener != null) {
                        verifyResultListener.onSuccess();
                    }
                    VerifyCodeDialog.this.dismiss();
                } else {
                    LogUtils2.log("VerifyCodeDialog", "code is "+responseCode);
                    String msg = object.optString("msg");
                    ToastUtils.showToast(activity, msg);
                    // On rejection the field is cleared and reset, and a newly completed code will
                    // submit again.
                    codeInput.setText(null);
                    codeInput.resetInput();
                }
            }

            @Override
            public void onFailure(Object object) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getString(R.string.psdk_tips_network_fail_and_try));
                codeInput.setText(null);
                codeInput.resetInput();
            }
        };

        if (smsType == 25 || smsType == 24) {
            MdeviceApiNew.setMdevice(smsType, VipInfoUtils.getUserAreaCode(), code, phone, verifyCallback);
            LogUtils2.log("VerifyCodeDialog", "request setMdevice");
        } else if (smsType == 52) {
            MdeviceApiNew.unbindMdevice(smsType, VipInfoUtils.getUserAreaCode(), code, phone, verifyCallback);
            LogUtils2.log("VerifyCodeDialog", "request unbindMdevice");
        }
        if (verifyResultListener != null) {
            verifyResultListener.onCodeSubmitted(code);
        }
    }

    @Override
    public void onCountdownFinished() {
        if (!isAdded()) {
            return;
        }
        // When the countdown ends, the resend link is enabled with text color level 4 and the
        // resend label.
        resendView.setTextcolorLevel(4);
        resendView.setEnabled(true);
        resendView.setText(getString(R.string.psdk_modify_pwd_emailsent_resend));
    }

    public void setVerifyResultListener(VerifyResultListener verifyResultListener) {
        this.verifyResultListener = verifyResultListener;
    }

    public void showVerifyCode(int type, String phone, PBActivity activity, Fragment fragment, String token, String deleteId) {
        sendOnStart = true;
        this.smsType = type;
        this.phone = phone;
        this.deleteId = deleteId;
        sendSmsCode(activity, fragment, token, true);
    }

    @Override
    public void onCountdownTick(int remainingTime) {
        if (!isAdded()) {
            return;
        }
        // Each tick keeps the link disabled, uses text color level 3 and shows the remaining time.
        resendView.setTextcolorLevel(3);
        resendView.setEnabled(false);
        resendView.setText(getString(R.string.psdk_resend_count, remainingTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the resend slider-check code is handled; a null intent leads to a resend with a
        // null token.
        if (requestCode == 9595 && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (data !=null) {
                token = data.getStringExtra("token");
            }
            sendSmsCode(activity, this, token, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast has no check, so the host must be a PBActivity.
        activity = (PBActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, com.iqiyi.psdk.baseui.R.style.psdk_Theme_dialog);
        View view = View.inflate(activity, R.layout.psdk_verify_code_dialog, null);
        PbUiHelper.setRoundedBackgroundPrimary(view);
        dialog.setContentView(view);

        // Arguments, when present, override the phone and type set by showVerifyCode.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.phone = bundle.getString("phone");
            this.smsType = bundle.getInt("type");
        }
        if (smsType ==52) {
            Pingback2.sendSimplePingback("devmng-maincls-verpop");
        }

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // The height follows the content while the width is fixed at 270dp.
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = StringUtils.dpToPx(270.0F);
            attributes.gravity = Gravity.CENTER;
        }
        initViews(view);
        // If showVerifyCode already sent the code, only the countdown starts; otherwise the dialog
        // sends its first code now through the resend path.
        if (sendOnStart) {
            messageHandler.sendEmptyMessage(1);
        } else {
            requestSmsCode();
        }
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Like the lifecycle overrides below, it only adds the analytics tracker call after the super
     * call.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
