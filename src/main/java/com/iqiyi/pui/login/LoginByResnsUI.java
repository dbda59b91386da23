/*
 * Re-login page that offers a one-tap login through the third-party account used last time. On
 * view creation, initViews wires the views. initAvatarAndButtons then shows the current user's
 * avatar and last name and reads the stored last login way. It either sets up the submit button
 * for Baidu, Weibo, QQ or WeChat by tagging it with a Byte code, or jumps to the SMS login page.
 * submitLogin reads that tag back and calls the matching OWV login method, after the protocol
 * agreement check for PhoneAccountActivity hosts. The OWV view also receives activity results and
 * is released with the page view.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import account.ui.helper.PbUiHelper;
import psdk.view.OWV;
import psdk.view.PCheckBox;
import psdk.view.PDV;

public class LoginByResnsUI extends AccountBaseUIPage {

    private PDV avatarView;
    private OWV otherWayView;
    private PCheckBox protocolCheckBox;
    private TextView reloginNameView;
    /**
     * Its tag is set only by initAvatarAndButtons. When that method jumps to the SMS page instead,
     * the tag stays unset and a click does nothing.
     */
    private View submitLayout;
    private TextView submitTextView;

    private void submitLogin() {
        // Agreement is enforced only when hosted by PhoneAccountActivity, and the toast is
        // anchored on the protocol checkbox. Under any other host, submission goes ahead without
        // the check.
        if ((this.activity instanceof PhoneAccountActivity) && !UserSession.getInstance().isAgreed()) {
            ToastUtils.showToast(this.activity, this.protocolCheckBox, R.string.psdk_not_select_protocol_info);
            return;
        }
        // tag set in initAvatarAndButtons: 1 WeChat, 2 QQ, 3 Weibo, 4 Baidu
        Object type = this.submitLayout.getTag();
        // Tags are stored with Byte.valueOf, so this matches them. A null tag or any other type
        // skips every login call.
        if (type instanceof Byte) {
            switch (((Byte) type).byteValue()) {
                case (byte) 1:
                    this.otherWayView.loginWithWechat(this.activity, false);
                    return;
                case (byte) 2:
                    this.otherWayView.loginWithQq(this.activity);
                    return;
                case (byte) 3:
                    this.otherWayView.loginWithWeibo(this.activity);
                    return;
                case (byte) 4:
                    this.otherWayView.loginWithBaidu(this.activity);
                    return;
                default:
                    return;
            }
        }
    }

    private void initAvatarAndButtons() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        // An empty avatar string falls back to the bundled default image. Otherwise the URL is
        // loaded into a circular view.
        String avatar = userInfo.getLoginResponse().avatar;
        if (StringUtils.isEmpty(avatar)) {
            this.avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        } else {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            // The view's existing hierarchy is reused when present. Otherwise a new one is built
            // so the circle rounding has somewhere to go.
            GenericDraweeHierarchy hierarchy = this.avatarView.getHierarchy();
            if (hierarchy == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
            }
            hierarchy.setRoundingParams(roundingParams);
            this.avatarView.setHierarchy(hierarchy);
            this.avatarView.setImageURI(Uri.parse(avatar));
        }
        this.reloginNameView.setText(userInfo.getLastUname());
        String loginWay = LoginPrefs.getLastLoginWay();
        // When no last login way is stored, this block is skipped and the jump at the end of the
        // method runs.
        if (NetworkUtils.hasValue(loginWay)) {
            int loginWayValue = 0;
            try {
                loginWayValue = Integer.parseInt(loginWay);
            } catch (NumberFormatException e) {
                // an unparsable value falls through to the SMS login page
            }
            // Each handled value sets the tag, label and left icon, then returns. For example a
            // stored "4" with QQ enabled tags the button with 2, which submitLogin turns into
            // loginWithQq. Value 1 has no availability check. Values 2, 4 and 29 fall back to the
            // SMS page when their check fails.
            switch (loginWayValue) {
                case 1:
                    this.submitLayout.setTag(Byte.valueOf((byte) 4));
                    this.submitTextView.setText(R.string.psdk_resns_bd);
                    this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_bd, 0, 0, 0);
                    return;
                case 2:
                    if (this.otherWayView.isWeiboEnabled()) {
                        this.submitLayout.setTag(Byte.valueOf((byte) 3));
                        this.submitTextView.setText(R.string.psdk_resns_wb);
                        this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wb, 0, 0, 0);
                        return;
                    }
                    this.activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
                    return;
                case 4:
                    if (this.otherWayView.isQqEnabled()) {
                        this.submitLayout.setTag(Byte.valueOf((byte) 2));
                        this.submitTextView.setText(R.string.psdk_resns_qq);
                        this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_qq, 0, 0, 0);
                        return;
                    }
                    this.activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
                    return;
                case 29:
                    // validateApp is false, so only the phone-verify config and the WeChat
                    // configuration are checked, not whether WeChat is installed.
                    if (LoginWayUtils.isAccountSwitchAllowed(this.activity, false)) {
                        this.submitLayout.setTag(Byte.valueOf((byte) 1));
                        this.submitTextView.setText(R.string.psdk_resns_wx);
                        this.submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wx, 0, 0, 0);
                        return;
                    }
                    this.activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
                    return;
                default:
                    this.activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
                    return;
            }
        }
        // Reached only when the stored login way is empty; every branch inside the block returns.
        this.activity.jumpToPageWithData(AccountPageType.LOGIN_SMS.ordinal(), true, null);
    }

    @Override
    protected String getPageCode() {
        return "re_sns_login";
    }

    @Override
    protected String getPageTitle() {
        return "LoginByResnsUI";
    }

    /**
     * Casts without checking, so the host must be a PhoneAccountActivity or this throws
     * ClassCastException.
     */
    protected void openAccountPage(Activity coreActivity) {
        FingerLoginHelper.startFingerLogin((PhoneAccountActivity) coreActivity);
    }

    public PCheckBox getProtocolCheckBox() {
        return this.protocolCheckBox;
    }

    public void initViews() {
        TextView protocolTextView = this.contentView.findViewById(R.id.psdk_tv_protocol);
        PbUiHelper.setProtocolText(this.activity, protocolTextView);
        this.avatarView = this.contentView.findViewById(R.id.phone_avatar_icon);
        this.reloginNameView = this.contentView.findViewById(R.id.tv_relogin_name);
        this.protocolCheckBox = this.contentView.findViewById(R.id.psdk_cb_protocol_info);
        // The layout may lack the checkbox. The shared listener and the sync are applied only when
        // the checkbox exists and the host is PhoneAccountActivity.
        if ((this.activity instanceof PhoneAccountActivity) && this.protocolCheckBox != null) {
            this.protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) this.activity).checkedChangeListener);
            ((PhoneAccountActivity) this.activity).syncCheckBox(this.protocolCheckBox);
        }
        this.submitTextView = this.contentView.findViewById(R.id.tv_submit);
        this.submitLayout = this.contentView.findViewById(R.id.rl_submit);
        // The click runs the login first and reports it to Sensors analytics afterwards.
        this.submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LoginByResnsUI.this.submitLogin();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.otherWayView = this.contentView.findViewById(R.id.other_way_view);
        this.otherWayView.setFragment(this);
        initRegisterEntry();
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this records the current page name with LoginManager each
        // time the layout is requested.
        LoginManager.getInstance().setCurrentPageName("LoginByResnsUI");
        return R.layout.psdk_login_resns;
    }

    /**
     * Order matters here. contentView must be set before initViews looks views up in it. initViews
     * must run before initAvatarAndButtons, which uses submitLayout, submitTextView and
     * otherWayView. The remaining steps still run even when initAvatarAndButtons has jumped to the
     * SMS page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        initViews();
        initAvatarAndButtons();
        PassportFacade.getAccountManager().getNavigation().onIntentReceived(this.activity.getIntent(), getPageCode());
        trackPageEnter();
        openAccountPage(this.activity);
    }

    /**
     * On becoming visible again, the register entry is refreshed and the checkbox is re-synced
     * through the activity, so agreement changes made on other pages show here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initRegisterEntry();
            if (this.activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) this.activity).syncCheckBox(this.protocolCheckBox);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // otherWayView is null until initViews has run, so results arriving earlier are not
        // forwarded.
        if (this.otherWayView != null) {
            this.otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.otherWayView != null) {
            this.otherWayView.release();
        }
    }
}
