/*
 * Drives phone verification by upstream SMS: the page fetches a service number, message content
 * and token, asks the user to send that message from the device's SMS app, then polls the server
 * until it sees the message or gives up. Arguments come from the activity's page data or from
 * saved state, and requestVerifyInfo fills serviceNum, smsContent and upToken through either the
 * inspect request or jsonCallback, showing the error layout if any of the three is empty.
 * Returning from the SMS app, or tapping the check button, starts a Timer task that checks every
 * two seconds on a background thread. A success or timeout is posted through SmsHandler, so
 * submitVerify or onSmsVerifyFailed runs on the main thread, and the checking flag, guarded by the
 * page's monitor, lets only one of those outcomes fire per round. The final step is handed to
 * VerifyPagePresenter, which reads page state back through the VerifyPageHost accessors.
 */
package com.iqiyi.pui.verify;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.UpSmsInfo;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.base.verify.SecondVerifyBean;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.CountdownDialog;
import com.iqiyi.pui.dialog.ProblemsDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.verify.page.VerifyPageHost;
import com.iqiyi.pui.verify.page.VerifyPagePresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PTV;

import app.account.login.AccountUiProxy;
import app.login.callback.ErrorCodeMapper;
import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;

/**
 * As a VerifyPageHost, the page exposes its fields to the presenter through accessors whose names
 * do not match what they return: for example getPhone returns verifyCode, getToken returns
 * phoneNumber, getTitleText returns areaCode and isEnabled returns inspectFlag.
 */
public class PhoneVerifyUpSMSUI extends AccountBaseUIPage implements View.OnClickListener, VerifyPageHost {

    //view
    private TextView phoneNumberText, phoneNumberText2, phoneNumberText3, checkButton, sendButton;
    /**
     * Looked up in onViewCreated but not otherwise read or changed in this class.
     */
    private PTV bindPhoneText;
    private RelativeLayout mainLayout, errorLayout;
    private View clipView;

    /**
     * Static, holding the page only weakly, so messages still queued after the page is gone
     * neither keep it alive nor touch it. It is built in onViewCreated with the no-argument
     * Handler constructor, so it runs on the main thread, which lets the timer thread hand results
     * to UI code.
     */
    private static class SmsHandler extends Handler {
        private WeakReference<PhoneVerifyUpSMSUI> uiRef;

        SmsHandler(PhoneVerifyUpSMSUI ui) {
            uiRef = new WeakReference<>(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the page has already been collected, the message is dropped silently.
            PhoneVerifyUpSMSUI ui = uiRef.get();
            if (ui == null) {
                return;
            }
            // what -1 is posted by onCheckMessageResult on success; the timeout path posts 1,
            // which falls to the default branch.
            switch (msg.what) {
                case -1:
                    ui.submitVerify();
                    break;

                default:
                    // Null code and message make onSmsVerifyFailed skip the two special codes and,
                    // unless SecondVerifyHelper claims the null code, show the generic failure
                    // dialog.
                    ui.onSmsVerifyFailed(null, null);
                    break;
            }
        }
    }

    private SmsHandler smsHandler;

    //logic
    private ProblemsDialog problemsDialog;

    /**
     * Created once in initHandlerAndTimer and shared by every check round; each round schedules a
     * fresh checkTask on it, and onDestroy cancels and nulls it.
     */
    private Timer checkTimer;

    /**
     * Replaced by initCheckTask at the start of each round and cancelled from either the success
     * path or the timeout path.
     */
    private TimerTask checkTask;

    private String areaCode;
    private String phoneNumber;
    private String hiddenPhoneNum;
    private String email;
    private String upToken;

    /**
     * Decides the page code, the auth type sent to the server, the pingback key and, through
     * getType, the action the presenter runs.
     */
    private int vcodeAction;
    /**
     * When true, each poll uses the status-check request and submitVerify goes through
     * handlePageAction instead of handleLoginAction.
     */
    private boolean inspectFlag;
    private boolean fromSecondInspect;
    private boolean mdeviceChangePhone;
    private String serviceNum;
    private String smsContent;
    private String keyToDeleteId;

