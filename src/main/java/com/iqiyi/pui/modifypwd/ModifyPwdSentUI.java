/*
 * Shows the page telling the user that a password-change message was sent to an address, which is
 * taken from `LoginRegisterManager.getSessionToken()`. From this page the user can resend the
 * message or open that address's webmail in the system browser. A weakly referenced `Handler` runs
 * a 60-second countdown. The countdown starts when the view is created, again on every resend
 * click, and again when a resend fails. While it runs, the resend button stays disabled and shows
 * the seconds left. Back navigation depends on login state and the device type.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class ModifyPwdSentUI extends AccountBaseUIPage {

    private TextView emailNameView;
    private TextView resendView;
    private TextView submitView;

    /**
     * Created lazily by `startCountdown` and reused afterwards. `onDestroyView` dereferences it
     * without a null check, relying on `onViewCreated` having started the countdown.
     */
    private CountdownHandler countdownHandler;

    /**
     * Holds the page only weakly, so a pending delayed message does not keep a destroyed page
     * reachable. Each message with `what == 1` is one tick.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<ModifyPwdSentUI> uiRef;
        private int remainingSeconds;

        public CountdownHandler(ModifyPwdSentUI ui) {
            uiRef = new WeakReference<>(ui);
        }

        public void start() {
            // Clearing queued ticks first means a restart (a resend click, then a failure
            // callback) leaves a single tick chain instead of two that would count down twice as
            // fast.
            removeMessages(1);

            remainingSeconds = 60;
            // The first tick runs right away, so the label shows 59 at once rather than after a
            // second.
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                // Trace: 60 becomes 59, shown, and the ticks continue until 0 is shown. The next
                // tick, about a second later, finds 0 and re-enables the button, about 60 seconds
                // in all.
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    ModifyPwdSentUI ui = uiRef.get();
                    // If the page has been collected, no further tick is scheduled and the chain
                    // ends.
                    if (null != ui) {
                        ui.showCountdownText(remainingSeconds);
                        sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    // Reset here so a later tick chain without `start()` would still begin from a
                    // full minute.
                    remainingSeconds = 60;
                    ModifyPwdSentUI ui = uiRef.get();
                    if (null != ui) {
                        ui.resetResendButton();
                    }
                }
            }
        }
    }

    private void startCountdown() {
        if (null == countdownHandler) {
            countdownHandler = new CountdownHandler(this);
        }
        countdownHandler.start();
    }

    private void initViews() {
        emailNameView = contentView.findViewById(R.id.tv_emailsent_name);
        resendView = contentView.findViewById(R.id.tv_emailsent_resend);
        submitView = contentView.findViewById(R.id.tv_submit);

        // The template is parsed as HTML after formatting, so the inserted value can appear inside
        // any markup the string resource carries.
        String template = getString(R.string.psdk_modify_pwd_emailsent_text2);
        String text = String.format(template, LoginRegisterManager.getInstance().getSessionToken());
        emailNameView.setText(Html.fromHtml(text));

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The countdown starts immediately, without waiting for the request result, so the
                // button cannot be pressed twice while the request is in flight.
                resendEmail();
                startCountdown();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("go2mil", getPageCode());
                PassportHelper.openSystemWebview(buildMailUrl(
                        LoginRegisterManager.getInstance().getSessionToken()));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private String buildMailUrl(String mail) {
        if (TextUtils.isEmpty(mail)) {
            return "";
        }
        // For "x@y@z" the split yields three parts, and only "y" is used as the domain.
        String[] result = mail.split("@");
        if (result.length < 2) {
            return "";
        }
        String domain = result[1];
        if ("gmail.com".equals(domain)) {
            domain = "google.com";
        }
        return "http://mail." + domain;
    }

    /**
     * When logged in, device type 4 goes to the under-login page and every other type closes the
     * activity. When logged out, types 1, 2 and 3 each jump to their own login page, and anything
     * else closes the activity.
     */
    private void handleBackAction() {
        int type = LoginRegisterManager.getInstance().getDevice().type;
        if (PassportFacade.isLoggedIn()) {
            if (type != 4) {
                activity.finish();
            } else {
                activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
            }
        } else {
            switch (type) {
            case 1:
                activity.jumpToPageWithData(AccountPageType.LOGIN_PHONE.ordinal(), true, null);
                break;

            case 2:
                activity.jumpToPageWithData(AccountPageType.LOGIN_REPWD.ordinal(), true, null);
                break;

            case 3:
                activity.jumpToPageWithData(AccountPageType.LOGIN_MAIL.ordinal(), true, null);
                break;

            case 6:
                activity.finish();
                break;

            default:
                activity.finish();
                break;
            }
        }
    }

    private void showCountdownText(int second) {
        // The seconds value is passed as a format argument to the string resource.
        resendView.setText(activity.getString(R.string.psdk_modify_pwd_emailsent_retip, second));
        resendView.setEnabled(false);
    }

    private void resetResendButton() {
        resendView.setText(R.string.psdk_modify_pwd_emailsent_resend);
        resendView.setEnabled(true);
    }

    /**
     * Shows a loading indicator for the duration of the request. Both callbacks dismiss it, unless
     * the page is no longer attached.
     */
    private void resendEmail() {
        Pingback2.sendPassportPingback("iv_resent", getPageCode());

        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));

        LoginApi.sendModifyPwdEmail(
                LoginRegisterManager.getInstance().getSessionToken(),
                new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess2(Void response) {
                        // The callback can arrive after the page was removed. Returning early
                        // keeps it from touching `activity` or views that are no longer attached.
                        if (!isAdded()) {
                            return;
                        }

                        activity.dismissLoading();
                    }

                    @Override
                    public void onFailure(Object response) {
                        if (!isAdded()) {
                            return;
                        }

                        activity.dismissLoading();
                        // Restarting the countdown on failure gives a fresh full minute, even
                        // though the click handler already started one.
                        startCountdown();

                        // A String response is shown as the dialog message. Any other response,
                        // null included, is treated as a network failure and gets a toast.
                        if (null != response && response instanceof String) {
                            ConfirmDialog.showOkDialog(activity, (String) response, null, "");
                        } else {
                            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                            ToastUtils.toast(activity, R.string.psdk_tips_network_fail_and_try);
                        }
                    }
                });
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPassportPingback("psprt_back", getPageCode());
            handleBackAction();
            // Returning true consumes the back key, so only `handleBackAction` decides where the
            // user goes.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        countdownHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedState) {
        super.onViewCreated(contentView, savedState);

        this.contentView = contentView;
        // Views must be bound first, because each countdown tick writes to `resendView`.
        initViews();
        startCountdown();

        initRegisterEntry();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_sent;
    }

    @Override
    protected String getPageTitle() {
        return "ModifyPwdSentUI";
    }

    @Override
    protected String getPageCode() {
        return "al_findpwd_input_verification";
    }
}
