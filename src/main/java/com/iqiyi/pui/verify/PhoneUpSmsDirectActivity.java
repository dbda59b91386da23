/*
 * Runs the upstream-SMS verification page: the user is expected to send a server-supplied text
 * from the phone's own SMS app, and the page then polls the server until that message is seen.
 * onCreate reads its arguments from the intent or saved state and requests the service number,
 * message body and token. openSmsApp hands these to the SMS app, and the next onResume starts a
 * Timer that queries every 2 seconds for at most 15 checks. Timer-thread and callback results are
 * posted to ActivityHandler, which either passes the check result to VerifyPagePresenter or ends
 * the page with a failure. The checking flag, tested and cleared under the activity's lock on both
 * the success and timeout paths, lets only one outcome be posted per poll run.
 */
package com.iqiyi.pui.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.UpSmsInfo;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyBean;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.CountdownDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.verify.page.VerifyPageHost;
import com.iqiyi.pui.verify.page.VerifyPagePresenter;

import app.login.callback.ErrorCodeMapper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class PhoneUpSmsDirectActivity extends PUIPageActivity implements VerifyPageHost {

    private String areaCode;
    private String phoneNumber;
    private boolean inspectFlag;
    private int pageAction;
    private String email;
    private boolean fromSecondInspect;
    private String hiddenPhoneNum;
    private boolean isMdeviceChangePhone;
    private String deleteId;
    private int pageFrom;

    /**
     * serviceNum, smsContent and upToken come from the send-code response or from saved state, and
     * all three must be non-empty before the SMS app is opened; upToken is also passed to every
     * checkUpSms query.
     */
    private String serviceNum;
    private String smsContent;
    private String upToken;
    private LoadingProgressDialog loadingDialog;
    private CountdownDialog countdownDialog;
    private TimerTask checkTask;
    private Timer timer;
    /**
     * At 2000 ms per run, checks 1 to 15 run at 0, 2, ..., 28 s, and the run at 30 s (count 16)
     * ends the poll as a timeout, which matches the 30-second countdown dialog.
     */
    private final int maxCheckCount = 15;
    private int checkCount = 0;
    /**
     * Set once the SMS app has been started; onResume consumes it to start polling, so polling
     * begins when the user comes back to this page.
     */
    private boolean smsSent = false;
    /**
     * True while a poll run is active; the timeout path and onCheckSucceeded test and clear it
     * under the activity's lock, so only one of them reports a result.
     */
    private boolean checking = false;
    /**
     * Response of the successful check, handed to the presenter in submitSmsCode and exposed
     * through getPhone; it is an empty string when the inspect status check succeeded.
     */
    private String checkResult;
    private ActivityHandler checkHandler;
    private VerifyPagePresenter presenter;

    /**
     * Fresh-launch source of the arguments; on recreation onCreate reads the same keys from saved
     * state instead.
     */
    private void readIntentArgs() {
        Bundle bundle = StringUtils.getBundleExtraSafe(getIntent(), "key_bundle");
        areaCode = bundle.getString("areaCode", "");
        phoneNumber = bundle.getString("phoneNumber", "");
        inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
        pageAction = bundle.getInt("page_action_vcode");
        email = bundle.getString("email");
        fromSecondInspect = bundle.getBoolean("from_second_inspect");
        isMdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone");
        deleteId = bundle.getString("key_to_delete_id");
        pageFrom = bundle.getInt("psdk_key_page_from");
    }

    /**
     * The mapped type is sent to requestUpSmsInfo and, as a decimal string, to checkUpSms.
     */
    private int getVcodeType() {
        return ErrorCodeMapper.mapErrorCode(pageAction);
    }

    /**
     * Requests the upstream SMS details behind the base loading indicator and calls openSmsApp
     * only when service number, content and token are all non-empty; any other outcome, including
     * a failure callback, dismisses loading and finishes the page.
     */
    private void sendVerifyCode() {
        // Device page verification proceeds without area code or phone number.
        if (isFromDevicePage() || (!StringUtils.isEmpty(areaCode) && !StringUtils.isEmpty(phoneNumber))) {
            showLoadingDefault(getString(R.string.psdk_loading_wait));
        } else {
            showVerifyFailToast();
            finish();
            return;
        }
        if (inspectFlag) {
            LoginApi.requestInspectUpSmsInfo(phoneNumber, areaCode, new ResponseCallback<UpSmsInfo>() {
                @Override
                public void onSuccess2(UpSmsInfo data) {
                    // Callbacks that arrive after the page has started finishing are dropped, so
                    // no SMS intent is fired from a closing activity.
                    if (isFinishing()) {
                        return;
                    }
                    serviceNum = data.getServiceNum();
                    smsContent = data.getContent();
                    upToken = data.getUpToken();
                    if (!StringUtils.isEmpty(serviceNum) && !StringUtils.isEmpty(smsContent) && !StringUtils.isEmpty(upToken)) {
                        dismissLoading();
                        openSmsApp();
                    } else {
                        dismissLoading();
                        finish();
                    }
                }

                @Override
                public void onFailure(Object data) {
                    if (isFinishing()) {
                        return;
                    }
                    dismissLoading();
                    finish();
                }
            });
        } else {
            String uid = "";
            // For a device-page launch the uid from the second-verify bean is sent instead; when
            // no bean exists, uid stays an empty string.
            if (isFromDevicePage()) {
                SecondVerifyBean secondVerifyBean = SecondVerifyManager.INSTANCE.getSecondVerifyBean();
                // Reset phoneNumber, second verify not send phone number.
                this.phoneNumber = "";
                if (secondVerifyBean != null) {
                    uid = secondVerifyBean.getUidEnc();
                }
            }
            LoginApi.requestUpSmsInfo(getVcodeType(), phoneNumber, areaCode, uid, sendCodeCallback);
        }
    }

    /**
     * Non-inspect send-code response: any code other than A00000 is routed to onFailure. When the
     * data object is missing, the earlier field values (for example restored ones) stay in place
     * and decide the outcome.
     */
    private final ResponseCallback<JSONObject> sendCodeCallback = new ResponseCallback<JSONObject>() {
        @Override
        public void onSuccess2(JSONObject object) {
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            if (!"A00000".equals(JsonUtils.getString(object, "code"))) {
                onFailure(null);
                return;
            }
            JSONObject data = JsonUtils.getJSONObject(object, "data");
            if (data != null) {
                serviceNum = data.optString("serviceNum");
                smsContent = data.optString("content");
                upToken = data.optString("upToken");
            }
            if (!StringUtils.isEmpty(serviceNum) && !StringUtils.isEmpty(smsContent) && !StringUtils.isEmpty(upToken)) {
                openSmsApp();
            } else {
                finish();
            }
        }

        @Override
        public void onFailure(Object object) {
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            finish();
        }
    };

    /**
     * Inspect-mode branch of submitSmsCode: the presenter acts on the page action alone, without
     * the check result.
     */
    private void onPresenterAction() {
        presenter.handlePageAction(pageAction);
    }

    /**
     * Values present in the intent bundle overwrite those just restored from saved state. Outside
     * a device-page launch, without both phone and area code the page finishes here. SMS info
     * restored from saved state is kept and not requested again. The presenter is still created
     * on that path, so onActivityResult and onDestroy can use it.
     */
    private void initFromIntentAndLoad() {
        Bundle bundle = StringUtils.getBundleExtraSafe(getIntent(), "key_bundle");
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
        // A restored token means the SMS app was already opened before recreation, and polling
        // resumes in onResume through the saved smsSent flag.
        if (!StringUtils.isEmpty(upToken)) {
            LogUtils2.log("PhoneUpSmsDirectActivity", "sms info restored");
        } else if (isFromDevicePage() || (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(areaCode))) {
            sendVerifyCode();
        } else {
            finish();
        }
        presenter = new VerifyPagePresenter(this);
    }

    /**
     * Runs at the end of onCreate; the handler, timer and dialogs are first used in onResume,
     * which the lifecycle calls after onCreate, so they exist before polling can start.
     */
    private void initHandlerAndTimer() {
        checkHandler = new ActivityHandler(this);
        timer = new Timer();
        initDialogs();
    }

    /**
     * Created in onCreate, so it is bound to the main thread's looper. It holds the activity
     * weakly, so a queued message does not keep a destroyed activity reachable, and it drops
     * messages once the activity is gone or finishing.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<PhoneUpSmsDirectActivity> activityRef;

        ActivityHandler(PhoneUpSmsDirectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PhoneUpSmsDirectActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // what -1 is posted by onCheckSucceeded; any other value (the timeout posts 1) counts
            // as failure and passes a null code, so onCheckFailed takes its toast branch.
            if (msg.what != -1) {
                activity.onCheckFailed(null, null);
            } else {
                activity.submitSmsCode();
            }
        }
    }

    /**
     * The loading dialog cannot be dismissed by the user: it is not cancelable, ignores outside
     * touches, and its key listener returns true, so every key including back is consumed. The
     * countdown starts at 30, the same span as 15 checks at 2-second intervals.
     */
    private void initDialogs() {
        loadingDialog = new LoadingProgressDialog(this);
        Window loadingWindow = loadingDialog.getWindow();
        if (loadingWindow != null) {
            loadingWindow.setGravity(Gravity.CENTER);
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
        countdownDialog = new CountdownDialog(this);
        countdownDialog.setCountdownNum(30);
        countdownDialog.setTipsText(getString(R.string.psdk_sms_checking_message_countdown));
    }

    /**
     * Builds a fresh task for each poll run because a cancelled TimerTask cannot be scheduled
     * again. The task runs on the Timer's background thread, and each run either issues one status
     * query or, once the count passes 15, reports a timeout.
     */
    private void createCheckTask() {
        checkTask = new TimerTask() {
            @Override
            public void run() {
                checkCount++;
                if (checkCount > maxCheckCount) {
                    // Uses the same lock as onCheckSucceeded, so a success and the timeout
                    // arriving together cannot both post a message; whichever clears checking
                    // first wins.
                    synchronized (PhoneUpSmsDirectActivity.this) {
                        if (checking) {
                            Message msg = new Message();
                            msg.what = 1;
                            checkHandler.sendMessage(msg);
                            // TimerTask.cancel stops only this task; the Timer itself stays usable
                            // for a later run.
                            cancel();
                            checking = false;
                            LogUtils2.log("PhoneUpSmsDirectActivity", "check message finish");
                        }
                    }
                    // Runs past the limit return without querying, even when another path has
                    // already cleared checking.
                    return;
                }

                LogUtils2.log("PhoneUpSmsDirectActivity", "check message");
                queryCheckResult();
            }
        };
    }

    private void restartCheck() {
        startCheckTimer();
    }

    private void setupWindow() {
        // Paired with the unregister call in onDestroy.
        ActivityRegistry.register(this);
    }

    private boolean isFromDevicePage() {
        // A launch counts as a device-page launch when the bundle's page-from value is 61; such
        // launches need no phone number or area code.
        return pageFrom == 61;
    }

    /**
     * Opens an SMS composer addressed to the service number with the body prefilled. smsSent is
     * set only when an app resolves and starts, so without one no polling begins; start failures
     * are logged and swallowed.
     */
    private void openSmsApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + serviceNum));
        sendIntent.putExtra("sms_body", smsContent);

        try {
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
                smsSent = true;
            }
        } catch (Throwable e) {
            ExceptionUtils.logThrowable(e);
        }
    }

    /**
     * Acts only while a check is running. A result arriving after checking was cleared is
     * ignored.
     */
    private synchronized void onCheckSucceeded(final String result) {
        if (checking) {
            // 执行成功
            checkResult = result;
            // The result is stored before the message is posted, so submitSmsCode on the main
            // thread reads it.
            Message msg = new Message();
            msg.what = -1;
            checkHandler.sendMessage(msg);
            // The reference is dropped here; the next startCheckTimer builds a new task.
            checkTask.cancel();
            checkTask = null;
            checking = false;
            LogUtils2.log("PhoneUpSmsDirectActivity", "check message success");
        } else {
            LogUtils2.log("PhoneUpSmsDirectActivity", "check message result ignored");
        }
    }

    /**
     * Reports the failure, closes both dialogs and always finishes. For codes P00180 or P00182 it
     * finishes only after the user dismisses an error dialog that shows the message; otherwise it
     * finishes at once with the generic toast.
     */
    private void onCheckFailed(String code, final String message) {
        Pingback2.sendSimplePingback("sxdx_yzsb");
        dismissDialogs();
        if ("P00180".equals(code) || "P00182".equals(code)) {
            DialogHelper.showDismissibleErrorDialog(this, message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Pingback2.sendPassportPingback("sxdx_yzsb", "sxdx_yzsb_qr");
                    finish();
                }
            });
        } else {
            showVerifyFailToast();
            finish();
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
     * Runs on the main thread after a successful check. In inspect mode the presenter works from
     * the page action alone. Otherwise it gets the page action, the stored check result and, for a
     * device-page launch with a second-verify bean, that bean's uid; phone number and area code
     * are cleared first, so getToken and getTitleText then return empty strings.
     */
    private void submitSmsCode() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }

        if (inspectFlag) {
            onPresenterAction();
        } else {
            String uid = "";
            if (isFromDevicePage()) {
                SecondVerifyBean secondVerifyBean = SecondVerifyManager.INSTANCE.getSecondVerifyBean();
                if (secondVerifyBean != null) {
                    uid = secondVerifyBean.getUidEnc();
                    this.phoneNumber = "";
                    this.areaCode = "";
                }
            }
            presenter.handleLoginAction(pageAction, checkResult, uid);
        }
    }

    /**
     * Called once per timer run on the Timer thread. With the inspect flag (isEnabled) it checks
     * status by phone number alone; otherwise it sends the code type, the URL-encoded phone
     * number, the area code, "1" and the up token. One failure callback ends the page with the
     * failure toast instead of waiting for the next run.
     */
    private void queryCheckResult() {
        if (isEnabled()) {
            doInitPageAction();
            return;
        }
        String vcodeType = "" + getVcodeType();
        LoginApi.checkUpSms(vcodeType, PassportUrls.encodeParam(this.phoneNumber), this.areaCode, "1", upToken, new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                onCheckSucceeded(result);
            }

            @Override
            public void onFailure(Object data) {
                LogUtils2.log("PhoneUpSmsDirectActivity", "check message fail");
                showVerifyFailToast();
                finish();
            }
        });
    }

    private void handleBackKey(int pageAction) {
        // Among back-key presses, only page action 130 sends the empty fingerprint result; other
        // actions do nothing here.
        if (pageAction == 130) {
            FingerLoginHelper.notifyFingerResult("", "");
        }
    }

    /**
     * Status check used in inspect mode. Success reports an empty check result, and both the error
     * and network-error callbacks end the page with the failure toast.
     */
    private void doInitPageAction() {
        if (isFinishing()) {
            return;
        }
        LoginApi.checkUpSmsStatus(PassportUrls.encodeParam(this.phoneNumber), new LoginCallback() {
            @Override
            public void onSuccess() {
                onCheckSucceeded("");
            }

            @Override
            public void onFailure(String code, String msg) {
                LogUtils2.log("PhoneUpSmsDirectActivity", "doInitpageAction onNetworkError");
                showVerifyFailToast();
                finish();
            }


            @Override
            public void onNetworkError() {
                LogUtils2.log("PhoneUpSmsDirectActivity", "doInitpageAction onNetworkError");
                showVerifyFailToast();
                finish();
            }
        });
    }

    private void showVerifyFailToast() {
        Toast.makeText(this, "验证失败", Toast.LENGTH_SHORT).show();
    }

    private void startCheckTimer() {
        // Ignored while a run is active, so repeated onResume calls do not stack tasks. Otherwise
        // the counter is reset and the new task is scheduled with no initial delay and a 2000 ms
        // period; checking is set before scheduling, so the first run already sees it.
        if (!checking) {
            countdownDialog.show();
            checkCount = 0;
            createCheckTask();
            checking = true;
            timer.schedule(checkTask, 0, 2000);
        }
    }

    @Override
    public boolean isShowing() {
        // The page counts as showing until finish has been called.
        return !isFinishing();
    }

    @Override
    public void showToast(String message) {
        showLoadingDefault(getString(R.string.psdk_loading_wait));
    }

    @Override
    public void cancelOrFinish() {
        // Forwards to the session's current activity when it is a PBActivity and otherwise to the
        // base implementation, then finishes this page unless that call already did.
        Activity activity = UserSession.getInstance().getActivity();
        if (activity instanceof PBActivity) {
            ((PBActivity) activity).cancelOrFinish();

        } else {
            super.cancelOrFinish();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public int getType() {
        return pageAction;
    }

    @Override
    public void finishPage() {
        cancelOrFinish();
    }

    @Override
    public String getPageTag() {
        // Action 10, 4 and 3 each map to a fixed tag, and any unlisted action yields "upsms".
        // Action 9 depends on login state, with the remembered check tested before the phone-bound
        // check: with a remembered login it returns "ol_verification_upsms" even when a phone is
        // also bound.
        if (pageAction == 10) {
            return "al_hriskupsms";
        }
        if (pageAction == 4) {
            return "sl_upsms";
        }
        if (pageAction == 9) {
            if (LoginManager.getInstance().isRemembered()) {
                return "ol_verification_upsms";
            }
            if (LoginManager.getInstance().isPhoneBound()) {
                return "al_verification_upsms";
            }
            return "verification_upsms";
        }
        if (pageAction == 3) {
            return "psprt_xsbupsms";
        }
        return "upsms";
    }

    @Override
    public String getPhone() {
        // Returns the stored check result rather than a phone number; it stays null until a check
        // succeeds.
        return checkResult;
    }

    @Override
    public boolean isLoginMode() {
        return isMdeviceChangePhone;
    }

    @Override
    public void refresh() {
        // Treated as a failure: toast, then finish.
        showVerifyFailToast();
        finish();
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
        // Returns the phone number, which the device-page paths empty.
        return phoneNumber;
    }

    @Override
    public void jumpToPageWithData(int pageId, boolean finishSelf, Object objData) {
        // Delegates the jump to the session's current activity when it is a PUIPageActivity, then
        // closes this page.
        Activity activity = UserSession.getInstance().getActivity();
        if (activity instanceof PUIPageActivity) {
            ((PUIPageActivity) activity).jumpToPageWithData(pageId, finishSelf, objData);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish call in this class comes here. Whenever a user is logged in at that moment,
        // the caller receives RESULT_OK with up_sms_result set to success, whatever made the page
        // close; otherwise the result is left as it was.
        if (PassportFacade.isLoggedIn()) {
            Intent data = new Intent();
            data.putExtra("up_sms_result", "success");
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public String getErrorCode() {
        return deleteId;
    }

    @Override
    public String getUrl() {
        // Returns the same tag as getPageTag.
        return getPageTag();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the arguments must be set from the intent or saved state before
        // initFromIntentAndLoad decides whether to request SMS details. The saved-state branch
        // also restores the SMS details and smsSent, which a fresh launch does not have.
        super.onCreate(savedInstanceState);

        setupWindow();
        if (savedInstanceState == null) {
            readIntentArgs();
        } else {
            areaCode = savedInstanceState.getString("areaCode", "");
            phoneNumber = savedInstanceState.getString("phoneNumber", "");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            deleteId = savedInstanceState.getString("key_to_delete_id");
            pageFrom = savedInstanceState.getInt("psdk_key_page_from");
            serviceNum = savedInstanceState.getString("serviceNum");
            smsContent = savedInstanceState.getString("smsContent");
            upToken = savedInstanceState.getString("upToken");
            smsSent = savedInstanceState.getBoolean("smsSent", false);
        }
        initFromIntentAndLoad();
        initHandlerAndTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the Timer stops any pending check task, and purge removes cancelled tasks
        // from its queue. Open dialogs are dismissed so their windows do not outlive the activity,
        // and the presenter is released.
        ActivityRegistry.unregister(this);

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (null != countdownDialog && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key notifies the fingerprint result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey(pageAction);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when the user comes back from the SMS app, or after recreation with smsSent saved.
        // The flag is cleared first, so each send starts at most one poll run.
        if (smsSent) {
            smsSent = false;
            restartCheck();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("email", email);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        outState.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outState.putString("key_to_delete_id", deleteId);
        outState.putInt("psdk_key_page_from", pageFrom);
        outState.putString("serviceNum", serviceNum);
        outState.putString("smsContent", smsContent);
        outState.putString("upToken", upToken);
        // A check still polling is started again after the page is recreated.
        outState.putBoolean("smsSent", smsSent || checking);
    }

    @Override
    public String getPageTag2() {
        return hiddenPhoneNum;
    }

    @Override
    public void dispatchResultCode(int aCode, boolean finishActivity, boolean apiResult, Bundle data) {
        // Like onPage6009, this forwards to the session's current activity when it is a PBActivity
        // and then closes this page unless it is already finishing.
        Activity activity = UserSession.getInstance().getActivity();
        if (activity instanceof PBActivity) {
            ((PBActivity) activity).dispatchResultCode(aCode, finishActivity, apiResult, data);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onPage6009(boolean cancelOrFinish, boolean finishActivity, Bundle data) {
        Activity activity = UserSession.getInstance().getActivity();
        if (activity instanceof PBActivity) {
            ((PBActivity) activity).onPage6009(cancelOrFinish, finishActivity, data);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected boolean isPresenterEnabled() {
        return false;
    }

    @Override
    public CountdownHandler getLiteHelper() {
        return null;
    }

    @Override
    public boolean isDarkMode() {
        return fromSecondInspect;
    }

    @Override
    public PUIPageActivity getActivity2() {
        return this;
    }

    @Override
    public AccountBaseUIPage getBasePage() {
        return null;
    }
}
