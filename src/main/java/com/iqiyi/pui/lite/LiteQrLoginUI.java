/*
 * Runs the QR-code login page. Each resume calls refreshQrCode, which requests a token from
 * LoginApi; loadQrImage then shows the QR image for that token. Only after the image is set does
 * startQrSession create a fresh Handler and post two tasks on it: a 60-second code refresh and a
 * 2-second status poll. A failed poll schedules the next one, and the error "P01006" also switches
 * the page to the scan-success layout. A successful poll hands its token to verifyQrLogin, which
 * calls PassportFacade.requestVerify and exits the page. The handler field is the shared session
 * state: cancelTimers clears and nulls it, and a poll reply that arrives for an older handler does
 * not poll again.
 */
package com.iqiyi.pui.lite;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.PCheckBox;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PRL;

/**
 * 二维码登录
 */
public class LiteQrLoginUI extends LiteBaseFragment implements View.OnClickListener {

    /**
     * When non-empty, this overrides lastAccount in refreshQrCode and forces request type "1".
     */
    protected String accountInput;
    protected String lastAccount;

    private View rootView;
    private PDV qrImage;
    private ImageView refreshIcon;
    private TextView tipText;
    private PRL qrLayout;
    private PLL scanSuccessLayout;
    private PCheckBox protocolCheckBox;

    /**
     * Makes sure the "psprt_qrcode" pingback is sent only for the first QR image shown by this
     * fragment instance.
     */
    private boolean firstLoad = true;
    /**
     * Set when the server reports the code as scanned (P01006), and cleared when the user taps
     * back-to-scan.
     */
    private boolean qrScanPending = false;
    /**
     * Also passed to the QR image URL; a value of 2 makes refreshQrCode use type "1" even when no
     * account was typed.
     */
    protected int getSourceType() {
        return 0;
    }

    /**
     * Limits the scan pingback to the first P01006 reply until back-to-scan resets it.
     */
    private boolean firstScanReport = true;
    /**
     * True after the token request or the image load fails, and only then does tapping the QR
     * image request a new code; refreshQrCode clears it.
     */
    private boolean qrExpired;
    /**
     * A new instance is created for each displayed code and is null between sessions; pollQrStatus
     * compares instances to detect replies for a replaced code.
     */
    private Handler handler;

