/*
 * Runs a phone-security inspection before a sensitive account action such as binding or changing a
 * phone, changing the password, or the main-device flow. The page action code and contact details
 * come from the hosting activity's page data. They pick the texts shown and the page finally
 * opened. onViewCreated or a retry shows a spinning animation and sends a security check; a
 * three-second timer runs alongside it. Only when both report in does finishInspectCheck read the
 * returned level (1 no verification, 2 verify by auth type, 3 block) and show a button or jump
 * straight on. Verification results come back through onActivityResult or a PhoneInspector
 * callback. On that second pass, dispatchInspectResult acts at once instead of showing a button.
 */
package com.iqiyi.pui.inspection;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.VerifyKeyInfo;
import com.iqiyi.passportsdk.login2.SmsCodeCallback;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.passportsdk.utils.MaskUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;

import account.ui.helper.PbUiHelper;

import app.login.callback.ErrorCodeMapper;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

/**
 * A fragment page inside PUIPageActivity; the activity field and contentView come from
 * AccountBaseUIPage, and contentView is set in onViewCreated before any view lookup here.
 */
public class PhoneSafetyInspectionUI extends AccountBaseUIPage {
    private RelativeLayout rlInspecting;
    private RelativeLayout rlNoNetwork;
    private RelativeLayout rlInspect;
    private ImageView ivInspectingOuter;
    private ImageView ivInspectIcon;
    private TextView tvInspectBtn;
    private TextView tvInspectLevel;
    private TextView tvSecurePhone;
    private TextView tvProtocol;

    /**
     * Masked or carrier-reported phone passed to the security check and to follow-up pages; set by
     * the carrier check and reset to "" before a re-check.
     */
    private String securityPhone;
    /**
     * Set only when the one-key verification succeeds for page action 12; it is passed to the
     * change-phone page.
     */
    private boolean phoneEqualsMobile = false;

    /**
     * Action requested by the activity when this page is shown again: 200 to 204 resume the flow
     * after verification, 2051 restarts the inspection.
     */
    private int uiAction;
    /**
     * Selects the target flow for the whole page; 0 closes the page, -300 shows only the block
     * layout, and 2, 6, 7, 8, 11 and 12 are the flows handled below.
     */
    private int pageActionVcode;
    private String phoneNumber;
    private String areaCode;
    private String email;

    /**
     * Counts how many of the two parallel steps (timer and status request) have finished; see
     * isRetryLimitReached.
     */
    private final AtomicInteger retryCount = new AtomicInteger();
    /**
     * True once dispatchInspectResult has run; follow-up pages receive it, and result handling
     * then skips the loading dialog.
     */
    private boolean fromSecondInspect = false;
    private boolean retryEnabled = true;

    /**
     * Last successful security-check response; stays null when the check fails or has not
     * returned.
     */
    private LoginInfo inspectBean;
    private ValueAnimator rotateAnimator;
    private PhoneVerificationHelper verifyHelper;

    /**
     * Listeners are removed before cancel so no further rotation updates reach the view, and the
     * field is nulled so showLoadingAnimation can tell no animator is live.
     */
    private void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    private void goModifyPwdFlow() {
        goModifyPwd();
    }

    /**
     * One half of the two-step gate: the status request and this three-second timer each bump
     * retryCount, and whichever finishes second triggers finishInspectCheck, so the spinner shows
     * for at least three seconds even on a fast response.
     */
    private void delayedStatusCheck() {
        fetchInspectStatus();
        new Handler().postDelayed(() -> {
            if (isRetryLimitReached()) finishInspectCheck();
        }, 3000L);
    }

    /**
     * Fallback text for the error dialog when the server message is empty; only page action 2 has
     * one, and other actions get null.
     */
    private String getVerifyFailTip(int pageAction) {
        if (pageAction == 2) {
            return activity.getString(R.string.psdk_mobile_verify_failed_and_enter_bind_phone);
        }
        return null;
    }

