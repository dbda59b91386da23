/*
 * Builds the logged-in account settings page: it reads the current user's profile from
 * VipInfoUtils and PassportFacade, fills rows for name, avatar, bound phone, email, linked wx and
 * qq accounts, account management, device management and two switches, and routes taps to other
 * account pages, web pages or passport APIs. onViewCreated looks up the views once and then calls
 * refreshUi, which redraws every row and fires the async queries. refreshUi runs again when the
 * page is shown after being hidden, and when the login listener reports a user change. Several
 * async callbacks check isAdded before touching views. Any path that finds the user logged out
 * finishes the host activity.
 */
package com.iqiyi.pexui.mdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.AccountApi;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.host.User;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.mdevice.MdeviceChecker;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.MaskUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.SoftReference;
import java.util.List;

import account.ui.helper.PbUiHelper;
import account.ui.helper2.PhoneAccountHelper;
import app.ui.viewtree.ViewTreeApplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.extraapi.SnsBindApi;
import org.velreren.context.area.AreaManager;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.event.passport.EventBinder;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.OWV;
import psdk.view.PB;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PTV;

/**
 * Depends on the inherited activity field. setupBackButton casts it to PhoneAccountActivity, so
 * the page only works inside that activity. contentView is assigned in onViewCreated, and every
 * view lookup in this class goes through it.
 */
public class PhoneUnderLoginUI extends AccountBaseUIPage implements View.OnClickListener {
    private PDV phoneAvatar;
    private TextView usernameText;
    private TextView bindPhoneText;
    private LinearLayout bindPhoneLayout;
    private PLL accountManageLayout;
    private PTV accountNumText;
    private View userPwdLayout;
    private View emailLayout;
    ///邮箱
    private TextView emailText;
    private PLL deviceManageLayout;
    private View bindPhoneArrow;
    /**
     * Copied once from activity.isUserLocked() in onViewCreated and not read again on later
     * refreshes. When true, the phone row and the user-info arrow are left without any tap action.
     */
    private boolean isPhoneBindLocked;
    private PLL otherLoginLayout;
    private TextView fingerLoginText;
    private View bindInfoLayout;
    ///微信
    private View wxLine;
    private View wxLayout;
    private PB wxBindButton;
    private PTV wxNameText;
    ///QQ
    private View qqLayout;
    private PB qqBindButton;
    private PTV qqNameText;

    /**
     * Reads its selected state from queryAdSwitch and is toggled through setAdSwitch. That
     * selected state is the only local record of the server value.
     */
    private PTV fingerSwitchView;
    private PLL adLayout;
    private TextView securityCenterText;
    /**
     * Created lazily by startWxLogin and reused on later taps. It unregisters itself when its
     * first broadcast arrives, and onDestroyView unregisters it again in case no broadcast came.
     */
    private BroadcastReceiver wxCodeReceiver;
    /**
     * Assigned by createLoginListener each time the page becomes visible and released by
     * unregisterLoginListener when the page is hidden or destroyed.
     */
    private EventBinder loginStateListener;

    /**
     * Single instance, registered in onViewCreated and unregistered in onDestroyView. It listens
     * for the result of fingerprint setup.
     */
    private FingerResultReceiver fingerResultReceiver;

    @Override
    protected String getPageTitle() {
        return "TAG_PHONEUNDLERLOGIN";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_under_login_new;
    }

    @Override
    protected String getPageCode() {
        // Used as the page argument in most pingbacks sent from this page.
        return "safety";
    }