    /**
     * With a 2000 ms period and the first run at 0 ms, runs 1 to 15 poll at 0, 2, …, 28 s, and run
     * 16, at about 30 s, ends the round as a timeout.
     */
    private final int maxTicks = 15;

    /**
     * Incremented on the timer thread and reset to 0 on the main thread in startCheckTimer before
     * the new task is scheduled.
     */
    private int elapsedTicks = 0;
    /**
     * Holds the response body of a successful checkUpSms, or an empty string from the status-check
     * path, and reaches the presenter through getPhone.
     */
    private String verifyCode;
    /**
     * Read from arguments and saved state; the value 61 selects the switch-user flow checked by
     * isSwitchUserFlow.
     */
    private int pageFrom;

    private boolean registerSuccess;
    /**
     * Holds the encrypted uid taken from the second-verify bean so that submitVerify can still
     * send it after the bean is gone. It is saved with the instance state and cleared after each
     * submit and in onDestroy.
     */
    private String switchUserEncd = "";
    /**
     * Used when inspectFlag is set; the presenter gets only the vcodeAction and reads everything
     * else through the host accessors.
     */
    private void submitToPresenter() {
        presenter.handlePageAction(getType());
    }

    @Override
    public boolean isShowing() {
        return isAdded();
    }

    @Override
    public void showToast(String tips) {
        // Shows the activity's loading indicator with the given text rather than a transient
        // toast.
        activity.showLoadingDefault(tips);
    }