    /**
     * Page data that is not a Bundle leaves every field unchanged; missing keys give 0 or null, so
     * a bundle without page_action_vcode makes onViewCreated close the page.
     */
    private void loadArguments() {
        Object obj = activity.getPageData();
        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            pageActionVcode = bundle.getInt("page_action_vcode");
            uiAction = bundle.getInt("UI_ACTION", 0);
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            email = bundle.getString("email");
        }
    }

    /**
     * Second-pass dispatch, after PhoneInspector continues or after the activity re-shows this
     * page with a uiAction. It reads the user info held by LoginManager, which fetchInspectStatus
     * clears at its start. If none is set nothing happens and the loading layout stays up.
     */
    private void dispatchInspectResult() {
        fromSecondInspect = true;
        LoginInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) return;
        // Level 1 goes by uiAction, level 2 acts on the auth type right away, level 3 shows the
        // block layout; other levels do nothing.
        switch (userInfo.getLevel()) {
            case 1: dispatchUiAction(); break;
            case 2: dispatchAuthType(userInfo.getAuthType()); break;
            case 3: showHiskBlockLayout(); break;
        }
    }

    /**
     * Only the icon and the explanation text change here; the button text is set by whichever
     * level-2 screen calls this. An unlisted page action keeps the previous text.
     */
    private void setLevel2Hint() {
        ivInspectIcon.setImageResource(R.drawable.psdk_icon_inspect_level2);
        switch (pageActionVcode) {
            case 6:
                // The auth cookie value "1" picks the change-main-device wording over the
                // set-main-device wording.
                if ("1".equals(LoginRegisterManager.getInstance().getAuthCookie())) {
                    tvInspectLevel.setText(R.string.psdk_inspect_change_main_device_level2);
                } else {
                    tvInspectLevel.setText(R.string.psdk_inspect_set_main_device_level2);
                }
                break;
            case 7:
            case 12:
                tvInspectLevel.setText(R.string.psdk_inspect_change_phone_level2);
                break;
            case 8:
            case 11:
                tvInspectLevel.setText(R.string.psdk_inspect_pwd_level12);
                break;
            case 2:
                tvInspectLevel.setText(R.string.psdk_inspect_bind_phone_level2);
                break;
        }
    }

    /**
     * Fetches a key for the phone and stores it as the finger key, which the slide, SMS and email
     * verification paths later read. Both success and failure count toward the two-step gate, so
     * the page moves on even if the key request fails.
     */
    private void verifyPhoneAndSave(LoginInfo info) {
        LoginApi.requestVerifyKey(phoneNumber, areaCode, new ResponseCallback<VerifyKeyInfo>() {
            @Override
            public void onSuccess2(VerifyKeyInfo response) {
                if ("A00000".equals(response.getCode())) {
                    // Level 2 with auth type 3 stores the slide token; every other case stores the
                    // plain token.
                    boolean highLevelNotSlide = info.getLevel() == 2 && info.getAuthType() == 3;
                    LoginRegisterManager.getInstance().setFingerKey(highLevelNotSlide ? response.getSlideToken() : response.getToken());
                    if (isRetryLimitReached()) finishInspectCheck();
                } else {
                    onFailure(response.getMsg());
                }
            }

            @Override
            public void onFailure(Object obj) {
                if (isRetryLimitReached()) finishInspectCheck();
            }
        });
    }

    /**
     * Switches from the inspecting spinner to the result layout and caches the result views. The
     * ivInspectIcon null check in the show methods relies on this being the only place that sets
     * it.
     */
    private void initViews() {
        contentView.findViewById(R.id.tv_problems).setOnClickListener(view -> PassportFacade.getAccountManager().openHelpPage(activity));
        rlInspecting.setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_inspect).setVisibility(View.VISIBLE);
        ivInspectIcon = contentView.findViewById(R.id.iv_inspect);
        tvInspectBtn = contentView.findViewById(R.id.tv_inspect_btn1);
        tvInspectLevel = contentView.findViewById(R.id.tv_inspect);
        tvSecurePhone = contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        tvProtocol = contentView.findViewById(R.id.psdk_tv_protocol);
        tvSecurePhone.setVisibility(View.GONE);
        tvProtocol.setVisibility(View.GONE);
    }

    /**
     * The bind-phone page is opened with page action 2 and the inspection flag so it knows it came
     * from this check.
     */
    private void goBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("psdk_hidden_phoneNum", securityPhone);
        activity.showPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * action is 7 or 12 (the page action) or 7 when uiAction is 204.
     */
    private void goChangePhone(int action) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", action);
        bundle.putBoolean("is_bind_phoneNum_equals_mobile_num", phoneEqualsMobile);

        activity.jumpToPage(AccountPageType.CHANGE_PHONE.ordinal(), bundle);
    }

    private void goModifyPwd() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageActionVcode);
        bundle.putString("email", email);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("psdk_hidden_phoneNum", securityPhone);
        activity.jumpToPage(AccountPageType.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    private void goVerifyEmailCode() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageActionVcode);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        activity.jumpToPage(AccountPageType.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }

    private void goModifyPwdEntrance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageActionVcode);
        activity.showPage(AccountPageType.MODIFY_PWD_ENTRANCE.ordinal());
    }

    /**
     * Argument order differs from PbUiHelper's: requestCode and token come before the mapped
     * action code. The requestCode (100, 101 or 102) decides which branch of onActivityResult runs
     * afterwards.
     */
    private void startVerifyForResult(PUIPageActivity act, int code, int requestCode, Fragment fragment, String token) {
        PbUiHelper.startSlideSecureDetect(act, fragment, requestCode, token, code);
    }

    /**
     * Auto-save of the login cookie is turned off before handing over to the VERIFY_UP_SMS page.
     */
    private void goVerifySmsUp() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        bundle.putString("securityphone", securityPhone);
        LoginManager.getInstance().setAutoSaveCookie(false);
        activity.jumpToPage(AccountPageType.VERIFY_UP_SMS.ordinal(), bundle);
    }

    private void goVerifySmsCode() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        bundle.putString("psdk_hidden_phoneNum", securityPhone);
        activity.jumpToPage(AccountPageType.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    /**
     * Page actions 6, 11 and 12 first ask the carrier for a phone number, which becomes
     * securityPhone; the others go straight to the status check.
     */
    private void startInspect() {
        showLoadingAnimation();
        if (pageActionVcode == 6
                || pageActionVcode == 11
                || pageActionVcode == 12) {
            showVerifyDialog();
        } else {
            delayedStatusCheck();
        }
    }

    /**
     * Resets the gate counter so a new run again needs both the timer and the response; with no
     * active network only the no-network layout is shown, and tapping it comes back here.
     */
    private void retryInspect() {
        retryCount.set(0);
        if (NetworkUtils.getActiveNetwork(activity) == null) {
            showNetworkError();
        } else {
            startInspect();
        }
    }

    /**
     * Dismissing the error dialog starts a fresh status check through resetAndRecheck.
     */
    private void showErrorDialog(String text) {
        if (StringUtils.isEmpty(text)) text = getVerifyFailTip(pageActionVcode);
        DialogHelper.showErrorDialog(activity, text, dialog -> resetAndRecheck());
    }

    private void sendEmailCode() {
        requestSecurityCheck(true);
    }

    /**
     * Sends an email code using the refresh token and local secret saved by the last status check;
     * the result goes to slideCallback, whose success opens the email-code page. flag only
     * controls the loading dialog.
     */
    private void requestSecurityCheck(boolean flag) {
        if (flag) activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        LoginApi.requestEmailCode(LoginRegisterManager.getInstance().getRefreshToken(),
                LoginRegisterManager.getInstance().getLocalSecret(), slideCallback);
    }

    private void sendSmsCodeWithLoading() {
        sendSmsCode(true);
    }

    /**
     * Same as the email path but for SMS; sendCodeCallback opens the SMS-code page on success or
     * the limit dialog when over the limit.
     */
    private void sendSmsCode(boolean flag) {
        if (flag) activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        LoginApi.sendSmsCode(phoneNumber, LoginRegisterManager.getInstance().getRefreshToken(),
                LoginRegisterManager.getInstance().getLocalSecret(), areaCode, sendCodeCallback);
    }

    /**
     * Whatever token the verification activity returned, even null, replaces the saved user data.
     */
    private void saveTokenFromIntent(Intent intent) {
        String token = intent.getStringExtra("token");
        LoginRegisterManager.getInstance().saveUserData(token);
    }

    /**
     * Runs after a successful slide check (request code 100). For 6 the toast flag is true only on
     * the first pass, e.g. fromSecondInspect false gives goSlideVerify(true).
     */
    private void handleSlideResult() {
        switch (pageActionVcode) {
            case 2:
                goBindPhone();
                break;
            case 6:
                goSlideVerify(!fromSecondInspect);
                break;
            case 7:
            case 12:
                goChangePhone(pageActionVcode);
                break;
            case 8:
            case 11:
                goModifyPwd();
                break;
        }
    }

    /**
     * Used when the check gives no usable result or no slide token exists: it goes straight to the
     * target flow. Here 11 and 8 differ: 11 opens the apply page, while 8 opens the password
     * entrance page.
     */
    private void jumpToDefaultPage() {
        switch (pageActionVcode) {
            case 7:
            case 12:
                goChangePhone(pageActionVcode);
                break;
            case 6:
                goSlideVerify(false);
                break;
            case 2:
                goBindPhone();
                break;
            case 11:
                goModifyPwdFlow();
                break;
            case 8:
                goModifyPwdEntrance();
                break;
        }
    }

    /**
     * Level 1: nothing to verify, so the button leads straight to the target flow via
     * onNoVerifyClick.
     */
    private void showLevel1Layout() {
        rlInspect.setVisibility(View.VISIBLE);
        rlInspecting.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
        ivInspectIcon.setImageResource(R.drawable.psdk_icon_inspect_level1);
        setLevel1Text();
        tvInspectBtn.setOnClickListener(v -> {
            Pingback2.sendPassportPingback("modpsd_noverify_button", "modpsd_noverify");
            onNoVerifyClick();
        });
    }

    /**
     * Every branch except 6 dismisses a loading dialog first, since verifyByVcode shows one before
     * calling here. Unlisted page actions do nothing.
     */
    private void onNoVerifyClick() {
        switch (pageActionVcode) {
            case 6:
                goSlideVerify(true);
                break;
            case 7:
            case 12:
                activity.dismissLoading();
                goChangePhone(pageActionVcode);
                break;
            case 8:
            case 11:
                activity.dismissLoading();
                goModifyPwd();
                break;
            case 2:
                activity.dismissLoading();
                goBindPhone();
                break;
        }
    }

    /**
     * First-pass handling of level 2; unlike dispatchAuthType it mostly shows a screen and waits
     * for a tap. Auth type 3 starts the slide check at once and 8 shows the block layout.
     */
    private void handleAuthType(int authType) {
        switch (authType) {
            case 1:
            case 2:
            case 4:
                showSmsVerifyPhone(authType);
                break;
            case 3:
                startSlideVerify();
                break;
            case 10:
                showOneKeyVerify();
                break;
            case 5:
            case 9:
                showEmailVerifyEntry(authType);
                break;
            case 8:
                showHiskBlockLayout();
                break;
            default:
                LogUtils2.logWithValue("PhoneSafetyInspectionUI", "not in switch case : ", authType);
                break;
        }
    }

    /**
     * The displayed number always gets a "+86 " prefix ahead of securityPhone from the carrier
     * check.
     */
    private void showOneKeyVerify() {
        if (ivInspectIcon == null) initViews();

        rlInspect.setVisibility(View.VISIBLE);
        rlInspecting.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
        tvProtocol.setVisibility(View.VISIBLE);
        tvSecurePhone.setVisibility(View.VISIBLE);
        setLevel2Hint();

        tvSecurePhone.setText("+86 " + securityPhone);
        verifyHelper.setOperatorProtocol(activity, tvProtocol);
        tvInspectBtn.setText(R.string.psdk_one_key_verify_phone);
        tvInspectBtn.setOnClickListener(v -> {
            Pingback2.sendPassportPingback("modpsd_smsverify_button", "modpsd_noverify");
            verifyByVcode();
        });
    }

    /**
     * Without both phone number and area code the layout is still switched, but the button keeps
     * its old text and listener.
     */
    private void showSmsVerifyPhone(int authType) {
        if (ivInspectIcon == null) initViews();
        rlInspect.setVisibility(View.VISIBLE);
        rlInspecting.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
        tvProtocol.setVisibility(View.GONE);
        tvSecurePhone.setVisibility(View.GONE);
        setLevel2Hint();

        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) return;

        String phoneSecure = PbUiHelper.maskWithDefault(areaCode, phoneNumber);
        // Checked before getString because the fragment may have been detached while the layout
        // switched.
        if (!isAdded()) return;

        tvInspectBtn.setText(String.format(
                activity.getString(R.string.psdk_modify_pwd_entrance_phone_full), phoneSecure));
        tvInspectBtn.setOnClickListener(v -> {
            Pingback2.sendPassportPingback("modpsd_smsverify_button", "modpsd_noverify");
            onSmsVerifyClick(authType);
        });
    }

    /**
     * Auth type 1 sends an SMS code; 2 runs the slide check first when a finger key exists (result
     * code 101 then sends the SMS), else sends directly; 4 opens the VERIFY_UP_SMS page.
     */
    private void onSmsVerifyClick(int authType) {
        if (authType == 1) {
            sendSmsCodeWithLoading();
        } else if (authType == 2) {
            String fingerKey = LoginRegisterManager.getInstance().getFingerKey();
            if (!TextUtils.isEmpty(fingerKey)) {
                int intent = ErrorCodeMapper.mapErrorCode(pageActionVcode);
                startVerifyForResult(activity, intent, 101, this, fingerKey);
            } else {
                sendSmsCodeWithLoading();
            }
        } else if (authType == 4) {
            goVerifySmsUp();
        }
    }

    /**
     * Without a finger key from verifyPhoneAndSave there is nothing to slide against, so the page
     * skips to the target flow.
     */
    private void startSlideVerify() {
        String fingerKey = LoginRegisterManager.getInstance().getFingerKey();
        if (TextUtils.isEmpty(fingerKey)) {
            jumpToDefaultPage();
            LogUtils2.log("PhoneSafetyInspectionUI", "no slide token ,so jumpTo default page");
        } else {
            int pageAction = ErrorCodeMapper.mapErrorCode(pageActionVcode);
            startVerifyForResult(activity, pageAction, 100, this, fingerKey);
        }
    }

    /**
     * For 8 and 11 an extra pingback is sent; other page actions leave the current layout as it
     * is.
     */
    private void showHiskBlockFlow() {
        switch (pageActionVcode) {
            case 8:
            case 11:
                showHiskBlockLayout();
                Pingback2.sendSimplePingback("modpsd_hiskblock");
                break;
            case 2:
            case 6:
            case 7:
            case 12:
                showHiskBlockLayout();
                break;
        }
    }

    /**
     * A loading dialog stays up until onNoVerifyClick dismisses it, or until the failure branch
     * does. Page action 6 has no dismiss in onNoVerifyClick.
     */
    private void verifyByVcode() {
        activity.showLoadingDefault(null);
        int pageAction = ErrorCodeMapper.mapErrorCode(getPageAction());
        verifyHelper.fetchProtocolInfo(activity, pageAction, new VerificationCallback() {
            @Override
            public void onSuccess(String token) {
                if (pageActionVcode == 12) phoneEqualsMobile = true;
                onNoVerifyClick();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                activity.dismissLoading();
                showErrorDialog(msg);
            }
        });
    }

    /**
     * Called once the gate opens. A missing or non-success response skips straight to the target
     * flow; otherwise the views are prepared and the level picks the screen. An unknown level only
     * logs, leaving the result layout without level content.
     */
    private void handleInspectResult() {
        if (inspectBean == null || !"A00000".equals(inspectBean.getCode())) {
            jumpToDefaultPage();
            return;
        }
        initViews();
        switch (inspectBean.getLevel()) {
            case 1: showLevel1Layout(); break;
            case 2: handleAuthType(inspectBean.getAuthType()); break;
            case 3: showHiskBlockFlow(); break;
            default: LogUtils2.log("PhoneSafetyInspectionUI", inspectBean.toString()); break;
        }
    }

    /**
     * uiAction 204 always opens the change-phone page with action 7, whatever the page action is.
     */
    private void dispatchUiAction() {
        switch (uiAction) {
            case 200:
            case 201:
                goModifyPwd();
                break;
            case 202:
                goSlideVerify(false);
                break;
            case 203:
                goBindPhone();
                break;
            case 204:
                goChangePhone(7);
                break;
        }
    }

    /**
     * Second-pass form of handleAuthType: it acts without waiting for a tap and sends no loading
     * dialog. Types 2, 3 and 9 try the slide check first (request codes 101, 100, 102) and fall
     * back to SMS without a finger key. Type 10 does nothing.
     */
    private void dispatchAuthType(int authType) {
        switch (authType) {
            case 1:
            case 6:
            case 7:
                sendSmsCode(false);
                break;
            case 2:
                String token = LoginRegisterManager.getInstance().getFingerKey();
                if (!TextUtils.isEmpty(token)) {
                    startVerifyForResult(activity, ErrorCodeMapper.mapErrorCode(pageActionVcode), 101, this, token);
                } else {
                    sendSmsCode(false);
                }
                break;
            case 4:
                goVerifySmsUp();
                break;
            case 3:
                String token2 = LoginRegisterManager.getInstance().getFingerKey();
                if (!TextUtils.isEmpty(token2)) {
                    startVerifyForResult(activity, ErrorCodeMapper.mapErrorCode(pageActionVcode), 100, this, token2);
                } else {
                    sendSmsCode(false);
                }
                break;
            case 9:
                String token3 = LoginRegisterManager.getInstance().getFingerKey();
                if (!TextUtils.isEmpty(token3)) {
                    startVerifyForResult(activity, ErrorCodeMapper.mapErrorCode(pageActionVcode), 102, this, token3);
                } else {
                    sendSmsCode(false);
                }
                break;
            case 5: requestSecurityCheck(false); break;
            case 8: showHiskBlockLayout(); break;
            case 10: break;
            default: LogUtils2.log("PhoneSafetyInspectionUI", "authType is Not in"); break;
        }
    }

    /**
     * Result of the email-code request; each branch returns early once the fragment is detached,
     * since the response can arrive after the page is gone.
     */
    private LoginCallback slideCallback = new LoginCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            activity.dismissLoading();
            goVerifyEmailCode();
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) return;
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            PassportStatistics.recordError(getPageCode(), code);
            // Server failure messages are shown as-is in an OK dialog along with the code.
            ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
        }
    };
    /**
     * Result of the SMS-code request; like slideCallback it ignores results once the fragment is
     * detached.
     */
    private final SmsCodeCallback sendCodeCallback = new SmsCodeCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);
            PbUiHelper.hideKeyboard(activity);
            goVerifySmsCode();
        }

        @Override
        public void onOverLimit(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_P00174", getPageCode());
            // Passes everything the limit dialog needs to offer an alternative for this phone and
            // page action.
            showSmsLimitDialog(true, fromSecondInspect, false,
                    securityPhone, phoneNumber, areaCode, getPageAction(), msg);
        }

        @Override
        public void onNetworkError(Object error) {
            if (!isAdded()) return;
            activity.dismissLoading();
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) return;
            activity.dismissLoading();
            PassportStatistics.recordError(getPageCode(), code);
            ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
        }
    };

    /**
     * The animation always stops, but only the listed page actions get a result screen; any other
     * action keeps the inspecting layout on screen.
     */
    private void finishInspectCheck() {
        stopAnimation();
        if (pageActionVcode == 2
                || pageActionVcode == 6
                || pageActionVcode == 7
                || pageActionVcode == 8
                || pageActionVcode == 11
                || pageActionVcode == 12) {
            handleInspectResult();
        }
    }

    /**
     * Back-key pingback chosen by the last check's level; nothing is sent before a successful
     * check.
     */
    private void reportBackClick() {
        if (inspectBean == null) return;
        switch (inspectBean.getLevel()) {
            case 1: Pingback2.sendPassportPingback("modpsd_noverify_back", "modpsd_noverify"); break;
            case 2: Pingback2.sendPassportPingback("modpsd_smsverify_back", "modpsd_noverify"); break;
            case 3: Pingback2.sendPassportPingback("modpsd_hiskblock_back", "modpsd_noverify"); break;
        }
    }

    private void clearSecurityPhone() {
        securityPhone = "";
    }

    /**
     * Auth type 5 sends an email code directly; 9 runs the slide check first when a finger key
     * exists (request code 102), else sends directly. Without an email the button is left
     * untouched.
     */
    private void showEmailVerifyEntry(int authType) {
        if (ivInspectIcon == null) initViews();

        rlInspect.setVisibility(View.VISIBLE);
        rlInspecting.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
        tvSecurePhone.setVisibility(View.GONE);
        tvProtocol.setVisibility(View.GONE);
        setLevel2Hint();

        if (TextUtils.isEmpty(email)) return;
        String emailSecure = MaskUtils.maskEmail(email);
        tvInspectBtn.setVisibility(View.VISIBLE);
        tvInspectBtn.setText(String.format(
                activity.getString(R.string.psdk_modify_pwd_entrance_email_full), emailSecure));
        tvInspectBtn.setOnClickListener(v -> {
            Pingback2.sendPassportPingback("modpsd_emailverify_button", "modpsd_noverify");
            if (authType == 5) {
                sendEmailCode();
            } else if (authType == 9) {
                String fingerKey = LoginRegisterManager.getInstance().getFingerKey();
                if (TextUtils.isEmpty(fingerKey)) {
                    sendEmailCode();
                } else {
                    int pageAction = ErrorCodeMapper.mapErrorCode(pageActionVcode);
                    startVerifyForResult(activity, pageAction, 102, this, fingerKey);
                }
            }
        });
    }

    /**
     * Sets both the explanation and the button text for level 1; page actions outside the list
     * keep the layout defaults.
     */
    private void setLevel1Text() {
        switch (pageActionVcode) {
            case 2:
                tvInspectLevel.setText(R.string.psdk_inspect_bind_phone_level1);
                tvInspectBtn.setText(R.string.psdk_inspect_bind_phone);
                break;
            case 6:
                if ("1".equals(LoginRegisterManager.getInstance().getAuthCookie())) {
                    tvInspectLevel.setText(R.string.psdk_inspect_change_main_device_level1);
                    tvInspectBtn.setText(R.string.psdk_inspect_change_main_device);
                } else {
                    tvInspectLevel.setText(R.string.psdk_inspect_set_main_device_level1);
                    tvInspectBtn.setText(R.string.psdk_inspect_set_main_device);
                }
                break;
            case 7:
            case 12:
                tvInspectLevel.setText(R.string.psdk_inspect_change_phone_level1);
                tvInspectBtn.setText(R.string.psdk_inspect_change_phone);
                break;
            case 8:
            case 11:
                tvInspectLevel.setText(R.string.psdk_inspect_pwd_level0);
                tvInspectBtn.setText(R.string.psdk_modify_pwd_title);
                Pingback2.sendSimplePingback("modpsd_noverify");
                break;
        }
    }

    /**
     * The button just sends the back key, so a blocked user can only leave the page. This is also
     * the whole page for action -300.
     */
    private void showHiskBlockLayout() {
        if (ivInspectIcon == null) initViews();
        rlInspect.setVisibility(View.VISIBLE);
        rlInspecting.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.GONE);
        ivInspectIcon.setImageResource(R.drawable.psdk_icon_inspect_level3);
        tvInspectLevel.setText(R.string.psdk_inspect_pwd_level3);
        tvInspectBtn.setText(R.string.psdk_iknown);
        tvInspectBtn.setOnClickListener(v -> {
            Pingback2.sendPassportPingback("modpsd_hiskblock_button", "modpsd_noverify");
            activity.handleBackKey();
        });
    }

    /**
     * Any running animator is stopped first so only one rotates the view. The spin goes 0 to 360
     * degrees every 600 ms, linear and endless, until stopAnimation.
     */
    private void showLoadingAnimation() {
        if (!isAdded()) return;
        rlInspecting.setVisibility(View.VISIBLE);
        rlNoNetwork.setVisibility(View.GONE);
        rlInspect.setVisibility(View.GONE);

        stopAnimation();
        rotateAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        rotateAnimator.setDuration(600L);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(animator -> ivInspectingOuter.setRotation((Float) animator.getAnimatedValue()));
        rotateAnimator.start();
    }

    private void showNetworkError() {
        rlInspecting.setVisibility(View.GONE);
        rlInspect.setVisibility(View.GONE);
        rlNoNetwork.setVisibility(View.VISIBLE);
        rlNoNetwork.setOnClickListener(v -> retryInspect());
    }

    /**
     * Opens this page with action -300, which onViewCreated turns directly into the block layout
     * without any check.
     */
    public static void openInspectPage(PUIPageActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", -300);
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * Re-runs only the status request, not the timer, and keeps retryCount. After a normal run the
     * count is already 2, so the next success makes it 3 and passes the gate at once.
     */
    private void resetAndRecheck() {
        clearSecurityPhone();
        showLoadingAnimation();
        fetchInspectStatus();
    }

    // Proceeds only after both the delayed timer and the status request have reported in.
    private boolean isRetryLimitReached() {
        if (!retryEnabled) return true;
        int current = retryCount.incrementAndGet();
        return current >= 2;
    }

    /**
     * PhoneInspector does the phone verification; when it continues, dispatchInspectResult runs
     * the second pass.
     */
    private void goSlideVerify(boolean toast) {
        PhoneInspector.startPhoneVerifyWithCallback(activity, securityPhone, getPageAction(), phoneNumber, areaCode, email, toast, getPageCode(), new ContinueCallback() {
            @Override
            public void onContinue() {
                dispatchInspectResult();
            }
        });
    }

    /**
     * Clears the refresh token, finger key, user data, session and user info first, so nothing
     * from an earlier check is reused by the verification steps.
     */
    private void fetchInspectStatus() {
        LoginRegisterManager.getInstance().setRefreshToken(null);
        LoginRegisterManager.getInstance().setFingerKey(null);
        LoginRegisterManager.getInstance().saveUserData(null);
        LoginRegisterManager.getInstance().setSessionId(null);
        LoginManager.getInstance().setUserInfo(null);

        // The page action is converted by ErrorCodeMapper before being sent, as for every
        // verification request here.
        int action = ErrorCodeMapper.mapErrorCode(pageActionVcode);
        LoginApi.checkSecurity(securityPhone, phoneNumber, areaCode, action, new ResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess2(LoginInfo data) {
                if ("A00000".equals(data.getCode())) {
                    inspectBean = data;
                    // With a token the gate is bumped only after the verify-key request finishes;
                    // without one it is bumped here.
                    if (!StringUtils.isEmpty(data.getToken())) {
                        LoginRegisterManager.getInstance().setRefreshToken(data.getToken());
                        verifyPhoneAndSave(data);
                    } else if (isRetryLimitReached()) {
                        finishInspectCheck();
                    }
                } else {
                    // Codes that AuthChecker marks as requiring logout end the session before the
                    // failure dialog is shown.
                    if (AuthChecker.shouldLogout(data.getCode())) {
                        PassportFacade.logoutWithOption(true);
                    }
                    onFailure(data.getMsg());
                }
            }

            @Override
            public void onFailure(Object obj) {
                String msg = obj instanceof String ? (String) obj : activity.getString(R.string.psdk_security_inspect_error);
                stopAnimation();
                DialogHelper.showErrorDialog(activity, msg, dialog -> activity.handleBackKey());
            }
        });
    }

    /**
     * Carrier failure is not shown; the check goes ahead with securityPhone unchanged.
     */
    private void showVerifyDialog() {
        verifyHelper.checkCarrierAvailability(activity, new VerificationCallback() {
            @Override
            public void onSuccess(String phone) {
                securityPhone = phone;
                delayedStatusCheck();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                delayedStatusCheck();
            }
        });
    }

    public int getPageAction() {
        return pageActionVcode;
    }

    /**
     * Only sends the back pingback; the key itself is still handled by the base page.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) reportBackClick();
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            saveTokenFromIntent(data);
            if (requestCode == 100) {
                handleSlideResult();
            } else if (requestCode == 101) {
                sendSmsCode(!fromSecondInspect);
            } else if (requestCode == 102) {
                requestSecurityCheck(!fromSecondInspect);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;

        loadArguments();
        switch (uiAction) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
                showLoadingAnimation();
                dispatchInspectResult();
                break;
            case 2051:
                retryInspect();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", pageActionVcode);
        outState.putInt("UI_ACTION", uiAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        contentView = view;
        if (bundle == null) {
            loadArguments();
        } else {
            pageActionVcode = bundle.getInt("page_action_vcode");
            uiAction = bundle.getInt("UI_ACTION");
            email = bundle.getString("email");
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
        }

        // Zero means no page action was supplied, so there is nothing to check and the page
        // closes.
        if (pageActionVcode == 0) {
            activity.handleBackKey();
            return;
        }

        rlInspecting = contentView.findViewById(R.id.rl_inspecting);
        rlNoNetwork = contentView.findViewById(R.id.rl_no_network);
        rlInspect = contentView.findViewById(R.id.rl_inspect);
        ivInspectingOuter = contentView.findViewById(R.id.iv_inspecting_outer);

        // The -300 path returns before verifyHelper is created and before any check.
        if (pageActionVcode == -300) {
            showHiskBlockLayout();
            return;
        }

        verifyHelper = new PhoneVerificationHelper();
        // A fresh helper is created on every view creation, and then the inspection starts through
        // retryInspect so the network is checked first.
        verifyHelper.clearCallbacks();
        retryInspect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_safety_inspection;
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected String getPageCode() {
        return "";
    }
}
