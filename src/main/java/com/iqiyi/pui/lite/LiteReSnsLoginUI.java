/*
 * Shows a re-login screen for the current user that offers to sign in again with the third-party
 * way used last time, or to switch to another way. createView inflates a portrait or landscape
 * layout, ties the protocol checkbox to the agreement flag in UserSession, adds the change-account
 * links, and then calls fillAccountInfo. fillAccountInfo reads the last login way from LoginPrefs
 * and either sets up the submit button or sends the user to SMS login. The Byte tag that
 * fillAccountInfo puts on the submit button is read later by submitClickListener to choose which
 * third-party login to open.
 */
package com.iqiyi.pui.lite;

import org.velreren.android.video.ui.account.helper.PassportHelper;
import psdk.view.OWV;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.utils.PlatformUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.LoginWayUtils;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import account.ui.helper.PbUiHelper;
import app.merge.SportMergeHelper;
import app.login.callback.ActionThrottle;
import app.ui.viewtree.ViewTreeApplier;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.PCheckBox;
import psdk.view.PDV;

public class LiteReSnsLoginUI extends LiteBaseFragment {
    /**
     * Protected so that subclasses overriding createRootView or fillAccountInfo can reach the
     * inflated views.
     */
    protected View rootView;
    protected TextView submitView;
    protected TextView reloginNameView;
    private PDV avatarView;
    private LiteOwvView otherWayView;
    /**
     * Page id passed to every pingback and to otherWayView.setupLogin. It stays null until
     * fillAccountInfo matches a usable login way.
     */
    private String rpage;
    /**
     * May be null when the inflated layout has no checkbox, which is why updateProtocolCheckBox
     * checks it. It is also the anchor for the protocol tip toast.
     */
    private PCheckBox protocolCheckBox;

    /**
     * Used when the remembered way cannot be reused: opens SMS login and closes this page.
     */
    private void gotoSmsLogin() {
        LiteSmsLoginUI.start(activity);
        exitPage();
    }

    /**
     * Each launch builds a new fragment instance, so no view state carries over from an earlier
     * display.
     */
    public static void launch(LiteAccountActivity activity) {
        LiteReSnsLoginUI fragment = new LiteReSnsLoginUI();
        fragment.showFragment(activity, "");
    }

    @Override
    public void onBackKeyHook() {
       // Only records a pingback. The cancel statistic and leaving the page happen in handleBack.
       Pingback2.sendPingback("", "", getRpage());
    }