    @Override
    public int getType() {
        return vcodeAction;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void finishPage() {
        // Closes this page by popping it from the activity's page stack.
        activity.popPage();
    }

    @Override
    public String getPhone() {
        return verifyCode;
    }

    @Override
    public boolean isLoginMode() {
        return mdeviceChangePhone;
    }

    @Override
    public AccountBaseUIPage getBasePage() {
        return this;
    }

    @Override
    public PUIPageActivity getActivity2() {
        return activity;
    }

    @Override
    public String getTitleText() {
        return areaCode;
    }

    @Override
    public String getPageTag2() {
        return hiddenPhoneNum;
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
    public CountdownHandler getLiteHelper() {
        // This page has no countdown helper, so callers get null.
        return null;
    }

    @Override
    public boolean isDarkMode() {
        return fromSecondInspect;
    }

    @Override
    public String getErrorCode() {
        return keyToDeleteId;
    }

    @Override
    public String getUrl() {
        // Hands the same page code used for pingbacks and error records to the presenter.
        return getPageCode();
    }

    /**
     * Only vcodeAction 130 reacts, sending an empty finger-login result on the back key.
     */
    private void sendPingbackForAction(int vcodeAction) {
        if (vcodeAction == 130) {
            FingerLoginHelper.notifyFingerResult("", "");
        }
    }

    /**
     * Reacts to back without consuming it; the event always goes on to the superclass, which
     * decides the return value.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendPingbackForAction(vcodeAction);
        }
        return super.onKeyEvent(keyCode, event);
    }

    private VerifyPagePresenter presenter;

    @Override
    protected String getPageTitle() {
        return "PhoneVerifyUpSMSUI";
    }

    @Override
    protected int getLayoutId() {
        return EditTextStyler.isElderMode() ? R.layout.psdk_sms_send_message_elder : R.layout.psdk_sms_send_message;
    }

    /**
     * vcodeAction picks the code, e.g. 4 gives "sl_upsms". For 9 the login-state checks run in
     * order, so a remembered login yields "ol_verification_upsms" even when a phone is bound; any
     * unlisted action yields "upsms".
     */
    @Override
    protected String getPageCode() {
        String pageCode;

        if (vcodeAction == 10) {
            pageCode = "al_hriskupsms";
        } else if (vcodeAction == 4) {
            pageCode = "sl_upsms";
        } else if (vcodeAction == 9) {
            if (LoginManager.getInstance().isRemembered()) {
                pageCode = "ol_verification_upsms";
            } else if (LoginManager.getInstance().isPhoneBound()) {
                pageCode = "al_verification_upsms";
            } else {
                pageCode = "verification_upsms";
            }
        }  else if (vcodeAction == 3) {
            pageCode = "psprt_xsbupsms";
        } else {
            pageCode = "upsms";
        }
        return pageCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called unconditionally; presenter is created at the end of onViewCreated, so a result
        // arriving before that would meet a null field.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the session flag read by isSmsConfigEnabled, so a later page starts with the
        // default layout and the confirm-before-check behaviour.
        UserSession.getInstance().setSmsEnabled(false);

        // Cancelling the Timer stops any running check round; purge drops the cancelled tasks from
        // its queue.
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer.purge();
            checkTimer = null;
        }

        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (null != presenter) {
            presenter.release();
        }
        // Discards the cached switch-user uid with the page.
        this.switchUserEncd = "";
    }

    private boolean sentSms; //是否发送了短信，一次短信发送只会检测一次
    /**
     * After the user returns from the SMS app, resetButtons makes the send and check buttons
     * tappable again, and the sentSms flag starts at most one check round per launch of the SMS
     * app.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetButtons();

        if (sentSms) {
            sentSms = false;
            startCheck();
        }
    }

    private void resetButtons() {
        sendButton.setSelected(false);
        checkButton.setSelected(false);
    }

    /**
     * Keys must match the ones read back in onViewCreated. serviceNum, smsContent and upToken are
     * not saved, because requestVerifyInfo fetches them again whenever the view is created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", vcodeAction);

        outState.putString("email", email);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        outState.putBoolean("isMdeviceChangePhone", mdeviceChangePhone);
        outState.putString("key_to_delete_id", keyToDeleteId);
        outState.putInt("psdk_key_page_from", pageFrom);
        outState.putString("switch_user_second_verify_ui_encd", switchUserEncd);
    }

    /**
     * Ordering: views and listeners are set up first so requestVerifyInfo can show the error or
     * main layout, and the handler, timer and dialogs exist before any click can start a check
     * round.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Pingback2.sendSimplePingback("sxdx_fsdx");
        mainLayout = view.findViewById(R.id.sms_main_layout);
        errorLayout = view.findViewById(R.id.sms_error_layout);

        phoneNumberText = view.findViewById(R.id.sms_bind_phone_number);
        phoneNumberText2 = view.findViewById(R.id.sms_bind_phone_number2);
        phoneNumberText3 = view.findViewById(R.id.sms_bind_phone_number3);

        sendButton = view.findViewById(R.id.sms_bind_phone_send);
        checkButton = view.findViewById(R.id.sms_bind_phone_check);

        if (EditTextStyler.isElderMode()) {
            clipView = view.findViewById(R.id.sms_clip_phone_number2);
        } else {
            clipView = view.findViewById(R.id.sms_clip_phone_number);
        }

        bindPhoneText = view.findViewById(R.id.sms_bind_phone_text);
        TextView textView = view.findViewById(R.id.sms_end_tip);
        errorLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        textView.setOnClickListener(this);
        clipView.setOnClickListener(this);

        // A fresh page reads the activity's page data; a recreated page restores the same keys
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            areaCode = savedInstanceState.getString("areaCode", "");
            phoneNumber = savedInstanceState.getString("phoneNumber", "");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
            vcodeAction = savedInstanceState.getInt("page_action_vcode");

            email = savedInstanceState.getString("email");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
            mdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            keyToDeleteId = savedInstanceState.getString("key_to_delete_id");
            pageFrom = savedInstanceState.getInt("psdk_key_page_from");
            this.switchUserEncd = savedInstanceState.getString("switch_user_second_verify_ui_encd");
        }

        requestVerifyInfo();

        initHandlerAndTimer();
        trackPageEnter();
        // Created last, after the fetch has started; submitVerify, onActivityResult and onDestroy
        // use it.
        presenter = new VerifyPagePresenter(this);
    }

    private void initHandlerAndTimer() {
        // Built here, on the main thread, so its messages run there.
        smsHandler = new SmsHandler(this);
        checkTimer = new Timer();

        initDialogs();
    }

    /**
     * May run many times: on view creation, after tapping the error layout, and from the retry
     * button of the failure dialog. Each call re-reads page data, and when it is a Bundle,
     * areaCode, phoneNumber, vcodeAction, inspectFlag and fromSecondInspect take its values again.
     */
    private void requestVerifyInfo() {

        // The cast assumes the page data is either null or a Bundle; readArguments checks the
        // type, this line does not.
        Bundle arguments = (Bundle) activity.getPageData();
        if (arguments != null) {
            areaCode = arguments.getString("areaCode");
            phoneNumber = arguments.getString("phoneNumber");
            vcodeAction = arguments.getInt("page_action_vcode");
            inspectFlag = arguments.getBoolean("KEY_INSPECT_FLAG");
            this.fromSecondInspect = arguments.getBoolean("from_second_inspect");
        }

        // The main-layout adjustment depends only on the session flag and is applied before the
        // isAdded check.
        if (isSmsConfigEnabled()) {
            showSmsMainLayout();
        }

        // Callbacks can call back here after the page is detached; stopping early avoids using
        // resources and the activity from a page that is gone.
        if (!isAdded()) {
            return;
        }
        // In the switch-user flow the phone comes from the second-verify bean, so an empty area
        // code or number is allowed; otherwise both are required and the error layout is shown.
        if (!isSwitchUserFlow() && (StringUtils.isEmpty(areaCode) || StringUtils.isEmpty(phoneNumber))) {
            showErrorLayout();
            return;
        }

        activity.showLoadingDefault(getString(R.string.psdk_loading_wait));

        // The inspect path gets typed UpSmsInfo; the other path gets raw JSON handled by
        // jsonCallback. Both end by showing the phone info or the error layout and dismissing the
        // loading indicator.
        if (inspectFlag) {
            LoginApi.requestInspectUpSmsInfo(phoneNumber, areaCode, new ResponseCallback<UpSmsInfo>() {
                @Override
                public void onSuccess2(UpSmsInfo data) {
                    if (!isAdded()) {
                        return;
                    }
                    serviceNum = data.getServiceNum();
                    smsContent = data.getContent();
                    upToken = data.getUpToken();
                    // All three values are needed later: serviceNum is the SMS recipient,
                    // smsContent the body and upToken is sent with each checkUpSms poll.
                    if (StringUtils.isEmpty(serviceNum) || StringUtils.isEmpty(smsContent) || StringUtils.isEmpty(upToken)) {
                        showErrorLayout();
                        activity.dismissLoading();
                        return;
                    }
                    showPhoneInfo();
                    activity.dismissLoading();
                }

                @Override
                public void onFailure(Object object) {
                    if (!isAdded()) {
                        return;
                    }
                    showErrorLayout();
                    activity.dismissLoading();
                }
            });
        } else {
            {
                String uid = "";
                // The switch-user request identifies the account by the encrypted uid instead of a
                // phone number, so phoneNumber is blanked and uid stays empty if no bean is
                // present.
                if (isSwitchUserFlow()) {
                    phoneNumber = "";
                    SecondVerifyBean header = SecondVerifyManager.INSTANCE.getSecondVerifyBean();
                    if (header != null) {
                        uid = header.getUidEnc();
                        this.switchUserEncd = uid;
                    }

                }
                // getAuthType turns the vcodeAction into the auth type the server expects.
                LoginApi.requestUpSmsInfo(getAuthType(), phoneNumber, areaCode, uid, jsonCallback);
            }
        }
    }

    /**
     * Switch-user flow is signalled only by pageFrom 61.
     */
    private boolean isSwitchUserFlow() {
        return this.pageFrom == 61;
    }

    private boolean isSmsConfigEnabled() {
        return UserSession.getInstance().isSmsEnabled();
    }

    private LoadingProgressDialog loadingDialog;
    private CountdownDialog countdownDialog;
    /**
     * Both dialogs are built once per view creation and reused by every check round; the loading
     * dialog cannot be dismissed by back, touch outside or any key, because its key listener
     * consumes all key events.
     */
    private void initDialogs() {
        loadingDialog = new LoadingProgressDialog(activity);
        Window window = loadingDialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
        }
        loadingDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        loadingDialog.setMessage(getString(R.string.psdk_sms_checking_message));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        loadingDialog.setDisplayedText(getString(R.string.psdk_sms_checking_message));

        // The countdown dialog is shown when a check round starts and dismissed on success,
        // failure or destroy.
        countdownDialog = new CountdownDialog(activity);
        countdownDialog.setCountdownNum(30);
        countdownDialog.setTipsText(getString(R.string.psdk_sms_checking_message_countdown));
    }

