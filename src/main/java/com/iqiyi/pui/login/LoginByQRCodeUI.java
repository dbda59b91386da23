/*
 * Shows a QR code that another device scans to log this user in, and polls the server until the
 * scan is confirmed. refreshQrCode asks LoginApi for a token, and loadQrImage shows the image for
 * that token. Once the image is set, onQrLoaded creates a fresh Handler and schedules both a
 * 60-second code refresh and a 2-second status poll. Each poll runs through QrLoginPoller and
 * QrLoginCallback: a failure for the current handler queues the next poll, while a success stops
 * polling and exchanges the returned code in loginByAuthCode. The handler field ties this
 * together, because cancelQrPoll empties and nulls it to stop both loops; onPause cancels and
 * onResume refreshes again.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.base.verify.SecondVerifyBean;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import psdk.view.OWV;
import psdk.view.PCheckBox;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PRL;

public class LoginByQRCodeUI extends AbsMultiAccountUI implements View.OnClickListener {
    private PDV qrImageView;
    private ImageView refreshView;
    private TextView tipView;
    /**
     * Set when the token request or the image load fails; a tap on the image starts a refresh only
     * while this is true, and refreshQrCode clears it.
     */
    private boolean qrFailed;
    private TextView backToScanView;
    private TextView helpView;
    /**
     * Lets the "psprt_qrcode" pingback go out only for the first image that loads, not for each
     * refreshed code.
     */
    private boolean firstImageShown = true;
    /**
     * Set once a poll fails with "P01006"; while true, getPageCode returns "qr_login_ok". The
     * back-to-scan click clears it.
     */
    boolean scanConfirmed = false;
    /**
     * Limits the scan pingback in QrLoginCallback to once per scan cycle; the back-to-scan click
     * sets it again.
     */
    boolean firstScanPending = true;

    /**
     * Read by onQrLoaded to choose between a visible and an invisible tip; protected so subclasses
     * can change it.
     */
    protected boolean tipVisible = true;

    protected String uid;
    protected String phoneNumber;
    private PCheckBox protocolCheckBox;
    /**
     * When non-empty, refreshQrCode sends this value with type "1" instead of the uid field.
     */
    protected String savedUid;
    private OWV otherWayView;
    PLL scanSuccessLayout;
    PRL qrScanLayout;
    /**
     * Replaced in onQrLoaded and nulled by cancelQrPoll. Each poller records the handler in place
     * when it was built, so a callback whose recorded handler no longer matches belongs to a
     * cancelled loop.
     */
    private Handler handler;

    /**
     * Handles the reply to one status poll: success ends polling and logs in, and failure keeps
     * the loop going.
     */
    static class QrLoginCallback implements ResponseCallback<String> {

        final QrLoginPoller poller;

        QrLoginCallback(QrLoginPoller poller) {
            this.poller = poller;
        }

        @Override
        public void onSuccess2(String object) {
            // Cancels before anything else, even when the fragment is detached, so no further poll
            // or the pending 60-second refresh runs while the login request is in flight.
            poller.ui.cancelQrPoll();
            if (!poller.ui.isAdded()) {
                return;
            }
            poller.ui.loginByAuthCode(object);
        }

        @Override
        public void onFailure(Object object) {
            // The loop that sent this poll was cancelled or replaced, for example by refreshQrCode
            // or onPause; rescheduling here would start a second loop next to the current one.
            if (poller.owner != poller.ui.handler) {
                return;
            }
            if (!poller.ui.isAdded()) {
                return;
            }

            // The failure value "P01006" swaps the QR layout for the scan-success layout, sets
            // scanConfirmed and turns on automatic SMS sending; polling still goes on afterward.
            if (object instanceof String && "P01006".equals(object)) {
                poller.ui.qrScanLayout.setVisibility(View.GONE);
                poller.ui.scanSuccessLayout.setVisibility(View.VISIBLE);
                poller.ui.scanConfirmed = true;
                if (poller.ui.firstScanPending) {
                    poller.ui.firstScanPending = false;
                    Pingback2.sendSimplePingback(poller.ui.getPageCode());
                }
                LoginManager.getInstance().setAutoSendSms(true);
            }
            // Every failure that reaches this point, including "P01006", queues the next poll 2
            // seconds later on the current handler.
            poller.ui.scheduleQrPoll(poller.token);
        }
    }

    /**
     * Posted by scheduleQrPoll; it keeps the handler from the time it was built so its callback
     * can spot a stale loop.
     */
    static class QrLoginPoller implements Runnable {
        final LoginByQRCodeUI ui;
        final String token;
        final Handler owner;

        QrLoginPoller(LoginByQRCodeUI ui, String token) {
            this.ui = ui;
            this.token = token;
            this.owner = ui.handler;
        }

        @Override
        public void run() {
            LoginApi.pollQrStatus(token, new QrLoginCallback(this));
        }
    }

    @Override
    protected void onMultiAccountDismiss() {
        // The extra defaults to 1 when absent; only -2 jumps to the logged-in page, and every
        // other value offers fingerprint registration.
        int actionId = activity.getIntent().getIntExtra("actionid", 1);
        if (actionId == -2) {
            activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.guideFingerRegister(activity);
        }
    }

    public PCheckBox getQrProtocolCheckBox() {
        return protocolCheckBox;
    }

    /**
     * Exchanges the code from a successful poll for a login through PassportFacade.requestWithFlag
     * with the "pqr" tag, showing a loading dialog meanwhile. Each callback checks isAdded before
     * touching the activity, since the request can finish after the fragment is gone. On success
     * the last login way is recorded even in that case.
     */
    final void loginByAuthCode(final String code) {
        // 扫码登录-获取到code，去登录!
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login));
        PassportFacade.requestWithFlag(code, true, "pqr", new LoginCallback() {
            public void onSuccess() {
                LoginPrefs.setLastLoginWay(getPageTitle());
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }

                if (isSpecialLogin()) {
                    Pingback2.sendSimplePingback("viplgctrl_qrsuc");
                }

                activity.dismissLoading();

                // The "al_hriskqr" channel takes precedence over the page title; a subclass titled
                // "PhoneVerifyQRCodeUI" sends its own tag, and other titles send none of these
                // three.
                String channel = LoginManager.getInstance().getLoginChannel();
                if ("al_hriskqr".equals(channel)) {
                    Pingback2.sendSimplePingback("al_hriskqr_lgnok");
                } else if ("LoginByQRCodeUI".equals(getPageTitle())) {
                    Pingback2.sendSimplePingback("mbaqrlgnok");
                } else if ("PhoneVerifyQRCodeUI".equals(getPageTitle())) {
                    Pingback2.sendSimplePingback("psprt_xsbqrok");
                }

                activity.cancelOrFinish();
            }

            public void onFailure(String failCode, String msg) {
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }

                activity.dismissLoading();
                // Uses getPageCode, so after a confirmed scan the error is recorded under
                // "qr_login_ok" rather than the login channel.
                PassportStatistics.recordError(getPageCode(), failCode);
                ConfirmDialog.showOkDialog(activity, msg, failCode, getPageCode());
                LoginStatContext.getInstance().appendResult(failCode, msg, "loginByAuthReal_qr");
                LoginStatistics.onLoginFailed(getPageCode());
            }

            public void onNetworkError() {
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;

                }

                activity.dismissLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                ErrorReporter.reportError(getPageCode(), null, "loginByAuthReal_qr");
            }
        });
    }

    /**
     * Returns 0 here. A value of 2 makes refreshQrCode start from type "1", and the value is also
     * passed into the QR image URL.
     */
    protected int getQrSource() {
        return 0;
    }

    private void loadQrImage(final String token) {
        // Asks for the image of this token with the size argument "240". Polling starts only after
        // the final image is set, so no poll runs for a code the user never saw.
        qrImageView.setImageURI(PassportConfig.getQrImageUrl("240", token, getQrSource()), new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }
                LogUtils2.logDebug("LoginByQRCodeUI", "onFinalImageSet success ,id is :" + id);
                hideRefreshIcon();
                onQrLoaded(token);
                if (firstImageShown) {
                    Pingback2.sendPassportPingback("psprt_qrcode", getPageCode());
                    firstImageShown = false;
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Set before the isAdded check, so the flag records the failure even when the
                // fragment is detached.
                qrFailed = true;
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }
                LogUtils2.logDebug("LoginByQRCodeUI", "onFinalImageSet failed : " + throwable);
                if (qrImageView != null) {
                    qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
                }
                hideRefreshIcon();
                LogUtils2.error("LoginByQRCodeUI", throwable != null ? throwable.toString() : "nul");
            }
        });
    }

    private void hideRefreshIcon() {
        if (refreshView != null) {
            refreshView.clearAnimation();
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the failure flag and stops polling before showing the spinner and placeholder and
     * hiding the tip, so no old poll or refresh acts on the code being replaced.
     */
    private void refreshQrCode() {
        qrFailed = false;
        cancelQrPoll();
        showRefreshIcon();

        if (qrImageView != null) {
            qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
        }

        if (tipView != null) {
            tipView.setVisibility(View.INVISIBLE);
        }

        // Type and uid are chosen in steps. Type starts as "1" if getQrSource() is 2, otherwise
        // "0". A non-empty savedUid overrides this with "1" and savedUid. An empty uid at that
        // point forces "0" and "". Special login forces "3", an empty uid and uidEnc from the
        // second-verify bean. For example, with source 0, uid "123" and no savedUid, the result is
        // "0" and "123"; with savedUid "456" it becomes "1" and "456".
        String uid = (getQrSource() == 2 ? "1" : "0");
        String cachedUid = this.uid;

        if (!StringUtils.isEmpty(savedUid)) {
            uid = "1";
            cachedUid = savedUid;
        }

        if (StringUtils.isEmpty(cachedUid)) {
            uid = "0";
            cachedUid = "";
        }
        String uidEnc = "";

        if (isSpecialLogin()) {
            SecondVerifyBean bean = SecondVerifyManager.INSTANCE.getSecondVerifyBean();

            if (bean != null) {
                uidEnc = bean.getUidEnc();
            }

            cachedUid = "";
            uid = "3";
        }



        // A String error is shown as a dialog; any other error counts as a network failure and
        // sends a timeout pingback and a toast.
        LoginApi.requestQrToken(uid, cachedUid, uidEnc, new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String token) {
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }
                loadQrImage(token);
            }

            @Override
            public void onFailure(Object error) {
                qrFailed = true;
                if (!LoginByQRCodeUI.this.isAdded()) {
                    return;
                }
                if (qrImageView != null) {
                    qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
                }
                hideRefreshIcon();
                if (error instanceof String) {
                    ConfirmDialog.showOkDialog(activity, (String)error, null, "");
                } else {
                    Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Does nothing when handler is null, which is how cancelQrPoll ends the poll loop.
     */
    final void scheduleQrPoll(String token) {
        if (handler != null) {
            handler.postDelayed(new QrLoginPoller(this, token), 2000);
        }
    }

    /**
     * After 60000 ms the code is regenerated. refreshQrCode cancels this handler, so each loaded
     * image gets one refresh until the next image loads and schedules another.
     */
    private void scheduleQrRefresh() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    Pingback2.sendPassportPingback("psprt_qrcodechg", getPageCode());

                    refreshQrCode();
                }
            }, 60000L);
        }
    }

    private void onQrLoaded(String token) {
        if (tipVisible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }

        // Cancels before replacing the handler, so runnables still queued on the old one are
        // dropped and in-flight pollers become stale.
        cancelQrPoll();
        handler = new Handler();
        scheduleQrRefresh();
        scheduleQrPoll(token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Binds the QR views and listeners; contentView must already be set. Help and the other-way
     * view are wired only on the page titled "LoginByQRCodeUI".
     */
    public void initQrViews() {

        TextView protocolView = contentView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, protocolView);

        qrImageView = contentView.findViewById(R.id.iv_qrlogin);
        refreshView = contentView.findViewById(R.id.iv_qrlogin_refresh);
        tipView = contentView.findViewById(R.id.tv_qrlogin_tip);

        qrScanLayout = contentView.findViewById(R.id.pr_qr);
        scanSuccessLayout = contentView.findViewById(R.id.pl_qr_scan_success);
        backToScanView = contentView.findViewById(R.id.tv_back_to_scan);

        final RelativeLayout qrLayout = contentView.findViewById(R.id.rl_qr);

        protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_info);
        if (activity instanceof PhoneAccountActivity && protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncCheckBox(protocolCheckBox);
        }

        // The stored size is in dp and is applied to both width and height; 0 or less keeps the
        // layout's own size.
        int size = PassportSpUtils.getQrLayoutSize();
        if (0 < size) {
            int p = StringUtils.dpToPx(size);

            ViewGroup.LayoutParams params = qrLayout.getLayoutParams();
            params.height = p;
            params.width = p;
        }

        backToScanView.setOnClickListener(this);

        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap refreshes only after a failed token request or image load, never over a
                // working code.
                if (qrFailed) {
                    Pingback2.sendPassportPingback("psprt_qrcodechg", getPageCode());
                    refreshQrCode();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        String title = getPageTitle();
        // Subclasses with another title skip this block, so otherWayView stays null for them, and
        // the null checks in onActivityResult and onDestroyView cover that.
        if ("LoginByQRCodeUI".equals(title)) {
            helpView = contentView.findViewById(R.id.tv_help);

            if (PassportFacade.getUiConfig().isHelpEnabled()) {
                helpView.setOnClickListener(this);
            } else {
                helpView.setVisibility(View.GONE);
            }


            otherWayView = contentView.findViewById(R.id.other_way_view);
            otherWayView.setFragment(this);
            initRegisterEntry();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_help) {
            Pingback2.sendPassportPingback("psprt_help", getPageCode());
            PassportFacade.getAccountManager().openHelpPage(activity);
        } else if (id == R.id.tv_back_to_scan) {
            Pingback2.sendPassportPingback("psprt_qragain", getPageCode());
            scanConfirmed = false;
            firstScanPending = true;
            LoginManager.getInstance().setAutoSendSms(false);
            cancelQrPoll();
            scanSuccessLayout.setVisibility(View.GONE);
            qrScanLayout.setVisibility(View.VISIBLE);
            refreshQrCode();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and the pending refresh while in the background; onResume fetches a new
        // code.
        cancelQrPoll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new code is requested only when no user is logged in, or when the switch-login flag
        // allows logging in over an existing session.
        if (!PassportFacade.isLoggedIn() || SwitchLoginFlag.Companion.isEnabled()) {
            refreshQrCode();
        }
    }

    @Override
    protected String getPageCode() {
        // Becomes "qr_login_ok" after a "P01006" poll, which relabels later pingbacks and error
        // records.
        if (scanConfirmed) {
            return "qr_login_ok";
        } else {
            return LoginManager.getInstance().getLoginChannel();
        }
    }

    private void showRefreshIcon() {
        if (refreshView != null) {
            refreshView.setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(activity, R.anim.psdk_phone_account_vcode_refresh_anim);
            refreshView.setAnimation(ani);
            refreshView.startAnimation(ani);
        }
    }

    @Override
    protected int getLayoutId() {
        // Records the login page name each time the layout id is requested.
        LoginManager.getInstance().setLoginPageName("LoginByQRCodeUI");
        return R.layout.psdk_login_qr;
    }

    /**
     * removeCallbacksAndMessages(null) drops every queued poll and refresh. Nulling the field
     * turns later schedule calls into no-ops and marks in-flight pollers as stale.
     */
    final void cancelQrPoll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns false here; when true, the token request uses type "3" and a successful login sends
     * "viplgctrl_qrsuc".
     */
    protected boolean isSpecialLogin() {
        return false;
    }

    @Override
    protected String getPageTitle() {
        return "LoginByQRCodeUI";
    }

    /**
     * contentView is assigned before initQrViews, which looks every view up through it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        initQrViews();
        Intent intent = activity.getIntent();
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(intent, LoginManager.getInstance().getLoginChannel());
        trackPageEnter();
    }
}
