/*
 * Runs a lite-UI page where the user types an SMS verification code, sent to a phone number from
 * the fragment arguments, into a row of single-digit boxes held by SmsCodeViewHolder. createView
 * reads the arguments, builds the views and restores state. onRetry then joins the digits into
 * smsCode and either checks it through smsLogin (page actions 4 and 5) or hands control to
 * LiteLoginDelegate. verifyAndBindPhone also submits smsCode. Every network callback feeds the
 * shared CountdownHandler, whose tick and finish callbacks disable and re-enable the resend label,
 * and failures go through resetInputState, which clears the boxes and schedules the view holder's
 * reset task.
 */
package com.iqiyi.pbui.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ui.viewtree.ViewTreeApplier;
import f.h.login.LiteLoginDelegate;
import account.ui.helper.LoginTypeMapper;
import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

@Deprecated
public class LiteSmsVerifyUI extends PBLiteBaseFragment implements VerifyActionListener, CountdownHandler.CountdownListener {
    /**
     * Inflated in createView; initViews, restoreState and the bind callback's keyboard hiding all
     * read it, so none of them may run before createView.
     */
    private View rootView = null;

    private String phoneNumber;
    /**
     * Starts empty but readArguments and restoreState can overwrite it, with null in the restore
     * case if the saved bundle lacks the key.
     */
    private String areaCode = "";
    private SmsCodeViewHolder viewHolder;
    /**
     * Read from "page_action_vcode" (0 when absent); 9 selects the pingback rpage, and 4 or 5 send
     * onRetry to checkSmsCode.
     */
    private int pageAction;
    /**
     * When true, verifyAndBindPhone submits the code through LiteLoginDelegate.onSmsRequest
     * instead of verifySmsCode2.
     */
    private boolean inspectFlag;
    /**
     * Set only from the slide-check result in onActivityResult and sent only by
     * sendVerifyCode(true).
     */
    private String token;
    /**
     * Calls back into this fragment; messages 1 and 2 are sent from many paths, and onDestroyView
     * removes any queued message 1.
     */
    public CountdownHandler handler = new CountdownHandler(this);
    /**
     * Created lazily by the first showLoading call and reused afterwards.
     */
    private LoadingProgressDialog loadingDialog;

    /**
     * Rebuilt by every onRetry; checkSmsCode and verifyAndBindPhone read it, so they submit
     * whatever digits the last onRetry joined.
     */
    public String smsCode;

