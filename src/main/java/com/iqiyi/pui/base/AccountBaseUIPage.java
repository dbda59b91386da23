/*
 * Base for account pages hosted by a PUIPageActivity. It adds an SMS-over-limit prompt, back-key
 * and page-entry pingbacks, navigation to a login or register page, and a register entry on the
 * activity's right text view. The prompt goes through showSmsLimitMessage or showSmsLimitTips,
 * which pick the two-button or the three-button dialog by EditTextStyler.isSimpleMode. Each button
 * then launches phone verification or inspection on the activity, or cancels. Subclasses supply
 * getPageTitle and getPageCode, and the page code tags the page-specific pingbacks and cancel
 * statistics.
 */
package com.iqiyi.pui.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.psdk.baseui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.ViewTreeApplier;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

public abstract class AccountBaseUIPage extends PUIPage {
    protected View contentView = null;

    protected void showSmsLimitMessage(String phone, String areaCode, int validateType, String tips) {
        // Delegates with showFinishNotUseThisPhone false, so the cancel button reads cancel and
        // never finishes the activity.
        showSmsLimitTips(false, phone, areaCode, validateType, tips);
    }

    /**
     * 短信超限提示，按样式选择简单对话框或三按钮对话框
     */
    protected void showSmsLimitTips(boolean showFinishNotUseThisPhone, String phone, String areaCode, int validateType, String tips) {
        // Both dialogs get verifyFlag and inspectFlag false and an empty stokenValue, which are
        // only handed on to the launch calls on the activity.
        if (EditTextStyler.isSimpleMode()) {
            showSmsLimitSimpleDialog(showFinishNotUseThisPhone, false, false, "", phone, areaCode, validateType, tips);
        } else {
            showSmsLimitDialog(showFinishNotUseThisPhone, false, false, "", phone, areaCode, validateType, tips);
        }
    }