    @Override
    protected void handleBack() {
        LoginStatistics.onLoginCancel(getRpage());
        exitPage();
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        // The root view must be created first, because every findViewById below searches inside
        // it.
        rootView = createRootView();
        TextView tvProtocolText = rootView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(activity, tvProtocolText);

        otherWayView = rootView.findViewById(R.id.other_lite_way_view);
        // Kept hidden. This page uses it only as the object that runs the third-party flows,
        // through setupLogin and the open*Login calls.
        otherWayView.setVisibility(View.GONE);
        avatarView = rootView.findViewById(R.id.psdk_lite_avatar_iv);
        reloginNameView = rootView.findViewById(R.id.tv_relogin_name);
        protocolCheckBox = rootView.findViewById(R.id.psdk_cb_protocol_info);
        if (protocolCheckBox != null) {
            // Checking or unchecking the box writes the same value to both setAgreed and
            // setFromThirdParty, so this listener keeps the two session flags equal.
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UserSession.getInstance().setAgreed(isChecked);
                    if (isChecked) {
                        UserSession.getInstance().setFromThirdParty(true);
                    } else {
                        UserSession.getInstance().setFromThirdParty(false);
                    }
                }
            });
        }
        // Applies agreement given earlier in the session to the new checkbox. Changing the
        // checkbox here also fires the listener registered above.
        updateProtocolCheckBox();
        submitView = rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(submitClickListener);

        // The links are wired before fillAccountInfo runs, because fillAccountInfo may leave the
        // page at once through gotoSmsLogin.
        setupChangeAccountViews();
        fillAccountInfo();

        // Sent after fillAccountInfo so that rpage already holds the value chosen there when a
        // login way matched.
        Pingback2.sendEmbedPingback(getRpage());
        ViewTreeApplier.applyToView(rootView);
        return wrapContentView(rootView);
    }

    protected View createRootView() {
        // The layout follows the activity's current orientation. Both layouts must contain every
        // view id looked up in this class.
        boolean isLandscape = activity.isLandscape();
        return View.inflate(activity, isLandscape ? R.layout.psdk_lite_login_sns_land : R.layout.psdk_lite_login_sns,
                null);
    }

    protected String getRpage() {
        return rpage;
    }

    /**
     * Sets up up to three switch links. The left link always goes to SMS login, the middle link
     * appears only when the mobile SDK is enabled, and the right link appears only when finger
     * login is available.
     */
    private void setupChangeAccountViews() {
        TextView changeAccountLeft = rootView.findViewById(R.id.psdk_change_left_tv);
        changeAccountLeft.setText(getString(R.string.psdk_change_account));
        changeAccountLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolIfNeeded();
                Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
                LiteSmsLoginUI.start(activity);
                exitPage();
            }
        });

        // The middle link and its divider line are shown only in this branch, so they keep the
        // visibility set in the layout when the mobile SDK is off.
        if (MobileLoginHelper.isMobileSdkEnable(activity)) {
            TextView changeAccountMiddle = rootView.findViewById(R.id.psdk_change_middle_tv);
            rootView.findViewById(R.id.psdk_change_middle_line).setVisibility(View.VISIBLE);
            changeAccountMiddle.setVisibility(View.VISIBLE);
            changeAccountMiddle.setText(getString(R.string.psdk_login_by_mobile));
            changeAccountMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProtocolIfNeeded();
                    Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
                    MobileLoginHelper.loginWithPrefetch(activity, LiteReSnsLoginUI.this);
                }
            });
        }

        if (isFingerLoginAvailable()) {
            TextView changeAccountRight = rootView.findViewById(R.id.psdk_change_right_tv);
            View rightLine = rootView.findViewById(R.id.psdk_change_right_line);
            changeAccountRight.setVisibility(View.VISIBLE);
            changeAccountRight.setText(getString(R.string.psdk_login_by_finger));
            rightLine.setVisibility(View.VISIBLE);
            changeAccountRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveProtocolIfNeeded();
                    // Finger login needs prior agreement. Without it, the user gets a tip anchored
                    // on the checkbox and nothing is started.
                    if (!UserSession.getInstance().isAgreed()) {
                        LogUtils2.log("", "not select the protocol icon,so return");
                        ToastUtils.showProtocolTip(activity, protocolCheckBox,
                                R.string.psdk_not_select_protocol_info);
                    } else {
                        Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
                        checkNetworkAndLogin(activity);
                    }
                }
            });
            // Runs once when the view is set up, not on a click, whenever finger login is
            // available.
            loginIfNetworkOk(activity);
        }
    }

    /**
     * 更新协议复选框状态
     */
    public void updateProtocolCheckBox() {
        // Nothing to sync when the layout has no checkbox.
        if (protocolCheckBox == null)
            return;
        if (UserSession.getInstance().isAgreed()) {
            protocolCheckBox.setChecked(true);
        } else {
            protocolCheckBox.setChecked(false);
        }
    }

    /**
     * Fills in the last user name and the avatar, using the icon URL when one is present and a
     * bundled drawable otherwise. It then picks the submit action from the remembered login way.
     */
    protected void fillAccountInfo() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        reloginNameView.setText(userInfo.getLastUname());
        String icon = userInfo.getIcon();
        if (!StringUtils.isEmpty(icon)) {
            avatarView.setImageURI(icon);
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        // Example: a stored value of "29" parses to 29. When WeChat is available, the submit
        // button gets tag 1 and WeChat text. A value of "4" gives tag 2 and QQ text. A non-numeric
        // value, any other number, or a disabled service sets needFallbackToSmsLogin.
        String lastLoginWay = LoginPrefs.getLastLoginWay();
        int type = 0;
        boolean needFallbackToSmsLogin = false;

        if (!NetworkUtils.isNumeric(lastLoginWay)) {
            needFallbackToSmsLogin = true;
        } else {
            // If parseInt rejects a string that isNumeric accepted, the error is only logged. type
            // stays 0, which reaches the default branch and the SMS fallback.
            try {
                type = Integer.parseInt(lastLoginWay);
            } catch (NumberFormatException exception) {
                ExceptionUtils.logTaggedException("", exception);
            }
            switch (type) {
                case 29:
                    if (!isWeixinUnavailable()) {
                        rpage = "";
                        // submitClickListener reads this tag back, and tag 1 leads to
                        // otherWayView.openWechatLogin.
                        submitView.setTag(Byte.valueOf((byte) 1));
                        submitView.setText(R.string.psdk_resns_wx);
                        // The same code, 1, goes to setupLogin, so otherWayView is prepared for
                        // the flow the button will start.
                        otherWayView.setupLogin(this, thirdPartyHelper, 1, getRpage());
                    } else {
                        needFallbackToSmsLogin = true;
                    }
                    break;
                case 4:
                    // Tag 2 leads to openQqLogin on submit.
                    if (!isQqLoginDisabled(activity)) {
                        rpage = "";
                        submitView.setTag(Byte.valueOf((byte) 2));
                        submitView.setText(R.string.psdk_resns_qq);
                        otherWayView.setupLogin(this, thirdPartyHelper, 2, getRpage());
                    } else {
                        needFallbackToSmsLogin = true;
                    }
                    break;
                default:
                    needFallbackToSmsLogin = true;
                    break;
            }
        }
        // The fallback runs after the name and avatar are filled, and leaves this page instead of
        // showing a button with no tag.
        if (needFallbackToSmsLogin) {
            gotoSmsLogin();
        }
    }

    /**
     * QQ counts as disabled if any one of three checks fails: the auth config switch, the app id
     * check, or the installed-app check.
     */
    private boolean isQqLoginDisabled(Activity activity) {
        return !AuthConfig.isQqEnabled()
                || !PassportHelper.isQqAppIdValid()
                || !OWV.isQqInstalled(activity);
    }

    /**
     * WeChat counts as unavailable whenever LoginWayUtils does not allow an account switch for
     * this activity.
     */
    private boolean isWeixinUnavailable() {
        return !LoginWayUtils.isAccountSwitchAllowed(activity, true);
    }


    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that come too soon after the previous one are dropped before the protocol is
            // saved or any pingback is sent.
            if (ActionThrottle.checkShortInterval()) {
                LogUtils2.log("", "btClickListener is fast click ,so return");
                return;
            }
            saveProtocolIfNeeded();
            // The login is refused until the user has agreed to the protocol. The tip toast is
            // anchored on the checkbox.
            if (!UserSession.getInstance().isAgreed()) {
                LogUtils2.log("", "not select the protocol icon,so return");
                ToastUtils.showProtocolTip(activity, protocolCheckBox,
                        R.string.psdk_not_select_protocol_info);
                return;
            }
            // When the tag is missing or not a Byte, only the pingback below is sent and no login
            // is opened.
            Object obj = submitView.getTag();
            Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
            if (obj instanceof Byte) {
                byte code = ((Byte) obj).byteValue();
                switch (code) {
                    case 1:
                        Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
                        switch (PlatformUtils.getPlatformCode()) {
                            case 29:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                            default:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                        }
                        // The WeChat branch stops with a toast when there is no network info,
                        // before it stores the re-login type. The QQ branch makes no such check.
                        if (NetworkUtils.getNetworkInfo(activity) == null) {
                            ToastUtils.showToast(activity, R.string.psdk_toast_account_vip_net_failure);
                            return;
                        }
                        // LiteThirdLoginCallback.onStatusCode reads this stored type when the
                        // login succeeds.
                        PassportPrefs.setReSnsLoginType("TAG_RE_WEIXIN_LOGIN");
                        otherWayView.openWechatLogin();

                        break;
                    case 2:
                        Pingback2.sendPingbackWithBlock("", "Passport", getRpage());
                        switch (PlatformUtils.getPlatformCode()) {
                            case 4:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                            default:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                        }
                        // Stored for the same success callback before the QQ flow is opened.
                        PassportPrefs.setReSnsLoginType("TAG_RE_QQ_LOGIN");
                        otherWayView.openQqLogin();
                        break;
                    case 3:
                        switch (PlatformUtils.getPlatformCode()) {
                            case 2:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                            default:
                                Pingback2.sendPsprtPingback("", getRpage());
                                break;
                        }
                        otherWayView.openSinaLogin();
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 7000 are handled, and they go to SportMergeHelper. All
        // other results are ignored here.
        if (requestCode == 7000){
            SportMergeHelper.handleMergeResult(activity, resultCode, data);
        }
    }

    @Override
    public PCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }
}