    /**
     * The view holder is built from rootView, so this must follow the inflate in createView.
     */
    private void initViews() {
        viewHolder = new SmsCodeViewHolder(rootView, this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPsprtPingback("psprt_back", getPingbackRpage());
                // A logged-in user simply leaves; anyone else is sent to the SMS login page and
                // the launch is reported through onNextPageLaunched.
                if (PassportFacade.isLoggedIn()) {
                    exitPage();
                } else {
                    LiteSmsLoginUI.start(activity);
                    onNextPageLaunched();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPsprtPingback("psprt_close", getPingbackRpage());
                // The keyboard is hidden before finishing so it does not stay up over the next
                // screen.
                PbUiHelper.hideKeyboard(activity);
                activity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private String getFormattedPhone() {
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }

    private String getPingbackRpage() {
        // For example pageAction 9 gives "ol_verification_sms"; any other value, including the
        // default 0, gives "sl_input_verification".
        if (pageAction == 9) {
            return "ol_verification_sms";
        }
        return "sl_input_verification";
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments every field keeps its default, leaving phoneNumber null; with
        // arguments, missing keys give "", 0 or false.
        if (args != null) {
            phoneNumber = args.getString("phoneNumber", "");
            areaCode = args.getString("areaCode", "");
            pageAction = args.getInt("page_action_vcode");
            inspectFlag = args.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private void sendVerifyCode(boolean needToken) {
        // The loading dialog and countdown message 1 start before the request, and requestCallback
        // dismisses the dialog and sends message 2 when the request fails.
        showLoading();
        Pingback2.sendPsprtPingback("iv_resent", getPingbackRpage());
        handler.sendEmptyMessage(1);
        // needToken is true only on the resend after a successful slide check, which adds the
        // returned token.
        if (needToken) {
            PassportLoginManager.getInstance().sendSmsCode(getVcodeType(), phoneNumber, areaCode, token, requestCallback);
        } else {
            PassportLoginManager.getInstance().sendSmsCode(getVcodeType(), phoneNumber,areaCode, requestCallback);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state is read only when the arguments supplied no phone number.
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        // Needs viewHolder, which is why createView calls initViews first.
        viewHolder.smsPhoneText.setText(getFormattedPhone());
        // Message 1 is sent on every view creation, including recreation after a restore.
        handler.sendEmptyMessage(1);
        viewHolder.pendingCode = null;
    }

    /**
     * The bundle must carry the keys readArguments reads; the area code passed here goes only to
     * showFragment, and the fragment's own areaCode still comes from the bundle.
     */
    public static void start(LiteAccountActivity activity, String areaCode, Bundle bundle) {
        LiteSmsVerifyUI liteSmsVerifyUI = new LiteSmsVerifyUI();
        liteSmsVerifyUI.setArguments(bundle);
        liteSmsVerifyUI.showFragment(activity, areaCode);
    }

    private void loginBySms(String authCode, final boolean requireVip) {
        PassportFacade.requestAction(authCode, requireVip, new LoginCallback() {
            @Override
            public void onSuccess() {
                // The pingback and the last-login preference are recorded before the isAdded
                // check, so they happen even if the fragment is already detached.
                Pingback2.sendEmbedPingback("mbasmslgnok");
                LoginPrefs.setLastLoginWay("LoginBySMSUI");
                if (!isAdded()) return;
                PbUiHelper.hideKeyboard(activity);
                dismissLoading();
                // If the delegate does not take over after the login, which it signals by
                // returning false, the page closes itself.
                if (!LiteLoginDelegate.getInstance().onSmsVerifyCheck(requireVip, activity, LiteSmsVerifyUI.this)) {
                    exitPage();
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                Pingback2.sendPsprtPingback("psprt_timeout", getPingbackRpage());
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVerifyFailed(getString(R.string.psdk_net_err), null);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Like the success path, this pingback fires before the isAdded check.
                Pingback2.sendPsprtEventPingback(getPingbackRpage(), code);
                if (!isAdded()) return;
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVerifyFailed(msg, code);
            }
        });
    }

    @Override
    public View createView(Bundle savedInstance) {
        // The order matters: the arguments supply the phone that restoreState shows, and the views
        // must exist before restoreState fills them.
        rootView = View.inflate(activity, R.layout.psdk_lite_verify_sms, null);
        readArguments();
        initViews();
        restoreState(savedInstance);
        ViewTreeApplier.applyToActivity(activity);
        Pingback2.sendEmbedPingback(getPingbackRpage());
        return wrapContentView(rootView);
    }

    @Override
    public void onCountdownFinished() {
        if (!isAdded()) return;
        viewHolder.verifyCodeText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        viewHolder.verifyCodeText.setEnabled(true);
    }

    @Override
    public void onRetry() {
        // For example boxes holding "1", "2", "3" and "4" join to "1234"; an empty box adds
        // nothing, so a partly filled row yields a shorter code.
        Pingback2.sendPsprtPingback("iv_sent", getPingbackRpage());
        viewHolder.pendingCode = null;
        showLoading();
        // join the digits typed into the separate input boxes
        smsCode = "";
        for (EditText editText : viewHolder.codeBlocks) {
            smsCode = smsCode + editText.getText().toString();
        }

        // Only these two page actions check the code here; every other action leaves the next step
        // to LiteLoginDelegate.onSmsVerify.
        if(pageAction == 4 || pageAction == 5){
            checkSmsCode();
        }else{
            LiteLoginDelegate.getInstance().onSmsVerify(activity, pageAction, this);
        }
    }

    @Override
    public void onConfirm() {
        sendVerifyCode(false);
    }

    /**
     * On success the auth code is passed to loginBySms, whose callbacks dismiss the loading dialog
     * shown by onRetry.
     */
    public void checkSmsCode() {
        SmsLoginCallback requestCallback = new SmsLoginCallback() {
            @Override
            public void onFailure(String code, String error) {
                if (!isAdded()) return;
                dismissLoading();
                handler.sendEmptyMessage(2);
                // These two codes show a dismissible dialog and leave the boxes as typed; codes
                // that SecondVerifyHelper handles reset the boxes without a toast, and all others
                // reset them with a toast.
                if ("P00180".equals(code) || "P00182".equals(code)  ) {
                    DialogHelper.showDismissibleErrorDialog(activity, error, null);
                } else if (new SecondVerifyHelper(activity).handleCode(code, error)) {
                    resetInputState(error, code, false);
                } else {
                    onVerifyFailed(error, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                dismissLoading();
                Pingback2.sendPsprtPingback("psprt_timeout", getPingbackRpage());
                handler.sendEmptyMessage(2);
                onVerifyFailed(getString(R.string.psdk_net_err), null);
            }

            @Override
            public void onSuccess(String authCode, boolean requireVip) {
                loginBySms(authCode, requireVip);
            }


        };

        PassportLoginManager.getInstance().smsLogin(getVcodeType(), areaCode, phoneNumber, smsCode, requestCallback);
    }

    public void showInputCode(String text) {
        viewHolder.fillCode(text);
    }

    /**
     * Always resets with a toast; the network-error paths pass the net-error string with a null
     * code.
     */
    public void onVerifyFailed(String error, String errorCode) {
        resetInputState(error, errorCode, true);
    }

    /**
     * Clears the pending code, marks each cooldown line enabled and selected, optionally toasts,
     * moves focus back to the first box, empties every box, then sets inCooldown and posts the
     * view holder's resetTask 850 ms later.
     */
    public void resetInputState(String error, String errorCode, boolean showToast) {
        viewHolder.pendingCode = null;

        for (View line : viewHolder.cooldownLines) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        if (showToast) {
            ToastUtils.showToast(activity, error);
        }
        viewHolder.currentIndex = 0;
        viewHolder.getCurrentBlock().requestFocus();
        for (TextView textView : viewHolder.codeBlocks) {
            textView.setText(null);
        }
        viewHolder.inCooldown = true;
        viewHolder.resetHandler.postDelayed(viewHolder.resetTask, 850);
    }

    @Override
    public void onCountdownTick(int countdown) {
        if (!isAdded()) return;
        // For example a tick of 42 is formatted into the remaining-counter string, and the label
        // stays disabled until onCountdownFinished re-enables it.
        viewHolder.verifyCodeText.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, countdown));
        viewHolder.verifyCodeText.setEnabled(false);
    }

    /**
     * Submits the smsCode joined by the last onRetry; on success the area code and phone are
     * passed to LiteLoginDelegate.onLoginError.
     */
    public void verifyAndBindPhone() {
        LoginCallback bindCallback = new LoginCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) return;
                handler.sendEmptyMessage(2);
                ToastUtils.showToast(activity, R.string.psdk_phone_my_account_vcode_success);
                StringUtils.hideKeyboard(rootView);
                LiteLoginDelegate.getInstance().onLoginError(activity, pageAction, areaCode, phoneNumber);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                Pingback2.sendPsprtPingback("psprt_timeout", getPingbackRpage());
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVerifyFailed(getString(R.string.psdk_net_err), null);

            }

            @Override
            public void onFailure(String code, String msg) {
                Pingback2.sendPsprtEventPingback(getPingbackRpage(), code);
                if (!isAdded()) return;
                dismissLoading();
                handler.sendEmptyMessage(2);
                onVerifyFailed(msg, code);

            }
        };
        if(inspectFlag){
            LiteLoginDelegate.getInstance().onSmsRequest(smsCode, bindCallback);
        }else {

            PassportLoginManager.getInstance().verifySmsCode2(areaCode, smsCode, phoneNumber, getVcodeType(), bindCallback);
        }
    }
    /**
     * Shared by both sendVerifyCode variants, so a resend with or without a token is handled the
     * same way.
     */
    private SmsCallback requestCallback = new SmsCallback() {
        @Override
        public void onError(Object data) {
            if (!isAdded()) return;
            Pingback2.sendPsprtPingback("psprt_timeout", getPingbackRpage());
            dismissLoading();
            handler.sendEmptyMessage(2);
            ToastUtils.showToast(activity, R.string.psdk_net_err);
        }

        @Override
        public void onFailure(String code, String msg) {
            Pingback2.sendPsprtEventPingback(getPingbackRpage(), code);
            if (!isAdded()) return;
            dismissLoading();
            handler.sendEmptyMessage(2);
            LoginInfo bindInfo = UserSession.getInstance().getBindInfo();
            // Code P00223 with a bound login type other than 3 opens the slide check with request
            // code 1505, whose result returns through onActivityResult; every other failure is
            // only toasted.
            if ("P00223".equals(code) && bindInfo.getLoginType() != 3) {
                PbUiHelper.startSlideSecureDetect(activity, LiteSmsVerifyUI.this, 1505, bindInfo.getPhoneNumber(), LoginTypeMapper.mapLoginType(getPageAction()));
            } else {
                ToastUtils.showToast(activity, msg);
            }
        }

        @Override
        public void onSuccess() {
            // No message 2 is sent here; after the toast the boxes are emptied and input restarts
            // at the first box.
            if (!isAdded()) return;
            dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            viewHolder.currentIndex = 0;
            PbUiHelper.applyWindowStyle(viewHolder.getCurrentBlock(), activity);
            for (TextView textView : viewHolder.codeBlocks) {
                textView.setText(null);
            }
        }

        @Override
        public void onNeedVerify(String code, String msg) {
            if (!isAdded()) return;
            dismissLoading();
            // An empty server message falls back to the over-limit tip string.
            String defaultMessage = StringUtils.isEmpty(msg) ? activity.getString(R.string.psdk_sms_over_limit_tips) : msg;
            ToastUtils.showToast(activity, defaultMessage);
        }
    };

    protected void showLoading() {
        // The message is applied on every call, not just when the dialog is built; back can cancel
        // the dialog, but touches outside it cannot.
        String message = activity.getString(R.string.psdk_loading_wait);
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(activity);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!StringUtils.isEmpty(message)) loadingDialog.setDisplayedText(message);
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onViewClick(View view) {
        PbUiHelper.applyWindowStyle(view, activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1505 matches the request code used when the slide check is launched; a result without
        // data leaves the token null before resending.
        if (requestCode == 1505 && resultCode == Activity.RESULT_OK) {
            token = data != null ? data.getStringExtra("token") : null;
            sendVerifyCode(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any queued message 1 once the view is gone; the countdown callbacks also return
        // early when the fragment is not added.
        handler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the window style to the focused box each time the page resumes.
        PbUiHelper.applyWindowStyle(viewHolder.getCurrentBlock(), activity);
    }

    @Override
    protected int getPageAction() {
        return pageAction;
    }

    @Override
    protected void handleBack() {
        // Unlike the back icon, the path to the SMS login page here does not call
        // onNextPageLaunched.
        Pingback2.sendPsprtPingback("psprt_back", getPingbackRpage());
        // While the keyboard is up, back only hides it. Otherwise a logged-in user
        // leaves the page, and anyone else goes back to SMS login.
        if (activity.isKeyboardVisible()) {
            PbUiHelper.hideKeyboard(activity);
        } else {
            if (PassportFacade.isLoggedIn()) {
                exitPage();
            } else {
                LiteSmsLoginUI.start(activity);
            }
        }
    }

}