    /**
     * True while a check round is running; read and cleared under the page's monitor by the
     * success and timeout paths so only one of them posts a message.
     */
    private boolean checking;

    private void startCheck() {
        startCheckTimer();
    }

    /**
     * Synchronized with the timeout block in the timer task. The first call in a round posts what
     * -1 and cancels the task; later calls, for example from network replies still in flight, find
     * checking false and return.
     */
    private synchronized void onCheckMessageResult(String codeContent) {
        if (!checking) {
            return;
        }

        verifyCode = codeContent;
        Message message = new Message();
        message.what = -1;
        smsHandler.sendMessage(message);
        checkTask.cancel();
        checkTask = null;
        checking = false;
        LogUtils2.log("PhoneVerifyUpSMSUI", "check message success");
    }

    /**
     * Each round needs a new TimerTask because a cancelled task cannot be scheduled again.
     */
    private void initCheckTask() {
        checkTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; on run 16 (after 15 polls) the round ends.
                elapsedTicks += 1;
                if (elapsedTicks > maxTicks) {

                    // Locks the same monitor as onCheckMessageResult, so a success that lands at
                    // the same moment either wins and turns checking off or loses and is ignored.
                    synchronized (PhoneVerifyUpSMSUI.this) {
                        if (checking) {
                            Message msg = new Message();
                            msg.what = 1;
                            smsHandler.sendMessage(msg);
                            cancel();
                            checking = false;
                            LogUtils2.log("PhoneVerifyUpSMSUI", "check message finish");
                        }
                    }

                    // Returns without polling on every run past the limit.
                    return;
                }

                LogUtils2.log("PhoneVerifyUpSMSUI", "check message");
                checkMessage();
            }
        };
    }

    /**
     * One poll per timer run. Requests are not awaited, so replies can overlap or arrive after the
     * round has ended; onCheckMessageResult filters those out.
     */
    private void checkMessage() {
        if (isEnabled()) {
            requestCheckStatus();
            return;
        }

        // The fourth argument is passed as the fixed string "1"; upToken comes from the last
        // successful requestVerifyInfo.
        LoginApi.checkUpSms("" + getAuthType(), PassportUrls.encodeParam(phoneNumber), areaCode, "1", upToken,
                new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String data) {
                onCheckMessageResult(data);
            }

            @Override
            public void onFailure(Object object) {
                LogUtils2.log("PhoneVerifyUpSMSUI", "check message fail");
            }
        });
    }

    //查询短信发送结果
    private void requestCheckStatus() {
        // Only a success reply matters; failures and network errors are logged and the timer keeps
        // polling until success or timeout.
        if (!isAdded()) {
            return;
        }

        // In this path phoneNumber is the encoded value sent as the status token.
        String encodedToken = PassportUrls.encodeParam(phoneNumber);
        LoginApi.checkUpSmsStatus(encodedToken, new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                LogUtils2.log("PhoneVerifyUpSMSUI", "doInitpageAction onNetworkError");
            }

            @Override
            public void onNetworkError() {
                LogUtils2.log("PhoneVerifyUpSMSUI", "doInitpageAction onNetworkError");
            }

            @Override
            public void onSuccess() {
                onCheckMessageResult("");
            }
        });
    }

    /**
     * A second tap or a resume during a running round does nothing, because checking is still
     * true.
     */
    private void startCheckTimer() {
        if (checking) {
            return;
        }

        countdownDialog.show();

        // Reset before the task is created so the new round gets the full 15 polls.
        elapsedTicks = 0;
        initCheckTask();

        checking = true;
        // Delay 0 runs the first poll at once; later polls run every 2000 ms.
        checkTimer.schedule(checkTask, 0, 2000);

    }

    /**
     * Runs on the main thread via SmsHandler after a successful poll; the countdown dialog is
     * closed and the buttons are reset before handing off to the presenter.
     */
    private void submitVerify() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }

        resetButtons();

        // Inspect mode takes the page-action path, which reads its data from the host accessors.
        if (isEnabled()) {
            submitToPresenter();
            return;
        }

        String uid = "";
        // In the switch-user flow, a present bean provides the uid and blanks phone and area code;
        // without it the cached switchUserEncd is used only if SwitchLoginFlag is enabled and the
        // value is not empty. Either way the cache is cleared, so a second submit cannot reuse it.
        if (isSwitchUserFlow()) {
            SecondVerifyBean header = SecondVerifyManager.INSTANCE.getSecondVerifyBean();
            if (header != null) {
                uid = header.getUidEnc();
                phoneNumber = "";
                areaCode = "";
            } else {
                uid = SwitchLoginFlag.Companion.isEnabled() && !StringUtils.isEmpty(switchUserEncd) ? switchUserEncd : "";
            }
            this.switchUserEncd = "";
        }
        // getPhone supplies verifyCode, the text returned by the last successful poll.
        presenter.handleLoginAction(getType(), getPhone(), uid);
    }

    /**
     * Reached with null code and message on timeout. P00180 and P00182 show a dismissible error
     * dialog; otherwise SecondVerifyHelper may take the code, and if it does not, a one-button
     * dialog offers a retry.
     */
    private void onSmsVerifyFailed(final String errorCode, final String errorMsg) {
        resetButtons();
        dismissDialogs();
        Pingback2.sendSimplePingback("sxdx_yzsb");

        if ("P00180".equals(errorCode) || "P00182".equals(errorCode)) {
            DialogHelper.showDismissibleErrorDialog(activity, errorMsg, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                   Pingback2.sendPassportPingback("sxdx_yzsb", "sxdx_yzsb_qr");
                }
            });
        } else if (new SecondVerifyHelper(activity).handleCode(errorCode, errorMsg)) {
            // The helper has handled the code, so no dialog is shown here.
            return;
        } else {
            String message = getString(R.string.psdk_sms_check_fail_tips);
            String button1Text = getString(R.string.psdk_btn_OK);
            ConfirmDialog.createOneButtonDialog(activity, message, button1Text,
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // On timeout errorCode is null, so nothing is recorded and only the
                            // retry runs.
                            if (null != errorCode) {
                                PassportStatistics.recordError(getPageCode(), errorCode, "1/1");
                                Pingback2.sendPassportPingback("sxdx_yzsb", "sxdx_yzsb_qr");
                            }
                            // Retry means fetching a new service number, content and token, not
                            // starting another poll with the old ones.
                            requestVerifyInfo();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed so this dialog can be closed only with its button.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void dismissDialogs() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The instanceof test also excludes null. Missing string keys fall back to empty or null
     * depending on the call, and missing ints and booleans fall back to 0 and false.
     */
    private void readArguments() {
        Object arguments = activity.getPageData();
        if (arguments != null && arguments instanceof Bundle) {
            areaCode = ((Bundle) arguments).getString("areaCode", "");
            phoneNumber = ((Bundle) arguments).getString("phoneNumber", "");
            inspectFlag = ((Bundle) arguments).getBoolean("KEY_INSPECT_FLAG", false);
            vcodeAction = ((Bundle) arguments).getInt("page_action_vcode");

            email = ((Bundle) arguments).getString("email");
            fromSecondInspect = ((Bundle) arguments).getBoolean("from_second_inspect");
            mdeviceChangePhone = ((Bundle) arguments).getBoolean("isMdeviceChangePhone");
            keyToDeleteId = ((Bundle) arguments).getString("key_to_delete_id");
            pageFrom = ((Bundle) arguments).getInt("psdk_key_page_from");
        }

    }

    /**
     * Only when hosted in PhoneAccountActivity; other hosts keep their title.
     */
    private void setTitleNotCurrentPhone() {
        if (activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).setTitleRes(R.string.psdk_title_not_current_phone);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.sms_error_layout) {
            errorLayout.setVisibility(View.GONE);
            requestVerifyInfo();
        } else if (viewId == R.id.sms_bind_phone_send) {
            // The selected state blocks repeat sends until resetButtons runs in onResume or after
            // a result.
            if (!sendButton.isSelected()) {
                Pingback2.sendPassportPingback("sxdx_fsdx_ksfs", "sxdx_fsdx");
                sendButton.setSelected(true);
                // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to serviceNum,
                // and the sms_body extra prefills smsContent.
                final Intent serviceIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNum));
                serviceIntent.putExtra("sms_body", smsContent);
                try {
                    // If no app can handle the intent, nothing starts and sentSms stays false, so
                    // returning to the page does not start a check.
                    if (serviceIntent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(serviceIntent);
                        sentSms = true;
                    }
                } catch (Throwable throwable) {
                    ExceptionUtils.logThrowable(throwable);
                }
                Pingback2.sendPassportPingback("send_immediat", getPageCode());
            }
        } else if (viewId == R.id.sms_bind_phone_check) {
            // With the session flag on, the check starts at once; otherwise the user must confirm
            // in a dialog first, and only when the check button is not already selected.
            if (isSmsConfigEnabled()) {
                checkButton.setSelected(true);
                startCheck();
                Pingback2.sendPassportPingback("sxdx_fbjts_qr", "sxdx_fbjts");
            } else {
                if (!checkButton.isSelected()) {
                    Pingback2.sendPassportPingback("sxdx_fsdx_fbjcz", "sxdx_fsdx");
                    String confirmMessage = getString(R.string.psdk_sms_confirm_tips);
                    String button1 = getString(R.string.psdk_btn_cancel);
                    String button2 = getString(R.string.psdk_btn_OK);

                    ConfirmDialog.createTwoButtonDialog(activity, confirmMessage, button1, new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("sxdx_fbjts_qx", "sxdx_fbjts");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }, button2, new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            checkButton.setSelected(true);
                            startCheck();
                            Pingback2.sendPassportPingback("sxdx_fbjts_qr", "sxdx_fbjts");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    Pingback2.sendPassportPingback("send_already", getPageCode());
                }
            }
        } else if (viewId == R.id.sms_end_tip) {
            showProblemsDialog();
        } else if (viewId == R.id.sms_clip_phone_number || viewId == R.id.sms_clip_phone_number2) {// 复制
            // serviceNum may still be null or empty if the info request has not finished or
            // failed.
            copyText(activity, serviceNum);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The clipboard is used from the main thread; calls from other threads are posted with
     * runOnUiThread.
     */
    private void copyText(final Context context, final String content) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            copyTextToClipboard(context, content);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    copyTextToClipboard(context, content);
                }
            });
        }
    }

    private void copyTextToClipboard(Context context, String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                // Reads the clip back to report success or failure with a toast.
                if (clipboard.hasPrimaryClip()) {
                    ToastUtils.defaultToast(activity, "复制成功");
                } else {
                    ToastUtils.defaultToast(activity, "复制失败");
                }
            } else {
                ToastUtils.defaultToast(activity, "复制失败");
            }
        } catch (SecurityException e) {
            // Some systems restrict clipboard access; the exception is logged and a no-permission
            // toast is shown instead of crashing.
            ExceptionUtils.logException(e);
            ToastUtils.defaultToast(activity, "无复制权限");
        }
    }

    /**
     * Used when the session flag is on: hides the send button, changes the title and pushes the
     * main layout down by 75 dp while it fills the parent.
     */
    private void showSmsMainLayout() {
        if (sendButton != null) {
            sendButton.setVisibility(View.GONE);
        }
        setTitleNotCurrentPhone();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, StringUtils.dpToPx(75.0F), 0,  0);
        mainLayout.setLayoutParams(layoutParams);

    }

    /**
     * The error layout is clickable and retries requestVerifyInfo when tapped.
     */
    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Called only after serviceNum, smsContent and upToken are all non-empty, and swaps the error
     * layout for the main one.
     */
    private void showPhoneInfo() {
        String phoneTitle = getPhoneInfoTitle();
        String phoneNumberString = getString(R.string.psdk_sms_bind_phone_number2, smsContent);
        String phoneNumberString2 = getString(R.string.psdk_sms_bind_phone_number3, serviceNum);
        phoneNumberText.setText(phoneTitle);
        phoneNumberText2.setText(phoneNumberString);
        phoneNumberText3.setText(phoneNumberString2);

        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private String getPhoneInfoTitle() {
        // The switch-user title shows the bean's phone as given; otherwise the area code and
        // number are masked.
        if (isSwitchUserFlow()) {
            SecondVerifyBean header = SecondVerifyManager.INSTANCE.getSecondVerifyBean();
            if (header != null) {
                return header.getPhone();
            }
        }
        return PbUiHelper.maskWithDefault(areaCode, phoneNumber);
    }

    private void showProblemsDialog() {
        // Created on first use and reused; its click listener dismisses it before acting.
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(activity);
            problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify4));
            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemsDialog.dismiss();

                    // Position 0 opens the appeal flow when phone login is supported and the help
                    // page otherwise; position 1 opens the help page; other positions are only
                    // tracked.
                    if (position == 0) {//申诉
                        Pingback2.sendPassportPingback("psprt_appeal", getPageCode());

                        if (PassportHelper.isPhoneLoginSupported()) {
                            PassportHelper.notifyTransition();
                        } else {
                            PassportFacade.getAccountManager().openHelpPage(activity);
                        }
                    } else if (position == 1) {//帮助中心
                        Pingback2.sendPassportPingback("psprt_help", getPageCode());

                        PassportFacade.getAccountManager().openHelpPage(activity);
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }
        problemsDialog.show();
    }

    /**
     * Handles the non-inspect info request; a reply arriving after the page is detached is
     * ignored.
     */
    private final ResponseCallback<JSONObject> jsonCallback = new ResponseCallback<JSONObject>() {
        @Override
        public void onSuccess2(JSONObject data) {
            if (!isAdded()) {
                return;
            }

            activity.dismissLoading();
            String code = JsonUtils.readString(data, "code");
            // Any code other than A00000 is treated like a transport failure.
            if ("A00000".equals(code)) {
                JSONObject dataObject = JsonUtils.readObj(data, "data");
                // If the data object is missing, the three fields keep whatever an earlier fetch
                // left, and the emptiness check below decides.
                if (dataObject != null) {
                    serviceNum = dataObject.optString("serviceNum");
                    smsContent = dataObject.optString("content");
                    upToken = dataObject.optString("upToken");
                }
                if (StringUtils.isEmpty(serviceNum) || StringUtils.isEmpty(smsContent) || StringUtils.isEmpty(upToken)) {
                    showErrorLayout();
                    activity.dismissLoading();
                    return;
                }
                showPhoneInfo();
            } else {
                // Routes to the same handling as a network failure, which shows the error layout
                // and dismisses loading.
                onFailure(null);
            }
        }

        @Override
        public void onFailure(Object object) {
            if (!isAdded()) {
                return;
            }
            showErrorLayout();
            activity.dismissLoading();
        }
    };

    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) {
                return;
            }

            if ("P00183".equals(code)) {
                DialogHelper.showDismissibleErrorDialog(activity, msg, null);
            } else {
                PassportStatistics.recordError(getPageCode(), code);
                onSmsVerifyFailed(code, msg);
            }
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            resetButtons();
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());

            showErrorLayout();
        }

        @Override
        public void onSuccess() {
            if (vcodeAction == 10) {
                Pingback2.sendSimplePingback("al_hriskupsms_lgnok");
            } else if (vcodeAction == 4) {
                Pingback2.sendSimplePingback("mbaupsmslgnok");
            } else if (vcodeAction == 3) {
                Pingback2.sendSimplePingback("psprt_xsbupsmsok");
            }


            Pingback2.sendSimplePingback("sxdx_dlcg");

            if (!isAdded()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            PassportPrefs.setNewRegUser(registerSuccess);

            if (registerSuccess) { //注册的 显示toast
                ToastUtils.defaultToast(activity, getString(R.string.psdk_phone_my_account_reg_success));
                if (AccountUiProxy.getInstance().isPageVisible()) {
                    AccountUiProxy.getInstance().showPageView(activity);
                } else {
                    PbUiHelper.hideKeyboard(activity);
                    activity.finish();
                }

            } else {
                activity.finish();
            }
        }
    };

    /**
     * The result is used as the auth type for requestUpSmsInfo and, as a string, for checkUpSms.
     */
    private int getAuthType() {
        return ErrorCodeMapper.mapErrorCode(vcodeAction);
    }

}