    /**
     * The first button launches phone verification, the second launches phone inspection and the
     * third cancels. Every flag and phone detail given here is passed unchanged to the launch
     * call.
     */
    protected void showSmsLimitDialog(final boolean showFinishNotUseThisPhone, final boolean verifyFlag, final boolean inspectFlag, final String stokenValue,
                                      final String phone, final String areaCode,
                                      final int validateType, String tips) {
        // Returns without showing anything when the activity is not alive, since the string
        // lookups and the dialog need it.
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        if (StringUtils.isEmpty(tips)) {
            // Null or empty tips fall back to the default over-limit message.
            tips = activity.getString(R.string.psdk_sms_over_limit_tips);
        }

        // With showFinishNotUseThisPhone true, the third button reads quit and its handler
        // finishes the activity. Otherwise it reads cancel and only records the cancel.
        String btn03 = showFinishNotUseThisPhone ? activity.getString(R.string.psdk_quit) : activity.getString(R.string.psdk_btn_cancel);

        String title = activity.getString(R.string.psdk_title_tip);
        String btn01 = activity.getString(R.string.psdk_sms_btn_use_up);
        String btn02 = activity.getString(R.string.psdk_sms_btn_other_phone_up);

        // Sent once each time the dialog is shown, before the user picks anything.
        Pingback2.sendSimplePingback("sxdx_dxsx");

        DialogHelper.showThreeButtonDialog(activity, getPageCode(), title, tips, btn01, btn02, btn03, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Auto login is turned off before verification launches, and the session is then
                // given this activity.
                UserSession.getInstance().setAutoLogin(false);
                activity.launchPhoneVerifyWithDetails(showFinishNotUseThisPhone, verifyFlag, inspectFlag, stokenValue, phone, areaCode, validateType);
                UserSession.getInstance().setActivity(activity);
                Pingback2.sendPsprtPingback("psprt_P00174_2/2", getPageCode());
                Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                UserSession.getInstance().setAutoLogin(false);
                // Unlike the first button, this path also enables SMS on the session and does not
                // set the session activity.
                UserSession.getInstance().setSmsEnabled(true);
                activity.launchPhoneInspectWithDetails(showFinishNotUseThisPhone, verifyFlag, inspectFlag, stokenValue, phone, areaCode, validateType);
                Pingback2.sendPsprtPingback("psprt_P00174_2/2", getPageCode());
                Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Pingback2.sendPsprtPingback("psprt_P00174_1/2", getPageCode());
                Pingback2.sendPassportPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                // Cancelling counts as a cancelled login for this page code.
                LoginStatistics.onLoginCancel(getPageCode());
                if (showFinishNotUseThisPhone) {
                    activity.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    protected void showSmsLimitSimpleDialog(final boolean showFinishNotUseThisPhone, final boolean verifyFlag, final boolean inspectFlag, final String stokenValue, final String phone, final String areaCode,
                                            final int validateType, String tips) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        if (StringUtils.isEmpty(tips)) {
            tips = activity.getString(R.string.psdk_sms_over_limit_tips);
        }
        String btn03 = showFinishNotUseThisPhone ? activity.getString(R.string.psdk_quit) : activity.getString(R.string.psdk_btn_cancel);

        Pingback2.sendSimplePingback("sxdx_dxsx");

        // Two-button variant with no title. The left button is quit or cancel, handled like btn03
        // above. The right button, labelled "send SMS", launches phone inspection.
        DialogHelper.showTwoButtonConfirmDialog(activity, null, tips, btn03, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Pingback2.sendPsprtPingback("psprt_P00174_1/2", getPageCode());
                Pingback2.sendPassportPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                LoginStatistics.onLoginCancel(getPageCode());
                if (showFinishNotUseThisPhone) {
                    activity.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, "发送短信", new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same as btn02 of the three-button dialog, except SMS is not enabled on the
                // session.
                UserSession.getInstance().setAutoLogin(false);
                activity.launchPhoneInspectWithDetails(showFinishNotUseThisPhone, verifyFlag, inspectFlag, stokenValue, phone, areaCode, validateType);
                Pingback2.sendPsprtPingback("psprt_P00174_2/2", getPageCode());
                Pingback2.sendPassportPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, getPageCode());
    }




    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key sends a back pingback and a login cancel for this page. The result still
        // comes from super, which in PPage returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPassportPingback("psprt_back", getPageCode());
            LoginStatistics.onLoginCancel(getPageCode());
        }
        return super.onKeyEvent(keyCode, event);
    }

    protected boolean isKeyConsumed(int keyCode) {
        // Whether a key code counts as consumed is decided by the activity's isValidPageCode.
        return activity.isValidPageCode(keyCode);
    }

    /**
     * Requires the host activity to be a PhoneAccountActivity, or the cast throws. The login page name
     * of mobile login forces the SMS page even when prefetch is available.
     */
    public void showLoginPage() {
        PhoneAccountActivity mActivity = (PhoneAccountActivity) activity;
        if ("LoginByMobileUI".equals(LoginManager.getInstance().getLoginPageName())) {
            mActivity.showPage(AccountPageType.LOGIN_SMS.ordinal());
        } else if (MobileLoginHelper.canUsePrefetch()) {
            mActivity.showPage(AccountPageType.LOGIN_MOBILE.ordinal());
        } else {
            mActivity.showPage(AccountPageType.LOGIN_SMS.ordinal());
        }
    }

    public String getPageName() {
        // The page name is the subclass's title.
        return this.getPageTitle();
    }

    protected abstract String getPageTitle();

    protected abstract String getPageCode();

    protected void initRegisterEntry() {
        // Casts the host to PhoneAccountActivity, so this throws ClassCastException under any
        // other activity.
        final PhoneAccountActivity mActivity = (PhoneAccountActivity) activity;
        TextView registerView = mActivity.getRightTextView();
        registerView.setVisibility(View.VISIBLE);
        registerView.setText(org.velreren.android.video.ui.account.R.string.psdk_phone_register);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hides the keyboard first, then opens the REGISTER page with no extra argument.
                PbUiHelper.hideKeyboard(mActivity);
                mActivity.jumpToPage(AccountPageType.REGISTER.ordinal(), null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    protected void trackPageEnter() {
        // Applies the view-tree pass to the whole activity, then sends the page-code pingback for
        // the entered page.
        ViewTreeApplier.applyToActivity(activity);
        Pingback2.sendSimplePingback(getPageCode());
    }
}