    private View createQrView() {
        return View.inflate(activity, R.layout.psdk_lite_qr, null);
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which looks up every child view in it.
        rootView = createQrView();
        initViews();
        return wrapContentView(rootView);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_help) {
            Pingback2.sendPassportPingback("psprt_help", getRseat());
            PassportFacade.getAccountManager().openHelpPage(activity);
        } else if (id == R.id.tv_back_to_scan) {
            Pingback2.sendPassportPingback("psprt_qragain", getRseat());
            // Back-to-scan resets the scan state and turns auto-send SMS off, so the next scan is
            // reported and handled as a first scan.
            qrScanPending = false;
            firstScanReport = true;
            LoginManager.getInstance().setAutoSendSms(false);
            cancelTimers();
            scanSuccessLayout.setVisibility(View.GONE);
            qrLayout.setVisibility(View.VISIBLE);
            refreshQrCode();
        }
        // Runs for every click, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void refreshQrCode() {
        qrExpired = false;
        cancelTimers();
        showRefreshIcon();
        qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
        // The tip is GONE in landscape and INVISIBLE in portrait, where it keeps its space until
        // startQrSession makes it visible again.
        if (activity.isLandscape()) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }
        // Example: with lastAccount "a" and source type 0 the request uses ("0", "a"); with
        // accountInput "b" it uses ("1", "b"); if both are empty it uses ("0", "").
        String account = lastAccount;
        String type = getSourceType() == 2 ? "1" : "0";
        if (!StringUtils.isEmpty(accountInput)) {
            account = accountInput;
            type = "1";
        }
        if (StringUtils.isEmpty(account)) {
            type = "0";
            account = "";
        }
        LoginApi.requestQrToken(type, account, "", new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String scode) {
                // The reply can arrive after the fragment is detached, so its views are not
                // touched then.
                if (!isAdded()) {
                    return;
                }
                loadQrImage(scode);
            }

            @Override
            public void onFailure(Object response) {
                // Set before the isAdded check, so the code counts as expired even if the reply
                // arrives while the fragment is detached.
                qrExpired = true;
                if (!isAdded()) {
                    return;
                }
                qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
                hideRefreshIcon();
                // A String response is shown as the dialog message; any other response is treated
                // as a network failure.
                if (response instanceof String) {
                    ConfirmDialog.showOkDialog(activity, (String) response, null, "");
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getRseat());
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * The URL is built from size "220", the token and the source type. Polling starts only once
     * the image is set, so a code that failed to load is never polled.
     */
    private void loadQrImage(final String token) {
        qrImage.setImageURI(PassportConfig.getQrImageUrl("220", token, getSourceType()), new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo extras, Animatable anim) {
                if (!isAdded()) {
                    return;
                }
                hideRefreshIcon();
                startQrSession(token);
                if (firstLoad) {
                    Pingback2.sendPassportPingback("psprt_qrcode", getRseat());
                    firstLoad = false;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Marking the code expired lets a tap on the placeholder image request a new code.
                qrExpired = true;
                if (!isAdded()) {
                    return;
                }
                qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
                hideRefreshIcon();
                // Logs the throwable's text, or a short placeholder when it is null.
                LogUtils2.error("LiteQrLoginUI", throwable != null ? throwable.toString() : "nul");
            }
        });
    }

    private void showRefreshIcon() {
        refreshIcon.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.psdk_phone_account_vcode_refresh_anim);
        refreshIcon.setAnimation(anim);
        refreshIcon.startAnimation(anim);
    }

    private void hideRefreshIcon() {
        refreshIcon.clearAnimation();
        refreshIcon.setVisibility(View.GONE);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending refresh and poll. Nulling the field
     * makes both schedule methods do nothing until startQrSession creates a new handler.
     */
    private void cancelTimers() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Cancelling before creating the new handler keeps at most one refresh timer and one poll
     * chain alive at a time.
     */
    private void startQrSession(String token) {
        if (!activity.isLandscape()) {
            tipText.setVisibility(View.VISIBLE);
        }
        cancelTimers();
        handler = new Handler();
        scheduleRefresh();
        scheduleStatusPoll(token);
    }

    /**
     * Only one poll is posted at a time. The next one is posted only from a failed reply, so
     * requests for one code never overlap.
     */
    private void scheduleStatusPoll(final String token) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollQrStatus(token);
                }
            }, 2000);
        }
    }

    /**
     * Sixty seconds after the image is shown, the code is replaced with a new token, unless
     * cancelTimers runs first.
     */
    private void scheduleRefresh() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pingback2.sendPassportPingback("psprt_qrcodechg", getRseat());
                    refreshQrCode();
                }
            }, 60000);
        }
    }

    private void pollQrStatus(final String token) {
        // Captures the handler that was current when the request was sent; onFailure compares it
        // with the field to tell whether this code's session is still the live one.
        final Handler owner = handler;
        LoginApi.pollQrStatus(token, new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String verifyToken) {
                // Runs before the isAdded check, so the 60-second refresh cannot replace the code
                // during verification even when the fragment is detached.
                cancelTimers();
                if (!isAdded()) {
                    return;
                }
                verifyQrLogin(verifyToken);
            }

            @Override
            public void onFailure(Object response) {
                // A poll of a code that was replaced in the meantime does not poll again.
                if (!isAdded() || owner != handler) {
                    return;
                }
                // Every failure reply schedules another poll. Only "P01006" also switches to the
                // scan-success layout and enables auto-send SMS.
                if (response instanceof String && "P01006".equals(response)) {
                    qrLayout.setVisibility(View.GONE);
                    scanSuccessLayout.setVisibility(View.VISIBLE);
                    qrScanPending = true;
                    if (firstScanReport) {
                        firstScanReport = false;
                        Pingback2.sendSimplePingback(getRseat());
                    }
                    LoginManager.getInstance().setAutoSendSms(true);
                }
                scheduleStatusPoll(token);
            }
        });
    }

    /**
     * Every outcome dismisses the loading dialog, but only while the fragment is still added.
     */
    private void verifyQrLogin(String authToken) {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login));
        PassportFacade.requestVerify(authToken, new LoginCallback() {
            @Override
            public void onFailure(String code, String message) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PassportStatistics.recordError(getRseat(), code);
                ConfirmDialog.showOkDialog(activity, message, code, getRseat());
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getRseat());
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onSuccess() {
                // Recorded before the isAdded check, so the login way is saved even if the
                // fragment was detached in the meantime.
                LoginPrefs.setLastLoginWay(getPageName());
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // The login channel is checked first. getPageName here always returns
                // "LoginByQRCodeUI", so for any other channel the "mbaqrlgnok" branch is taken.
                if ("al_hriskqr".equals(LoginManager.getInstance().getLoginChannel())) {
                    Pingback2.sendSimplePingback("al_hriskqr_lgnok");
                } else if ("LoginByQRCodeUI".equals(getPageName())) {
                    Pingback2.sendSimplePingback("mbaqrlgnok");
                } else if ("PhoneVerifyQRCodeUI".equals(getPageName())) {
                    Pingback2.sendSimplePingback("psprt_xsbqrok");
                }
                exitPage();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, a poll reply that is still in flight sees a null handler that differs from
        // its owner, so it stops instead of polling again.
        cancelTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first show, requests a brand-new token rather than reusing
        // the previous code.
        refreshQrCode();
    }

    @Override
    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    public void syncProtocolCheckBox() {
        if (protocolCheckBox == null) return;
        if (UserSession.getInstance().isAgreed()) {
            protocolCheckBox.setChecked(true);
        } else {
            protocolCheckBox.setChecked(false);
        }
    }

    public void initViews() {
        TextView tvProtocol = rootView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, tvProtocol);
        qrImage = rootView.findViewById(R.id.iv_qrlogin);
        refreshIcon = rootView.findViewById(R.id.iv_qrlogin_refresh);
        tipText = rootView.findViewById(R.id.tv_qrlogin_tip);
        qrLayout = rootView.findViewById(R.id.pr_qr);
        scanSuccessLayout = rootView.findViewById(R.id.pl_qr_scan_success);
        protocolCheckBox = rootView.findViewById(R.id.psdk_cb_protocol_info);
        // Syncing before the listener is attached keeps the initial setChecked from writing back
        // to UserSession.
        syncProtocolCheckBox();
        if(protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SensorsDataInstrumented
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked state is mirrored into both the agreed flag and the
                    // from-third-party flag.
                    UserSession.getInstance().setAgreed(isChecked);
                    if (isChecked) {
                        UserSession.getInstance().setFromThirdParty(true);
                    } else {
                        UserSession.getInstance().setFromThirdParty(false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
        }
        TextView backTv = rootView.findViewById(R.id.tv_back_to_scan);
        backTv.setOnClickListener(this);
        qrImage.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A tap on a live code does nothing except the tracking call.
                if (qrExpired) {
                    Pingback2.sendPassportPingback("psprt_qrcodechg", getRseat());
                    refreshQrCode();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initSwitchButtons();
        LiteOwvView view = rootView.findViewById(R.id.other_lite_way_view);
        // The other-login view receives this fragment, the third-party helper, the value 3 and the
        // rseat.
        view.setupLogin(this, thirdPartyHelper, 3, getRseat());
        // Runs after all views are bound, so the tip stays hidden in landscape.
        hideTipForLite();
    }

    @Override
    protected void handleBack() {
        exitPage();
    }

    /**
     * The SMS and password switches are always shown; the mobile switch and its divider appear
     * only when MobileLoginHelper reports the mobile SDK as enabled.
     */
    private void initSwitchButtons() {
        // left
        TextView smsTv = rootView.findViewById(R.id.psdk_change_left_tv);
        smsTv.setText(getString(R.string.psdk_login_by_sms));

        smsTv.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                LiteSmsLoginUI.start(activity);
                // Called after the next page is started.
                LiteQrLoginUI.this.onNextPageLaunched();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // middle
        TextView smsPwdTv = rootView.findViewById(R.id.psdk_change_middle_tv);
        View smsPwdLine = rootView.findViewById(R.id.psdk_change_middle_line);
        smsPwdLine.setVisibility(View.VISIBLE);
        smsPwdTv.setVisibility(View.VISIBLE);
        smsPwdTv.setText(getString(R.string.psdk_login_by_pwd));

        smsPwdTv.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                LitePhonePwdLoginUI.start(activity);
                LiteQrLoginUI.this.onNextPageLaunched();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // right
        if (MobileLoginHelper.isMobileSdkEnable(activity)) {
            TextView mobileTv = rootView.findViewById(R.id.psdk_change_right_tv);
            mobileTv.setVisibility(View.VISIBLE);
            mobileTv.setText(getString(R.string.psdk_login_by_mobile));
            View mobileLine = rootView.findViewById(R.id.psdk_change_right_line);
            mobileLine.setVisibility(View.VISIBLE);

            mobileTv.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    MobileLoginHelper.loginWithPrefetch(activity, LiteQrLoginUI.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public static void show(LiteAccountActivity activity) {
        // The fragment is shown under the tag "LoginByQRCodeUI", the same name getPageName
        // returns.
        new LiteQrLoginUI().showFragment(activity, "LoginByQRCodeUI");
    }

    private String getPageName() {
        return "LoginByQRCodeUI";
    }

    private void hideTipForLite() {
        if (activity.isLandscape() && tipText != null) {
            tipText.setVisibility(View.GONE);
        }
    }

    private String getRseat() {
        // Every pingback and error record on this page uses this empty rseat.
        return "";
    }
}