    @Override
    protected boolean isViewTrackingEnabled() {
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Consumes back: it sends a pingback and finishes the whole activity instead of returning
        // to a previous page. Other keys return false so the host can handle them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPassportPingback("settings_account_back", getPageCode());
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only views that registered this page as their listener reach here. Those are the
        // edit-info row (only when not phone-bind locked), the logout text (only when logout is
        // enabled), the other-login row, the account-manage row, the security-center row and the
        // switch. trackViewOnClick runs after whichever branch matched.
        int id = v.getId();
        if (id == R.id.edit_info_layout) {
            Pingback2.sendPassportPingback("setting_account_info", getPageCode());
            // Opens the edit page with 0 as its data.
            activity.showPageWithData(AccountPageType.EDIT_PERSONAL_INFO.ordinal(), 0);
        } else if (id == R.id.phone_my_setting_exit_login) {
            Pingback2.sendPassportPingback("settings_logout", "settings");
            logout();
        } else if (id == R.id.info_other_layout) {
            onFingerItemClick();
        } else if (id == R.id.ll_account_manage) {
            openAccountManageWeb();
        } else if (id == R.id.phone_my_setting_security_center_layout) {
            openSecurityCenter();
        } else if (id == R.id.phone_my_setting_get_ad_switch) {
            // toggleFinger calls setAdSwitch, so it needs the network. When offline, a tap only
            // shows a toast and leaves the switch selection unchanged.
            if (!StringUtils.isNetworkAvailable(activity)) {
                ToastUtils.toast(activity, R.string.psdk_pulltorefresh_fail_network_down);
            } else {
                toggleFinger();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void logout() {
        // Hands logout to the passport module as message 214, with the activity as context. Only
        // the success path is handled here: it finishes the activity, tags the stats context and
        // sends message 201.
        ICommunication communication = ModuleManager.getInstance().getPassportModule();
        ModuleMessage message = ModuleMessage.obtain(214);
        message.context = this.activity;
        communication.sendDataToModule(message, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                PhoneUnderLoginUI.this.activity.finish();
                LoginStatContext.getInstance().appendRpage("wd_settings");
                LoginStatContext.getInstance().appendAction("settings_logout");
                communication.sendDataToModule(ModuleMessage.obtain(201));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the login listener and both local broadcast receivers. The wx receiver may
        // already have unregistered itself after handling its broadcast.
        super.onDestroyView();
        unregisterLoginListener();
        unregisterFingerReceiver();
        if (wxCodeReceiver != null) {
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).unregisterReceiver(wxCodeReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, it rebinds the back button, redraws every row and creates
        // a new login listener, because the old listener was dropped when the page was hidden.
        if (!hidden) {
            setupBackButton();
            refreshUi();
            createLoginListener();
        } else {
            unregisterLoginListener();
        }
    }

    private void createLoginListener() {
        // On a user change, the listener finishes the page if the user is logged out. Otherwise it
        // calls refreshUi, which also sends every network query again.
        loginStateListener = new EventBinder() {
            @Override
            protected void onUserChanged(UserInfo preState, UserInfo state) {
                if (!PassportFacade.isLoggedIn()) {
                    PhoneUnderLoginUI.this.activity.finish();
                    return;
                }
                refreshUi();
            }
        };
    }

    private void unregisterLoginListener() {
        // Nulling the field after unbind makes a second call do nothing. This covers onDestroyView
        // running after onHiddenChanged(true).
        if (loginStateListener != null) {
            loginStateListener.unbind();
            loginStateListener = null;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Must be assigned before initViews and every other helper, because they all call
        // findViewById on it.
        this.contentView = rootView;
        // For a logged-out user the page is never built. The early return also skips
        // registerFingerReceiver, and unregisterFingerReceiver handles that case through its null
        // check.
        if (!PassportFacade.isLoggedIn()) {
            activity.finish();
            return;
        }

        ///初始化视图
        initViews();
        // Read after initViews but before setupExitLogin and refreshUi, because both of them
        // branch on this flag.
        isPhoneBindLocked = activity.isUserLocked();
        setupExitLogin();
        setupBackButton();
        refreshUi();
        createLoginListener();
        ///打个日志
        Pingback2.sendSimplePingback(getPageCode());
        MdeviceChecker.check(this.activity);
        ///注册finger广播
        registerFingerReceiver();
    }

    /**
     * Walks the shared SnsBindInfo.bindInfoList that loadSnsBindInfo fills. An entry with snsType
     * 29 drives the wx row, snsType 4 drives the qq row, and other types are ignored. The name
     * text shows the nickname when the account is bound and the nickname is non-empty; otherwise
     * it shows a bound or not-bound placeholder. Each click listener captures its info object, so
     * taps act on the bind state at the time of drawing until the list is reloaded.
     */
    public void bindSnsAccounts() {
        for (final SnsBindInfo info : SnsBindInfo.bindInfoList) {
            if (info.snsType == 29) {
                if (info.isBind) {
                    if (!StringUtils.isEmpty(info.nickname)) {
                        this.wxNameText.setText(info.nickname);
                    } else {
                        this.wxNameText.setText(R.string.psdk_phone_my_account_bind_wx);
                    }
                } else {
                    this.wxNameText.setText(R.string.psdk_phone_my_account_not_bind_wx);
                }
                this.wxBindButton.setText(info.isBind ? R.string.psdk_phone_my_account_unbind : R.string.psdk_phone_my_account_bind);
                // The button style code is 9 when bound and 8 when not, and its text switches
                // between unbind and bind to match.
                this.wxBindButton.buildBgAndTextColor(info.isBind ? 9 : 8);
                this.wxBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Loading is shown before either branch runs. It is dismissed later by
                        // whatever ends the flow, for example the wx receiver or AuthCallback.
                        PhoneUnderLoginUI.this.activity.showLoadingDefault(PhoneUnderLoginUI.this.activity.getString(R.string.psdk_loading_wait));
                        if (info.isBind) {
                            PhoneAccountHelper.unbindPhone(PhoneUnderLoginUI.this.activity, PhoneUnderLoginUI.this);
                        } else {
                            PhoneUnderLoginUI.this.startWxLogin();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (info.snsType == 4) {
                if (info.isBind) {
                    if (!StringUtils.isEmpty(info.nickname)) {
                        this.qqNameText.setText(info.nickname);
                    } else {
                        this.qqNameText.setText(R.string.psdk_phone_my_account_bind_qq);
                    }
                } else {
                    this.qqNameText.setText(R.string.psdk_phone_my_account_not_bind_qq);
                }
                this.qqBindButton.setText(info.isBind ? R.string.psdk_phone_my_account_unbind : R.string.psdk_phone_my_account_bind);
                this.qqBindButton.buildBgAndTextColor(info.isBind ? 9 : 8);
                this.qqBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        PhoneUnderLoginUI.this.activity.showLoadingDefault(PhoneUnderLoginUI.this.activity.getString(R.string.psdk_loading_wait));
                        if (info.isBind) {
                            PhoneAccountHelper.unbindSocialAccount(PhoneUnderLoginUI.this.activity, PhoneUnderLoginUI.this);
                        } else {
                            // AuthCallback holds only soft references, so a pending authorize call
                            // does not keep this page or its activity reachable.
                            AccountApi.authorize(new AuthCallback(PhoneUnderLoginUI.this.activity, PhoneUnderLoginUI.this));
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    public boolean setupExitLogin() {
        // When locked, the info arrow and the phone arrow are hidden and the edit-info row gets no
        // listener, so tapping it does nothing. When not locked, the phone row is enabled and
        // edit-info taps go through onClick.
        if (this.isPhoneBindLocked) {
            this.contentView.findViewById(R.id.arrow_userinfo).setVisibility(View.GONE);
            this.bindPhoneArrow.setVisibility(View.GONE);
        } else {
            this.bindPhoneLayout.setEnabled(true);
            bindClickListener(R.id.edit_info_layout);
        }
        TextView exitLoginText = (TextView) this.contentView.findViewById(R.id.phone_my_setting_exit_login);
        // If the UI config disables logout, both the exit text and its divider line are hidden.
        // Otherwise taps on the exit text reach onClick. The method returns false in every case.
        if (PassportFacade.getUiConfig().isLogoutEnabled()) {
            exitLoginText.setOnClickListener(this);
            PbUiHelper.setRippleButtonStyle(exitLoginText);
        } else {
            exitLoginText.setVisibility(View.GONE);
            this.contentView.findViewById(R.id.tv_line).setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Looks up and caches the views that later methods rewrite, and wires the listeners that never
     * change. It runs once per view creation, before refreshUi, which expects these fields to be
     * set.
     */
    private void initViews()
    {
        accountManageLayout = (PLL) this.contentView.findViewById(R.id.ll_account_manage);
        accountManageLayout.setOnClickListener(this);
        accountNumText = (PTV) this.contentView.findViewById(R.id.tv_account_num);
        usernameText = (TextView) this.contentView.findViewById(R.id.tv_username);
        phoneAvatar = (PDV) this.contentView.findViewById(R.id.iv_phone_avatar);
        bindPhoneText = (TextView) this.contentView.findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) this.contentView.findViewById(R.id.bind_phone_layout);
        userPwdLayout = this.contentView.findViewById(R.id.ll_user_pwd);
        bindPhoneArrow = this.contentView.findViewById(R.id.tv_bind_phone_arrow);
        deviceManageLayout = (PLL) this.contentView.findViewById(R.id.ll_device_manage);

        emailLayout = this.contentView.findViewById(R.id.ll_user_email);
        emailText = (TextView) this.contentView.findViewById(R.id.tv_emailset);

        otherLoginLayout = (PLL) this.contentView.findViewById(R.id.info_other_layout);
        fingerLoginText = (TextView) this.contentView.findViewById(R.id.ll_login_finger_text);
        bindInfoLayout = this.contentView.findViewById(R.id.info_bind_layout);

        ///微信
        wxLayout = this.contentView.findViewById(R.id.ll_wx);
        qqLayout = this.contentView.findViewById(R.id.ll_qq);
        wxBindButton = (PB) this.contentView.findViewById(R.id.tv_wx_bind);
        qqBindButton = (PB) this.contentView.findViewById(R.id.tv_qq_bind);
        wxNameText = (PTV) this.contentView.findViewById(R.id.tv_wx_name);
        qqNameText = (PTV) this.contentView.findViewById(R.id.tv_qq_name);
        wxLine = this.contentView.findViewById(R.id.line_wx);
        // Needs contentView already assigned. It only changes icon sizes in large mode.
        resizeSnsIcons();
        ///广告
        fingerSwitchView = (PTV) this.contentView.findViewById(R.id.phone_my_setting_get_ad_switch);
        fingerSwitchView.setOnClickListener(this);
        adLayout = (PLL) this.contentView.findViewById(R.id.phone_my_setting_get_ad_layout);
        // Needs adLayout, which is assigned on the line above.
        updateAdLayout();
        PbUiHelper.setSurfaceBackground(this.contentView.findViewById(R.id.tv_psdk_primary_device_tips));
        View securityCenterLayout = this.contentView.findViewById(R.id.phone_my_setting_security_center_layout);
        // Whether the security-center row is visible is decided only here, from prefs. refreshUi
        // later updates only its title text.
        securityCenterLayout.setVisibility(PassportPrefs.isShowSecurityEnter() ? View.VISIBLE : View.GONE);
        securityCenterLayout.setOnClickListener(this);
        securityCenterText = (TextView) this.contentView.findViewById(R.id.phone_my_setting_security_center);
        PbUiHelper.setSurfaceBackground(this.contentView.findViewById(R.id.psdk_bind_tv));
    }

    /**
     * The name falls back to the user's area code when the nickname is empty, and is left as it
     * was if both are empty. The avatar falls back to a bundled drawable when no URL is stored.
     */
    private void updateUserInfo() {
        String phoneNumber = VipInfoUtils.getUserNickname();
        if (!StringUtils.isEmpty(phoneNumber)) {
            this.usernameText.setText(phoneNumber);
        } else if (!StringUtils.isEmpty(PassportFacade.getCurrentUser().getAreaCode())) {
            this.usernameText.setText(PassportFacade.getCurrentUser().getAreaCode());
        }
        String phoneAvaraUrl = VipInfoUtils.getUserAvatar();
        if (!StringUtils.isEmpty(phoneAvaraUrl)) {
            this.phoneAvatar.setImageURI(Uri.parse(phoneAvaraUrl));
        } else {
            this.phoneAvatar.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        String strEmail = VipInfoUtils.getUserEmailAddress();
        // With no email, the row shows a set-up hint and a tap opens the web flow with f=BINDMAIL.
        // With an email, the row shows it masked and a tap opens the same page with f=CHANGEMAIL.
        if (StringUtils.isEmpty(strEmail)) {
            this.emailText.setText(R.string.psdk_phone_my_account_user_set);
            this.emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Pingback2.sendPassportPingback("setting_account_mail", PhoneUnderLoginUI.this.getPageCode());
                    PWebViewActivity.start(PhoneUnderLoginUI.this.activity, "https://m.passport.example/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }
        this.emailText.setText(MaskUtils.maskEmail(strEmail));
        this.emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("setting_account_mail", PhoneUnderLoginUI.this.getPageCode());
                PWebViewActivity.start(PhoneUnderLoginUI.this.activity, "https://m.passport.example/m5/security/verifyMode.html?isHideNav=1&f=CHANGEMAIL");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Called only from the mdevice-enabled branch of refreshUi. With no phone, the row reads
     * not-bound and, unless locked, a tap opens openEmailSafePage. With a phone, the row shows the
     * masked number and opens openPhoneSafePage only when changing the phone is enabled; otherwise
     * it is made unclickable and its arrow is hidden.
     */
    private void updateBindPhone() {
        this.bindPhoneText.setVisibility(View.VISIBLE);
        String phone = VipInfoUtils.getUserPhoneNumber();
        String areaCode = VipInfoUtils.getUserAreaCode();
        if (StringUtils.isEmpty(phone)) {
            this.bindPhoneText.setText(this.activity.getString(R.string.psdk_phone_my_account_user_not_bind));
            if (!this.isPhoneBindLocked) {
                this.bindPhoneArrow.setVisibility(View.VISIBLE);
                this.bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("setting_account_phone", PhoneUnderLoginUI.this.getPageCode());
                        PhoneUnderLoginUI.this.openEmailSafePage();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                this.bindPhoneLayout.setClickable(false);
                this.bindPhoneArrow.setVisibility(View.GONE);
            }
        } else {
            this.bindPhoneText.setText(formatPhone(areaCode, phone));
            this.bindPhoneArrow.setVisibility(View.VISIBLE);
            if (PassportConfig.isChangePhoneEnabled()) {
                this.bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        Pingback2.sendPassportPingback("setting_account_phone", PhoneUnderLoginUI.this.getPageCode());
                        PhoneUnderLoginUI.this.openPhoneSafePage();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                this.bindPhoneLayout.setClickable(false);
                this.bindPhoneArrow.setVisibility(View.GONE);
            }
        }
    }

    private String formatPhone(String areaCode, String phone) {
        // StringUtils does the masking, with "****" as the mask text. Which digits get hidden is
        // decided inside StringUtils.
        return StringUtils.maskPhone(areaCode, phone, "****");
    }

    /**
     * 账号显示／隐藏
     */
    private void setAccountManageVisible(boolean visible) {
        // The null check guards against a call made before initViews has assigned the field.
        if (accountManageLayout != null) {
            accountManageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showSecurityCenterText() {
        // When the pref is empty, the title already in the layout is kept.
        String text = PassportPrefs.getSecurityTitle();
        if (!StringUtils.isEmpty(text)) {
            this.securityCenterText.setText(text);
        }
    }

    private void loadUserDetail() {
        // Copies the detail_flag string from the response's data object onto the current user's
        // login response. Failures are ignored, so the previous value stays.
        PassportApi.queryUserDetail(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject detail) {
                PassportFacade.getCurrentUser().getLoginResponse().detailFlag = JsonUtils.readString(JsonUtils.readObject(detail, "data"), "detail_flag");
            }

            @Override
            public void onFailure(Object o) { }
        });
    }

    /**
     * 是否显示微信登录、QQ登录
     */
    private void updateSnsVisibility(boolean wxInstalled, boolean qqInstalled) {
        // Each row appears only if its app was found installed, and the wx divider follows the wx
        // row. The container is always made visible, because this is only called after a non-empty
        // bind list has arrived.
        wxLayout.setVisibility(wxInstalled ? View.VISIBLE : View.GONE);
        wxLine.setVisibility(wxInstalled ? View.VISIBLE : View.GONE);
        qqLayout.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        bindInfoLayout.setVisibility(View.VISIBLE);
    }

    private void bindClickListener(int id) {
        // Does nothing when the layout has no view with this id.
        if (contentView != null && contentView.findViewById(id) != null) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Used by the phone row when a phone is bound and changing it is enabled. Like the other two
     * safety-page openers, it first calls requestDeviceVerify and then opens INSPECT_SAFE_PAGE.
     * The openers differ in the arguments they pass and in page_action_vcode: 12 here, 11 for the
     * password row, and 2 for binding a phone.
     */
    private void openPhoneSafePage() {
        requestDeviceVerify();
        Bundle args = new Bundle();
        args.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        args.putString("areaCode", VipInfoUtils.getUserAreaCode());
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putInt("page_action_vcode", 12);
        this.activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Used by the password row in both branches of refreshUi. It passes phone, email and area
     * code.
     */
    private void openEmailVerifyPage() {
        requestDeviceVerify();
        Bundle args = new Bundle();
        args.putString("phoneNumber", VipInfoUtils.getUserPhoneNumber());
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putString("areaCode", VipInfoUtils.getUserAreaCode());
        args.putInt("page_action_vcode", 11);
        //重置密码跳转邮箱安全检验页面
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Used by the phone row when no phone is bound. It passes only the email.
     */
    private void openEmailSafePage() {
        requestDeviceVerify();
        Bundle args = new Bundle();
        args.putString("email", VipInfoUtils.getUserEmailAddress());
        args.putInt("page_action_vcode", 2);
        //安全验证提醒页面
        this.activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    /**
     * Queries linked social accounts only outside the Taiwan area, only when a phone is bound, and
     * only when at least one of the two apps is installed. Each skipped case is just logged and
     * leaves the rows as laid out.
     */
    private void loadSnsBindInfo() {
        if (AreaManager.isTaiwan()) {
            LogUtils2.log("PhoneUnderLoginUI: ", "getSnsBindInfo isTaiwanMode");
        } else if (StringUtils.isEmpty(VipInfoUtils.getUserPhoneNumber())) {
            LogUtils2.log("PhoneUnderLoginUI: ", "getSnsBindInfo phone null");
        } else {
            ///检查微信和QQ是否安装
            boolean wxInstalled = OWV.isWechatInstalled(this.activity);
            boolean qqInstalled = OWV.isQqInstalled(this.activity);
            if (wxInstalled || qqInstalled) {
                SnsBindApi.getSnsBindInfo(new ResponseCallback<List<SnsBindInfo>>() {
                    @Override
                    public void onSuccess2(List<SnsBindInfo> data) {
                        // Requires the page to still be attached and the list to be non-empty. An
                        // empty or failed result keeps the previous shared list and leaves the
                        // rows untouched.
                        if (PhoneUnderLoginUI.this.isAdded() && data != null && !data.isEmpty()) {
                            SnsBindInfo.bindInfoList = data;
                            PhoneUnderLoginUI.this.updateSnsVisibility(wxInstalled, qqInstalled);
                            PhoneUnderLoginUI.this.bindSnsAccounts();
                        }
                    }

                    @Override
                    public void onFailure(Object o) { }
                });
                return;
            }
            LogUtils2.log("PhoneUnderLoginUI: ", "getSnsBindInfo all uninst");
        }
    }

    private void resizeSnsIcons() {
        ImageView wxIcon = (ImageView) this.contentView.findViewById(R.id.iv_wechat);
        ImageView qqIcon = (ImageView) this.contentView.findViewById(R.id.iv_qq);
        // In large mode, EditTextStyler.pickSize chooses one of 48, 53 or 57 dp, which is
        // converted to pixels and written as both the width and the height of both icons.
        if (EditTextStyler.isLargeMode()) {
            int size = StringUtils.dpToPx(EditTextStyler.pickSize(48.0f, 53.0f, 57.0f));
            qqIcon.getLayoutParams().width = size;
            qqIcon.getLayoutParams().height = size;
            wxIcon.getLayoutParams().width = size;
            wxIcon.getLayoutParams().height = size;
        }
    }

    /**
     * Registers a local receiver for the wx code broadcast, then calls
     * PassportHelper.isWeixinAuthAvailable. A non-empty code is passed to
     * PhoneAccountHelper.bindPhone. A missing intent or code dismisses loading and shows an
     * auth-error toast.
     */
    private void startWxLogin() {
        if (this.wxCodeReceiver == null) {
            this.wxCodeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context cxt, Intent intent) {
                    PushAutoTrackHelper.onBroadcastReceiver(this, cxt, intent);
                    // Unregistering first means each tap handles at most one code. The next tap
                    // registers the receiver again.
                    LocalBroadcastManager.getInstance(PassportFacade.getContext()).unregisterReceiver(this);
                    if (intent != null) {
                        String wxCode = intent.getStringExtra("code");
                        if (!StringUtils.isEmpty(wxCode)) {
                            PhoneAccountHelper.bindPhone(wxCode, PhoneUnderLoginUI.this.activity, PhoneUnderLoginUI.this);
                            return;
                        }
                    }
                    LogUtils2.log("PhoneUnderLoginUI: ", "intent is null or wxCode is null");
                    if (PhoneUnderLoginUI.this.activity != null) {
                        PhoneUnderLoginUI.this.activity.dismissLoading();
                        ToastUtils.toast(PhoneUnderLoginUI.this.activity, R.string.psdk_auth_err);
                    }
                }
            };
        }
        // Registered with the PassportFacade context's manager, which is the same one the receiver
        // and onDestroyView use to unregister it.
        LocalBroadcastManager.getInstance(PassportFacade.getContext()).registerReceiver(this.wxCodeReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        PassportHelper.isWeixinAuthAvailable();
    }

    private void requestDeviceVerify() {
        // Stores Device.create(4) on the LoginRegisterManager singleton. Each safety-page opener
        // calls this before navigating.
        LoginRegisterManager.getInstance().setDevice(Device.create(4));
    }

    private void updateAdLayout()
    {
        User operations = PassportFacade.getUiConfig();
        // A null config leaves the row visible. Only an explicit false from isShowGetAdSetting
        // hides it.
        if (operations != null && !operations.isShowGetAdSetting()) {
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupBackButton()
    {
        // The cast assumes the host is PhoneAccountActivity. The activity's logo view becomes a
        // back button that defers to handleBackKey, and it is rebound each time the page is shown
        // again.
        final PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
        ImageView backButton = phoneActivity.getLogoView();
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                phoneActivity.handleBackKey();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The row stays visible only when the pref allows it and the server answers with code A00000
     * and data.is_open set to true; in that case link_acc_num is shown. Every other outcome,
     * including a failed request, hides the row.
     */
    private void loadAccountManage() {
        if (!PassportPrefs.isAccountManage()) {
            LogUtils2.log("PhoneUnderLoginUI: ", "isOpenAccountManage false, so not show");
            setAccountManageVisible(false);
            return;
        }
        PassportApi.queryAccountManage(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject data) {
                LogUtils2.log("PhoneUnderLoginUI: ", "handleAccountManage : " + data);
                if ("A00000".equals(JsonUtils.readString(data, "code"))) {
                    JSONObject dataObj = JsonUtils.readObject(data, "data");
                    // For example, a reply of {code:"A00000", data:{is_open:true,
                    // link_acc_num:"3"}} shows the row with 3. A missing is_open counts as false
                    // and hides the row.
                    boolean isOpen = JsonUtils.readBoolean(dataObj, "is_open", false);
                    String accountNum = JsonUtils.readString(dataObj, "link_acc_num");
                    if (isOpen) {
                        PhoneUnderLoginUI.this.showAccountNum(accountNum);
                        return;
                    }
                }
                PhoneUnderLoginUI.this.setAccountManageVisible(false);
            }

            @Override
            public void onFailure(Object o) {
                LogUtils2.log("PhoneUnderLoginUI: ", "handleAccountManage onFailed");
                PhoneUnderLoginUI.this.setAccountManageVisible(false);
            }
        });
    }

    private void syncUserProfile()
    {
        // Asks the login manager to refresh the user from the stored auth cookie and passes no
        // callback.
        PassportLoginManager.getInstance().refreshUser(VipInfoUtils.getAuthCookie(), null);
    }

    private void openAccountManageWeb() {
        // Opens the account-management web page with type 4 and the localized title.
        PWebViewActivity.startWithType(this.activity, "https://www.passport.example/mobile/accountManagement.html", 4, getString(R.string.psdk_relate_account_manage));
    }

    private void showAccountNum(String accountNum) {
        setAccountManageVisible(true);
        this.accountNumText.setText(accountNum);
    }

    private void openSecurityCenter() {
        this.activity.showPage(AccountPageType.SECURITY_CENTER.ordinal());
    }

    /**
     * Redraws the whole page and sends its queries again. It is called from onViewCreated, from
     * onHiddenChanged when the page is shown, and from the login listener, so every call repeats
     * the profile sync, bind-info, account-manage, detail and switch requests.
     */
    private void refreshUi() {
        ViewTreeApplier.applyToActivity(this.activity);
        if (PassportFacade.isLoggedIn()) {
            updateUserInfo();
            loadUserDetail();
            showSecurityCenterText();
        } else {
            this.activity.finish();
            return;
        }

        // With mdevice enabled, the device row is shown and phone handling goes through
        // updateBindPhone. Otherwise the device row is hidden, a bound phone is shown masked and
        // is never clickable, and an unbound phone opens openEmailSafePage unless locked. The
        // password row opens openEmailVerifyPage in both branches.
        if (PassportConfig.isMdeviceEnabled()) {
            this.userPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PhoneUnderLoginUI.this.openEmailVerifyPage();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            this.deviceManageLayout.setVisibility(View.VISIBLE);
            this.deviceManageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Pingback2.sendPingback("safe-devmng", "Passport", getPageCode());
                    PhoneUnderLoginUI.this.activity.showPage(AccountPageType.PRIMARYDEVICE.ordinal());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            updateBindPhone();
        } else {
            this.deviceManageLayout.setVisibility(View.GONE);
            this.userPwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PhoneUnderLoginUI.this.openEmailVerifyPage();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (StringUtils.isEmpty(VipInfoUtils.getUserPhoneNumber())) {
                this.bindPhoneText.setText(this.activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                // The arrow is shown here and then hidden again when locked, so a locked user ends
                // up with the arrow hidden and the row unclickable.
                this.bindPhoneArrow.setVisibility(View.VISIBLE);
                if (this.isPhoneBindLocked) {
                    this.bindPhoneLayout.setClickable(false);
                    this.bindPhoneArrow.setVisibility(View.GONE);
                } else {
                    this.bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            Pingback2.sendPassportPingback("setting_account_phone", PhoneUnderLoginUI.this.getPageCode());
                            PhoneUnderLoginUI.this.openEmailSafePage();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            } else {
                // The same masking as formatPhone is used, but the row stays unclickable because
                // phone change is only offered in the mdevice branch.
                this.bindPhoneText.setText(formatPhone(VipInfoUtils.getUserAreaCode(), VipInfoUtils.getUserPhoneNumber()));
                this.bindPhoneLayout.setClickable(false);
                this.bindPhoneArrow.setVisibility(View.GONE);
            }
        }
        // The email row and its divider show only when the UI config enables email and the area is
        // Taiwan. This runs after updateUserInfo has already wired the email row's tap.
        if (PassportFacade.getUiConfig().isEmailEnabled() && AreaManager.isTaiwan()) {
            this.contentView.findViewById(R.id.ll_user_email).setVisibility(View.VISIBLE);
            this.contentView.findViewById(R.id.line_email).setVisibility(View.VISIBLE);
        } else {
            this.contentView.findViewById(R.id.ll_user_email).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.line_email).setVisibility(View.GONE);
        }
        // When fingerprint login is supported, the row is shown and its selected state is fetched
        // by registerFingerListener. A network error in that check hides the row again.
        if (FingerLoginHelper.isFingerLoginSupported()) {
            this.otherLoginLayout.setVisibility(View.VISIBLE);
            registerFingerListener();
            this.otherLoginLayout.setOnClickListener(this);
        } else {
            this.otherLoginLayout.setVisibility(View.GONE);
        }
        loadSnsBindInfo();
        loadAccountManage();
        syncUserProfile();

        checkFingerState();
    }


    private void registerFingerReceiver() {
        // One receiver instance is reused. It is registered with the activity's
        // LocalBroadcastManager, the same one unregisterFingerReceiver uses.
        if (fingerResultReceiver == null) {
            fingerResultReceiver = new FingerResultReceiver();
        }
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(fingerResultReceiver, new IntentFilter("IPassport.BroadCast.Finger.Register"));
    }

    private void unregisterFingerReceiver() {
        // A null receiver means onViewCreated returned early for a logged-out user, so there is
        // nothing to unregister.
        if (fingerResultReceiver == null) { return; }
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(fingerResultReceiver);
    }

    private void checkFingerState() {
        // Success selects the switch and failure clears it. A network error leaves the current
        // state, so an offline refresh does not flip the switch.
        PassportApi.queryAdSwitch(new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                PhoneUnderLoginUI.this.setFingerSwitch(false);
            }

            @Override
            public void onSuccess() {
                PhoneUnderLoginUI.this.setFingerSwitch(true);
            }

            @Override
            public void onNetworkError() { }
        });
    }

    private void setFingerSwitch(final boolean isOpen) {
        // Skipped once the page is detached. Posting to the view's queue applies the change on the
        // UI thread whatever thread the callback ran on.
        if (isAdded() && fingerSwitchView != null) {
            fingerSwitchView.post(new Runnable() {
                @Override
                public void run() {
                    fingerSwitchView.setSelected(isOpen);
                }
            });
        }
    }

    private void registerFingerListener() {
        // Stores whether fingerprint login is set up as fingerLoginText's selected state.
        // onFingerItemClick reads that state to choose between confirming turn-off and opening
        // setup.
        LoginRegisterManager.getInstance().checkFingerprintSetup(new LoginCallback() {
            @Override
            public void onFailure(String code, String reason) {
                PhoneUnderLoginUI.this.fingerLoginText.setSelected(false);
            }

            @Override
            public void onSuccess() {
                PhoneUnderLoginUI.this.fingerLoginText.setSelected(true);
            }

            @Override
            public void onNetworkError() {
                PhoneUnderLoginUI.this.otherLoginLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 修改指纹登录的开关
     */
    private void toggleFinger() {
        // Sends the opposite of the current selection: 0 when selected, 1 when not. Success flips
        // the local switch. Failure and network errors both dismiss loading and show a
        // network-error toast, leaving the switch as it was.
        if (isAdded() && fingerSwitchView != null) {
            this.activity.showLoading(org.velreren.android.video.ui.account.R.string.psdk_loading_wait);
            if (this.fingerSwitchView.isSelected()) {
                PassportApi.setAdSwitch(0, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        PhoneUnderLoginUI.this.onFingerToggleSuccess();
                    }

                    @Override
                    public void onFailure(String code, String reason) {
                        PhoneUnderLoginUI.this.showNetError();
                    }

                    @Override
                    public void onNetworkError() {
                        PhoneUnderLoginUI.this.showNetError();
                    }
                });
                return;
            }
            PassportApi.setAdSwitch(1, new LoginCallback() {
                @Override
                public void onSuccess() {
                    PhoneUnderLoginUI.this.onFingerToggleSuccess();
                }

                @Override
                public void onFailure(String code, String reason) {
                    PhoneUnderLoginUI.this.showNetError();
                }

                @Override
                public void onNetworkError() {
                    PhoneUnderLoginUI.this.showNetError();
                }
            });
        }
    }

    /**
     * Flips the selection rather than setting a value, so it relies on the selection not changing
     * between request and reply. For example, a selected switch sends 0, and on success it becomes
     * unselected.
     */
    private void onFingerToggleSuccess()
    {
        if (isAdded() && fingerSwitchView != null) {
            fingerSwitchView.post(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoading();
                    boolean newState = !fingerSwitchView.isSelected();
                    fingerSwitchView.setSelected(newState);
                    ToastUtils.toast(activity, R.string.psdk_finger_set_success);
                }
            });
        }
    }

    private void showNetError() {
        if (isAdded() && this.activity != null) {
            // Moves to the UI thread before dismissing the dialog and showing the toast.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoading();
                    ToastUtils.toast(activity, R.string.psdk_net_err);
                }
            });
        }
    }

    private void onFingerItemClick() {
        if (!isAdded()) {
            return;
        }
        // A selected row means fingerprint login is on, so a tap asks for confirmation to turn it
        // off. Otherwise the tap launches the setup activity.
        if (fingerLoginText.isSelected()) {
            // 已开启指纹登录
            confirmFingerLogout();
            return;
        }
        // 未开启指纹登录
        openFingerLogin();
    }

    private void confirmFingerLogout() {
        if (!isAdded()) {
            return;
        }
        // The dialog has an empty title. Cancel only tracks the click. OK shows loading and calls
        // refreshFingerState.
        ConfirmDialog.createTitledDialog(this.activity, "", this.activity.getString(R.string.psdk_confirm_logout_finger), this.activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, this.activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activity.showLoadingDefault(null);
                refreshFingerState();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void openFingerLogin() {
        // Launched for result on the host activity with request code 1003. This page's
        // onActivityResult only calls super, while FingerResultReceiver listens for the
        // setup-result broadcast.
        PassportFingerLoginActivity.launchForResult(activity, 1003);
    }

    private void refreshFingerState() {
        // Calls turnOffFingerLogin. For all three outcomes, as long as the page is still attached,
        // it ends in showFingerLogoutSuccess, which dismisses loading and clears the row state and
        // the pref.
        LoginRegisterManager.getInstance().turnOffFingerLogin(new LoginCallback() {
            @Override
            public void onFailure(String code, String msg) {
                if (!PhoneUnderLoginUI.this.isAdded()) {
                    return;
                }
                showFingerLogoutSuccess(activity, fingerLoginText);
            }

            @Override
            public void onSuccess() {
                if (!PhoneUnderLoginUI.this.isAdded()) {
                    return;
                }
                showFingerLogoutSuccess(activity, fingerLoginText);
            }

            @Override
            public void onNetworkError() {
                if (!PhoneUnderLoginUI.this.isAdded()) {
                    return;
                }
                activity.dismissLoading();
                showFingerLogoutSuccess(activity, fingerLoginText);
            }
        });
    }

    /**
     * Dismisses loading at once. Then, on the view's queue, it clears the row selection, shows a
     * toast through the app context and stores the disabled flag in prefs.
     */
    private void showFingerLogoutSuccess(final AccountBaseActivity activity, final TextView fingerLoginText) {
        activity.dismissLoading();
        fingerLoginText.post(new Runnable() {
            @Override
            public void run() {
                fingerLoginText.setSelected(false);
                ToastUtils.toastText(PassportFacade.getContext(), activity.getString(R.string.psdk_logout_finger_success));
                PassportPrefs.setFingerLoginEnabled(activity, false);
            }
        });
    }

    /**
     * Being static and holding only soft references, it keeps neither the page nor the activity
     * reachable. Once the activity reference is cleared, both outcomes do nothing.
     */
    private static class AuthCallback extends Callback<String> {
        SoftReference<PUIPageActivity> activityRef;
        SoftReference<PhoneUnderLoginUI> uiRef;

        AuthCallback(PUIPageActivity activity, PhoneUnderLoginUI ui) {
            this.activityRef = new SoftReference<>(activity);
            this.uiRef = new SoftReference<>(ui);
        }

        @Override
        public void onSuccess(String data) {
            // Empty data and unparseable JSON both go to onFail, which dismisses loading and shows
            // an auth-error toast.
            if (StringUtils.isEmpty(data)) {
                onFail(null);
                return;
            }
            try {
                if (this.activityRef.get() != null) {
                    PUIPageActivity uiPageActivity = this.activityRef.get();
                    uiPageActivity.dismissLoading();
                    PhoneAccountHelper.bindSocialAccount(new JSONObject(data), uiPageActivity, this.uiRef.get());
                }
            } catch (JSONException e) {
                onFail(null);
            }
        }

        @Override
        public void onFail(Object err) {
            if (this.activityRef.get() != null) {
                PUIPageActivity activity = this.activityRef.get();
                activity.dismissLoading();
                ToastUtils.toast(activity, R.string.psdk_auth_err);
            }
        }
    }

    /**
     * An inner class, so it reads the page's fields directly. Only a KEY_FINGER_RESULT of
     * FINGER_SET_RESULT_SUCCESS selects the row; any other value leaves the row unchanged, so this
     * receiver never clears the selection.
     */
    private class FingerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (!PhoneUnderLoginUI.this.isAdded()) {
                return;
            }
            if (!(PhoneUnderLoginUI.this.activity == null || intent == null)) {
                String strResult = intent.getStringExtra("KEY_FINGER_RESULT");
                if ("FINGER_SET_RESULT_SUCCESS".equals(strResult)) {
                    PhoneUnderLoginUI.this.fingerLoginText.setSelected(true);
                }
            }
        }
    }
}
