/*
 * Runs the profile editing page for avatar, nickname, self-intro, gender, birthday and city, with
 * a completion progress bar and optional VIP or point task guidance. onViewCreated finds the views
 * and shows cached local values first. requestUserInfo then starts a chain through
 * UserInfoCallback and BeanSyncCallback that ends in onUserInfoLoaded, refreshCity,
 * refreshProgress and reportSettings. Gender, birthday and city edits go through saveInfo with
 * only the changed field non-empty; on success they update the row, a PassportPrefs flag and a
 * copy of the current user passed to PassportFacade.updateUserInfo. Progress is recounted from
 * PassportPrefs after every change, and back presses are held while a popup is open or a guide
 * dialog applies, until the finishing flag lets them through.
 */
package com.iqiyi.pexui.editinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.passportsdk.PendantManager;
import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.CityBean;
import com.iqiyi.passportsdk.bean.ProvinceBean;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.login2.Callback2;
import com.iqiyi.passportsdk.login2.AuthCallback;
import com.iqiyi.passportsdk.task.GrowthTaskFetcher;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.RegisterSuccessDialog;
import com.iqiyi.pui.login.LoginWayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.basecore.widget.dialog.listener.ToastDismissListener;
import org.velreren.video.module.event.passport.EventBinder;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.router.ActivityRouter;

import app.ui.viewtree.ViewTreeApplier;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PTV;
import psdk.view.ThemedDraweeView;

public class PhoneEditPersonalInfoUI extends PUIPage implements View.OnClickListener, EditInfoView, DatePopupWindow.DatePopupCallback, CityPopupWindow.CityPopupCallback {
    private static final String TAG = "PhoneEditPersonalInfoUI";

    private PLL topProcessLayout;
    private PLL completeLayout;
    private View rootView = null;
    private PDV avatarImage;       //用户头像图像
    private ThemedDraweeView defaultAvatar;     //默认头像
    private TextView nicknameView;
    private TextView signView;
    private TextView genderView;
    private TextView birthView;
    private TextView cityView;
    private ImageView progressDivider;  //进度条的分割线
    private ProgressBar progressBar;    //填写信息时的进度条
    private PTV progressText;   //填写进度的百分比
    private InputMethodManager inputMethodManager;
    private SexModifyPopup genderPopup;       //性别的弹框
    private DatePopupWindow birthPicker;     //出生日期选择框
    private CityPopupWindow cityPicker;
    /**
     * Nickname from the last loaded response; onInputChanged compares the edited text against it.
     */
    private String nickname;        //用户昵称
    private AvatarEditor editHelper;
    private TextView auditingTips;

    // vip任务引导图
    private ThemedDraweeView vipGuideImage;
    // 头像挂件
    private ThemedDraweeView pendantIcon;
    // 顶部的部分view头部背景的空view
    private ThemedDraweeView topEmptyView;
    // 签名栏
    private View signLayout;
    // 是否有vip引导
    private boolean hasVipGuide;
    // 是否是主包，只有主包才展示头像挂件
    private boolean mainPackage;
    // 是否是dark模式
    private boolean darkMode;

    // 是否引导用户完成积分任务
    private boolean pointGuideFlag;
    // 是否尚未完成首次进度刷新
    private boolean pointGuideVisible;
    // 是否正在结束本页业务
    private boolean finishing;

    // 是否从注册流程进入
    private boolean baseLine;
    /**
     * Package-private so UserInfoCallback.applyUserInfo can store the loaded response here; null
     * until a load succeeds.
     */
    UserInfo.LoginResponse userInfo;

    // 个人信息编辑的各项
    private String birthChangedFlag;
    /**
     * These flags are "1" when the item is already filled and "0" otherwise (see
     * updateModifyFlags) and ride along as the extra value of pingbacks; they stay null until the
     * first load completes.
     */
    private String nicknameChangedFlag;
    private String genderChangedFlag;
    private String avatarChangedFlag;
    private String signChangedFlag;
    private String positionChangedFlag;

    private Calendar calendar;

    /**
     * Created in createProfileListener and unbound in onDestroyView; reacts to icon and mobileArea
     * changes of the current user.
     */
    private EventBinder dataChangeListener;

    /**
     * 修改头像
     */
    private void onAvatarClick() {
        // Only the registration flow reports the avatar tap here; onClick has already sent its own
        // pingback and checked the daily limit.
        if (baseLine) {
            Pingback2.sendPassportPingback("psprt_icon", getPageSource());
        }
        checkPhoneVerified();
    }

    /**
     * 检测当前用户手机实名信息是否已经验证，如果验证了跳转到编辑头像页面，如果没有验证，提示实名认证
     **/
    private void checkPhoneVerified() {
        // getString and the host activity need an attached fragment, so a detached page does
        // nothing.
        if (!isAdded()) {
            return;
        }
        // Verification state 1 (the phone is verified; the reload below sets it) opens the avatar
        // menu at once. Any other state first reloads it and then reads it again.
        if (PassportLoginManager.getInstance().ensureVerificationState() == 1) {
            openPhoneVerification();
        } else {
            // The loading indicator stays up until a callback below dismisses it; each callback
            // first returns if the page has been detached meanwhile.
            activity.showLoadingDefault(getString(R.string.psdk_loading_wait));
            LoginManager2.getInstance().loadUserInfo(new AuthCallback() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    // 强制认证
                    int verifyMode = PassportLoginManager.getInstance().ensureVerificationState();
                    // After the reload, state 1 opens the avatar menu, state 0 asks the user to
                    // verify the phone, and any other value does nothing more.
                    if (verifyMode == 1) {
                        openPhoneVerification();
                    } else if (verifyMode == 0) {
                        ConfirmDialog.createSimpleDialog(activity,
                                getString(R.string.psdk_verification_phone_entrance_title),
                                getString(R.string.psdk_verify_phone_by_law),
                                getString(R.string.psdk_phone_my_account_cancel),
                                getString(R.string.psdk_please_verify_phone), new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    public void onClick(View view) {
                                        // Before switching to the verification page, the login
                                        // status is set with code 2 and cookie saving and
                                        // remember-login are turned off.
                                        LoginManager.getInstance().setLoginStatusAndCode(true, 2);
                                        LoginManager.getInstance().setAutoSaveCookie(false);
                                        LoginManager.getInstance().setRememberLogin(false);
                                        activity.showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                }, true);
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    PassportStatistics.recordError(getPageSource(), code);
                    // A00101 gets a dialog with a single OK button; every other code shows the
                    // server message as a toast.
                    if ("A00101".equals(code)) {
                        ConfirmDialog.createSimpleDialog(activity, getString(R.string.psdk_frequent_operation_tip),
                                getString(R.string.psdk_frequent_operation_try_later), getString(R.string.psdk_btn_OK), null, null, false);
                    } else {
                        ToastUtils.showToast(activity, msg);
                    }
                }

                // No answer: loading is dismissed, psprt_timeout is reported and a network error
                // toast is shown.
                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    Pingback2.sendPassportPingback("psprt_timeout", getPageSource());
                    ToastUtils.showToast(activity, getString(R.string.psdk_net_err));
                }
            });
        }
    }

    /**
     * 打开头像编辑菜单
     */
    private void openPhoneVerification() {
        // Reached only once the verification state is 1; it opens the avatar menu through
        // AvatarEditor.
        editHelper.showAvatarMenuWithThirdParty();
    }


    /**
     * 编辑昵称
     **/
    private void editNickname(String nickName) {
        // Editing is allowed only after the nickname's stored next-update time (slot 0) has
        // passed. Otherwise the daily limit toast is shown.
        if (System.currentTimeMillis() > PassportPrefs.getNextUpdateTime(0)) {
            showEditDialog(0, nickName);
        } else {
            ToastUtils.showToast(activity, R.string.psdk_update_already_per_day_limit);
        }
    }

    /**
     * 显示编辑昵称或简介的弹框
     *
     * @param type    0为昵称，1为简介
     * @param content 初始内容
     */
    private void showEditDialog(int type, String content) {
        // Type 0 edits the nickname and 1 the self-intro; whichever way the dialog closes, the
        // page re-reads the local user and recounts progress.
        final Dialog editNickSignDialog = new EditNickSignDialog(activity, R.style.psdk_Theme_dialog, type, content);
        editNickSignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                LogUtils2.log(TAG, "nick or selfintro dismiss");
                refreshNicknameAndSign();
                refreshProgress();
            }
        });
        editNickSignDialog.show();
    }

    /**
     * 选择性别
     */
    private void showGenderPopup() {
        // Created once and reused; the page itself listens to all four buttons, so their taps
        // arrive in onClick.
        if (genderPopup == null) {
            genderPopup = new SexModifyPopup(activity);
            genderPopup.getBoyButton().setOnClickListener(this);
            genderPopup.getGirlButton().setOnClickListener(this);
            genderPopup.getCancelButton().setOnClickListener(this);
            genderPopup.getOkButton().setOnClickListener(this);
        }
        String genderTxt = genderView.getText().toString();
        // Preselection follows the shown text: only the male label checks the boy button, so an
        // empty or female label checks the girl button.
        if (getString(R.string.psdk_edit_info_male).equals(genderTxt)) {
            genderPopup.getBoyButton().setChecked(true);
        } else {
            genderPopup.getGirlButton().setChecked(true);
        }
        genderPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * 编辑个人基本信息
     *
     * @param gender
     * @param birth
     * @param province
     * @param city
     * @param responseCallback
     */
    private void saveInfo(String gender, String birth, String province, String city, ResponseCallback<String> responseCallback) {
        // The loading text is replaced inside saveInfoRequest by a success or failure tip on each
        // result path, as long as the page is still attached.
        activity.showLoadingText(getString(R.string.psdk_tips_saving), false);
        saveInfoRequest(gender, birth, province, city, responseCallback);
    }

    /**
     * 编辑个人基本信息
     *
     * @param responseCallback
     */
    private void saveInfoRequest(final String gender, final String birth, final String province, final String city, final ResponseCallback<String> responseCallback) {
        // Empty strings mark fields that are not being changed: gender, birthday and city callers
        // pass only their own values, and the first and last arguments are always empty here.
        AccountApi.updateInfo("", gender, birth, province, city, "", new ResponseCallback<String>() {
            @Override
            public void onFailure(Object obj) {
                // If the page was detached before the answer, neither the loading indicator nor
                // the caller's callback is touched.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading(false, getString(R.string.psdk_tips_network_fail_and_try), new ToastDismissListener() {
                    @Override
                    public void onDismiss(int gravity, int offset, boolean isShowToast) {
                        // The caller's failure callback runs only when the tip is dismissed with a
                        // shown toast and offset 2.
                        if (isShowToast && offset == 2) {
                            if (responseCallback != null) {
                                responseCallback.onFailure(null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess2(String str) {
                if (!isAdded()) {
                    return;
                }
                // On "success" the caller's onSuccess2 runs only when this tip is dismissed with a
                // shown toast and offset 2. Callers update local state only at that point.
                if (!TextUtils.isEmpty(str) && "success".equals(str)) {
                    activity.dismissLoading(true, activity.getString(R.string.psdk_half_info_save_success), new ToastDismissListener() {
                        @Override
                        public void onDismiss(int gravity, int offset, boolean isShowToast) {
                            if (isShowToast && offset == 2) {
                                if (responseCallback != null) {
                                    responseCallback.onSuccess2(null);
                                }
                            }
                        }
                    });
                } else if (str != null && str.startsWith("P00181")) {
                    // The text after the first '#' is shown: for "P00181#msg" startIndex is 6 and
                    // the dialog shows "msg"; without '#', indexOf gives -1 and the whole string
                    // is shown.
                    int startIndex = str.indexOf('#');
                    activity.dismissLoading();
                    DialogHelper.showDismissibleErrorDialog(activity, str.substring(startIndex + 1), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // The caller hears of this failure only after the error dialog is
                            // dismissed.
                            if (responseCallback != null) {
                                responseCallback.onFailure(null);
                            }
                        }
                    });
                } else {
                    // Any other answer is a failure; an empty one falls back to the generic
                    // save-failed text, and here the caller's onFailure runs at once instead of on
                    // tip dismissal.
                    if (StringUtils.isEmpty(str)) {
                        str = activity.getString(R.string.psdk_half_info_save_failed);
                    }
                    activity.dismissLoading(false, str, null);
                    if (responseCallback != null) {
                        responseCallback.onFailure(null);
                    }
                }
            }

        });
    }

    /**
     * Gives the row a background in the theme's night background color with 8dp rounded corners.
     */
    private void applyRoundBackground(View root) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(StringUtils.parseColorOrZero(theme.nightBackgroundColor));
        drawable.setCornerRadius(StringUtils.dpToPx(8));

        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root.setBackground(drawable);
        } else {
            root.setBackgroundDrawable(drawable);
        }
    }

    private void refreshVipGuideFlag() {
        // Must run before checkPointTask and onKeyEvent read hasVipGuide; initPageData calls it
        // first.
        hasVipGuide = PassportSpUtils.getVipGuideFlag();
    }

    /**
     * Each row the UI config turns off is set to GONE, together with its divider line for
     * nickname, gender and birthday; the avatar and sign rows are hidden without a divider.
     */
    private void hideUnusedLayouts() {
        if (!PassportFacade.getUiConfig().isAvatarVisible()) {
            rootView.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
        }

        if (!PassportFacade.getUiConfig().isNicknameVisible()) {
            rootView.findViewById(R.id.nickname_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_nickname).setVisibility(View.GONE);
        }

        if (!PassportFacade.getUiConfig().isGenderVisible()) {
            rootView.findViewById(R.id.sex_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_gender).setVisibility(View.GONE);
        }

        if (!PassportFacade.getUiConfig().isBirthdayVisible()) {
            rootView.findViewById(R.id.birth_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_birthday).setVisibility(View.GONE);
        }

        if (!PassportFacade.getUiConfig().isSignVisible()) {
            rootView.findViewById(R.id.sign_layout).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        topProcessLayout = rootView.findViewById(R.id.psdk_top_process_layout);
        completeLayout = rootView.findViewById(R.id.psdk_ll_complete_layout);
        topEmptyView = rootView.findViewById(R.id.psdk_top_empty_view);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
        signView = (TextView) rootView.findViewById(R.id.et_sign);
        genderView = (TextView) rootView.findViewById(R.id.tv_sex);
        birthView = (TextView) rootView.findViewById(R.id.tv_birth);
        cityView = rootView.findViewById(R.id.tv_city);
        vipGuideImage = rootView.findViewById(R.id.psdk_iv_vip_guide);
        progressBar = rootView.findViewById(R.id.tv_progress_bar);
        progressDivider = rootView.findViewById(R.id.iv_progress_bar_div);
        progressText = (PTV) rootView.findViewById(R.id.tv_progress);
        auditingTips = rootView.findViewById(R.id.psdk_tv_is_auditing);

        // The uid row is filled once from VipInfoUtils through the psdk_edit_info_uid format
        // string.
        TextView uidView = rootView.findViewById(R.id.tv_uid);
        signLayout = rootView.findViewById(R.id.sign_layout);
        String uid = VipInfoUtils.getUserIdentifier();
        uidView.setText(String.format(getString(R.string.psdk_edit_info_uid), uid));

        // Both third-party rows always get the rounded background and this page as click listener,
        // and are hidden only when their login entry is disabled; onClick starts the WeChat or QQ
        // sync for them.
        LinearLayout wxInfoLayout = rootView.findViewById(R.id.psdk_info_from_wx_ll);
        applyRoundBackground(wxInfoLayout);
        wxInfoLayout.setOnClickListener(this);
        if (!LoginWayUtils.isWechatEntryEnabled(activity)) {
            wxInfoLayout.setVisibility(View.GONE);
        }

        LinearLayout qqInfoLayout = rootView.findViewById(R.id.psdk_half_from_qq_ll);
        applyRoundBackground(qqInfoLayout);
        qqInfoLayout.setOnClickListener(this);
        if (!LoginWayUtils.isQqEntryEnabled(activity)) {
            qqInfoLayout.setVisibility(View.GONE);
        }

        // Binds the top-left back image; onHiddenChanged binds it again when the page comes back.
        setupTopNavigation();

        ThemedDraweeView openPendantBtn = rootView.findViewById(R.id.psdk_pendant_entrance);
        openPendantBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View view) {
                openPendantEntrance();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // mainPackage must be set before refreshPendantIcon below, which shows the pendant only in
        // the main package; INVISIBLE keeps the entrance button's space in other packages.
        mainPackage = StringUtils.isMainPackage(PassportFacade.getContext());
        // 只有在主包的时候，才展示跳转挂件页面的图标
        openPendantBtn.setVisibility(mainPackage ? View.VISIBLE : View.INVISIBLE);

        pendantIcon = rootView.findViewById(R.id.psdk_pendant_icon_img);
        refreshPendantIcon();
    }

    private void reloadProgress() {
        // Same as refreshProgress; onInputChanged uses both names for its two branches.
        refreshProgress();
    }

    private String getPageSource() {
        // Registration-flow pages report under set_pwd and all others under personaldata_modify.
        return baseLine ? "set_pwd" : "personaldata_modify";
    }

    private void initPageData() {
        refreshVipGuideFlag();

        calendar = Calendar.getInstance();
        // In the registration flow the sign row is hidden and a registration success dialog opens
        // over the page; both branches send the same page pingback.
        if (baseLine) {
            signLayout.setVisibility(View.GONE);
            //展示注册成功的弹窗
            new RegisterSuccessDialog(activity).show();

            Pingback2.sendSimplePingback(getPageSource());
        } else {
            Pingback2.sendSimplePingback(getPageSource());
        }
        Pingback2.sendSimplePingback("profile_edit");

        if (hasVipGuide) {
            // A String result is used as the guide image URI and reveals the image and top spacer;
            // a non-String result or a failure leaves them untouched.
            PassportFacade.getAccountManager().getOperations().queryData(0, new Callback() {
                @Override
                public void onSuccess(Object o) {
                    if (o instanceof String) {
                        Pingback2.sendPassportPingback("vip_mission_incentive", "profile_edit");
                        vipGuideImage.setImageURI(Uri.parse((String) o));
                        vipGuideImage.setVisibility(View.VISIBLE);
                        topEmptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail(Object o) {
                }
            });
        }

        // 优先显示本地缓存，再更新网络数据
        refreshNicknameAndSign();
    }

    /**
     * A hidden or unset item gives "0" and a filled one "1"; for example a hidden icon gives
     * avatarChangedFlag "0". UserInfoCallback.applyUserInfo calls this on each load, before
     * reportSettings sends the flags.
     */
    final void updateModifyFlags() {
        avatarChangedFlag = PassportPrefs.isIconHidden()
                ? String.valueOf(0) : String.valueOf(1);
        nicknameChangedFlag = PassportPrefs.isNickHidden()
                ? String.valueOf(0) : String.valueOf(1);
        signChangedFlag = PassportPrefs.isSelfIntroUnset()
                ? String.valueOf(0) : String.valueOf(1);
        genderChangedFlag = PassportPrefs.isGenderUnset()
                ? String.valueOf(0) : String.valueOf(1);
        birthChangedFlag = PassportPrefs.isBirthdayUnset()
                ? String.valueOf(0) : String.valueOf(1);
        positionChangedFlag = PassportPrefs.isCityHidden()
                ? String.valueOf(0) : String.valueOf(1);
    }

    private void setupTopNavigation() {
        // The cast requires the host to be PhoneAccountActivity, as onAttach also does; a tap
        // hides the keyboard and goes back through handleBackKey.
        ImageView leftImg = ((PhoneAccountActivity) activity).getLogoView();
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View view) {
                Pingback2.sendPingback("back", "top_navigation_bar", "profile_edit");
                hideKeyboard();
                finishPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void finishPage() {
        // handleBackKey is called only while attached.
        if (!isAdded()) {
            return;
        }
        activity.handleBackKey();
    }

    private void createProfileListener() {
        dataChangeListener = new EventBinder() {
            @Override
            protected void onUserChanged(UserInfo oldInfo, UserInfo newInfo) {
                // Without a login response on either side nothing is compared.
                if (oldInfo.getLoginResponse() == null || newInfo.getLoginResponse() == null) {
                    return;
                }

                // A changed icon is reported as saved, and the default placeholder is hidden once
                // PassportPrefs no longer marks the icon hidden.
                if (!StringUtils.equalsNullSafe(oldInfo.getLoginResponse().icon, newInfo.getLoginResponse().icon)) {
                    Pingback2.sendPingbackWithExtra("save_icon_suc", "", "profile_edit", avatarChangedFlag);
                    if (!PassportPrefs.isIconHidden()) {
                        defaultAvatar.setVisibility(View.GONE);
                    }

                }

                // A changed mobileArea re-reads the pendant icon from PendantManager.
                if (!StringUtils.equalsNullSafe(oldInfo.getLoginResponse().mobileArea, newInfo.getLoginResponse().mobileArea)) {
                    refreshPendantIcon();
                }
            }
        };
    }

    /**
     * Does nothing.
     */
    @Override
    public void onIconSaved(String icon) {

    }

    private boolean isPointGuideVisible() {
        // True only until the first refreshProgress or refreshPointProgress after onViewCreated,
        // since both clear it.
        return pointGuideVisible;
    }

    //检查是否有积分任务
    private void checkPointTask() {

        // The three early returns leave pointGuideFlag false, so refreshProgress keeps the
        // six-item progress.
        if (!mainPackage) {
            LogUtils2.log(TAG, "not examplevideo package ,so not guide piont task");
            return;
        }

        //拥有Vip任务引导，则不再进行积分引导
        if (hasVipGuide) {
            LogUtils2.log(TAG, "current user has vip guide, so not guide point task");
            return;
        }

        //头像和昵称都已经完成，则不再进行任务引导
        if (!PassportPrefs.isIconHidden() && !PassportPrefs.isNickHidden()) {
            LogUtils2.log(TAG, "current user no need modify nickname and icon, so return");
            return;
        }

        // The answer can arrive after the normal progress is already shown; a match switches the
        // page to the two-item point progress.
        new GrowthTaskFetcher().fetchTaskList(new Callback2<JSONObject>() {

            @Override
            public void onFailure(String code, String msg) {
                LogUtils2.log(TAG, "judgeIfHasPointTask failed : " + msg);
                setPointGuide(false);
            }

            @Override
            public void onException(Throwable e) {
                LogUtils2.log(TAG, "onNetworkError, so not guide point task");
                setPointGuide(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray jsonArray = JsonUtils.getArray(response, "data");
                // A missing or empty data array turns point guidance off.
                if (jsonArray == null || jsonArray.length() == 0) {
                    setPointGuide(false);
                    LogUtils2.log(TAG, "jsonArray is Null ,so not guide point task");
                    return;
                }
                // data is read as an array of arrays of task objects, and a Portrait or Nickname
                // channelCode turns point guidance on; break leaves only the inner loop, so each
                // inner array with a match refreshes the progress again.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = JsonUtils.getArrayItem(jsonArray, i);
                    if (array != null && array.length() != 0) {

                        for (int j = 0; j < array.length(); j++) {
                            JSONObject taskDetail = JsonUtils.getObjectItem(array, j);
                            String channelCode = JsonUtils.getString(taskDetail, "channelCode");
                            if ("Portrait".equals(channelCode) || "Nickname".equals(channelCode)) {
                                //设置为引导任务，修改头像和昵称的积分
                                setPointGuide(true);
                                refreshPointProgress();
                                break;
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Read by refreshProgress and onKeyEvent to choose the two-item point progress and the point
     * exit dialogs.
     */
    public boolean isPointGuide() {
        return pointGuideFlag;
    }

    public void setPointGuide(boolean pointGuide) {
        this.pointGuideFlag = pointGuide;
    }

    private void refreshPointProgress() {
        // Only avatar and nickname count here; for example a set icon with a hidden nickname gives
        // process 1 of 2.
        int total = 2;
        int process = 0;
        if (!PassportPrefs.isIconHidden()) {
            process++;
        }
        if (!PassportPrefs.isNickHidden()) {
            process++;
        }

        progressBar.setMax(total);
        // The VIP guide image is hidden in point mode, and the point banner takes the top spacer.
        vipGuideImage.setVisibility(View.GONE);
        //过滤掉积分进度完成的情况，和普通完成分开处理
        if (process == total) {
            // When both are done, the progress row gives way to the complete layout instead of a
            // full bar.
            topProcessLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.VISIBLE);
        } else {

            // The point_incentive pingback fires only if this is the first refresh since
            // onViewCreated.
            if (isPointGuideVisible()) {
                Pingback2.sendPassportPingback("point_incentive", "profile_edit");
            }
            topEmptyView.setVisibility(View.VISIBLE);
            topEmptyView.setImageResource(R.drawable.psdk_edit_point_banner);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_point_progress_bg));
            progressBar.setProgress(process); //设置当前的进度
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_editinfo_point_cur_process, process));
            topProcessLayout.setVisibility(View.VISIBLE);
            progressDivider.setVisibility(View.GONE);
        }

        // Cleared on every pass, so later refreshes do not report again.
        setPointGuideVisible(false);
    }

    /**
     * 刷新进度条
     */

    final void refreshProgress() {
        // Late callbacks such as save results and dialog dismissals reach here; nothing is drawn
        // while detached.
        if (!isAdded()) {
            return;
        }
        //  如果是积分引导，进度条和普通积分逻辑不在一起实现了
        if (isPointGuide()) {
            refreshPointProgress();
            LogUtils2.log(TAG, "now is point guide");
            return;
        }

        // Six items add one each: icon, nickname, birthday, city (only when both city and province
        // are set), gender and self-intro; for example a set icon and nickname with everything
        // else unset gives process 2 and a bar at 2 of 6 with the default drawable.
        int total = 6;
        int process = 0;
        // 设置当前的进度
        if (!PassportPrefs.isIconHidden()) {
            process++;
        }
        if (!PassportPrefs.isNickHidden()) {
            process++;
        }
        if (!PassportPrefs.isBirthdayUnset()) {
            process++;
        }
        if (!PassportPrefs.isCityHidden() && !PassportPrefs.isProvinceHidden()) {
            process++;
        }
        if (!PassportPrefs.isGenderUnset()) {
            process++;
        }
        if (!PassportPrefs.isSelfIntroUnset()) {
            process++;
        }
        // 进度条最大进度
        progressBar.setMax(total);
        topProcessLayout.setVisibility(View.VISIBLE);
        progressDivider.setVisibility(View.VISIBLE);
        // Zero hides the bar and shows the zero text; a full count switches to the green drawable
        // and the theme success color; anything between uses the default drawable.
        if (process == 0) {
            progressBar.setVisibility(View.GONE);
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_edit_info_zero));
        } else if (process == total) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_progress_bg_green));
            progressBar.setProgress(process);
            ColorTheme theme = ThemeManager.getInstance().getTheme();
            progressText.setTextColor(StringUtils.parseColorOrZero(theme.successColor));
            progressText.setText(activity.getString(R.string.psdk_editinfo_cur_process, process));
            //进度完成时隐藏顶部引导
            if (isPointGuideVisible()) {
                rootView.findViewById(R.id.psdk_ll_top_guide).setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_progress_bg));
            progressBar.setProgress(process);
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_editinfo_cur_process, process));
        }
        // Like refreshPointProgress, every pass that gets this far clears pointGuideVisible.
        setPointGuideVisible(false);

    }


    private void createDefaultBirthPicker() {
        // Used when the birthday text is empty or not three dash-separated parts; the month
        // argument is zero-based as in Calendar.
        birthPicker = new DatePopupWindow(activity, this, dateSetListener, 1995, 0, 1);
    }

    private void setPointGuideVisible(boolean visible) {
        pointGuideVisible = visible;
    }

    private boolean onKeyDownInner(int keyCode) {
        // Back is consumed while the avatar menu, gender popup, birthday picker or city picker is
        // showing; nothing here dismisses them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editHelper != null && editHelper.popupMenu != null && editHelper.popupMenu.isShowing()) {
                return true;
            }

            if (genderPopup != null && genderPopup.isShowing()) {
                return true;
            }

            if (birthPicker != null && birthPicker.isShowing()) {
                return true;
            }

            if (cityPicker != null && cityPicker.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (onKeyDownInner(keyCode)) {
            return true;
        }
        // Once a dialog button has set finishing, back goes straight to the base handling without
        // any guide dialog.
        if (finishing) {
            return super.onKeyEvent(keyCode, event);
        }

        //有引导任务时，退出前弹框提示
        UserInfo.LoginResponse response = PassportFacade.getCurrentUser().getLoginResponse();

        // With a VIP guide, education and platform are the fields that saveGender and the birthday
        // picker write; if either is empty the page asks to complete them, otherwise it offers the
        // VIP reward, and the back key is consumed either way.
        if (hasVipGuide) {
            boolean noGender = StringUtils.isEmpty(response.education);
            boolean noBirthday = StringUtils.isEmpty(response.platform);
            if (noGender || noBirthday) {
                showCompleteInfoDialog(noGender, noBirthday);
            } else {
                showVipObtainDialog(activity);
            }
            return true;
        }

        // The point guide checks icon and nickname instead: a missing one shows the deduction
        // dialog, both done show the completion dialog.
        if (isPointGuide()) {
            boolean noIcon = PassportPrefs.isIconHidden();
            boolean noNickname = PassportPrefs.isNickHidden();
            if (noIcon || noNickname) {
                showPointDeductionDialog();//显示扣分弹框
            } else {
                showPointCompleteDialog(activity);
            }
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    private void showVipObtainDialog(final Activity activity) {
        // The pingback is sent even when the page is already detached and no dialog appears.
        Pingback2.sendPassportPingback("vip_mission_complete", "profile_edit");
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.createTwoButtonDialog(activity, getString(R.string.psdk_edit_info_success_obtain_vip),
                getString(R.string.psdk_edit_info_ignore), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Ignoring sets RESULT_OK on the passed activity; both buttons set
                        // finishing before handleBackKey, so onKeyEvent lets back through from
                        // then on.
                        activity.setResult(Activity.RESULT_OK);
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                },
                getString(R.string.psdk_edit_info_get_now), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Taking the reward opens the VIP task page and clears the stored VIP
                        // guide flag that refreshVipGuideFlag reads.
                        jumpToVipTask();
                        PassportSpUtils.setVipGuide(false);
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
    }

    private void showCompleteInfoDialog(boolean noGender, boolean noBirthday) {
        // Both present means nothing is left to complete, so the VIP reward dialog is shown
        // instead.
        if (!noGender && !noBirthday) {
            showVipObtainDialog(activity);
            return;
        }

        String content;
        // The missing items pick the text inserted into the message: both, gender only or birthday
        // only.
        if (noGender && noBirthday) {
            content = getString(R.string.psdk_complete_user_info_and_get_vip,
                    getString(R.string.psdk_edit_info_birth_and_gender));
        } else if (noGender) {
            content = getString(R.string.psdk_complete_user_info_and_get_vip,
                    getString(R.string.psdk_edit_info_sex));
        } else {
            content = getString(R.string.psdk_complete_user_info_and_get_vip,
                    getString(R.string.psdk_edit_info_birthday));
        }

        // Leaving sets finishing and goes back; the edit-again button is given no listener.
        ConfirmDialog.createTwoButtonDialog(activity, content,
                getString(R.string.psdk_edit_info_leave), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                },
                getString(R.string.psdk_edit_info_edit_again), null);
    }

    private void showPointDeductionDialog() {
        if (!isAdded()) {
            return;
        }
        // Warns on leaving with point tasks unfinished, using the same leave and edit-again
        // pattern as showCompleteInfoDialog.
        String content = activity.getString(R.string.psdk_point_dentation_msg);
        ConfirmDialog.createTwoButtonDialog(activity, content,
                getString(R.string.psdk_point_dentation_left_btn), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                },
                getString(R.string.psdk_edit_info_edit_again), null);
    }

    private void showPointCompleteDialog(final Activity activity) {
        // Mirrors showVipObtainDialog for point tasks; here the reward button leaves the VIP guide
        // flag alone.
        Pingback2.sendPassportPingback("point_complete", "profile_edit");
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.createTwoButtonDialog(activity, getString(R.string.psdk_point_complete_msg),
                getString(R.string.psdk_edit_info_ignore), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        activity.setResult(Activity.RESULT_OK);
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                },
                getString(R.string.psdk_edit_info_get_now), new View.OnClickListener() {
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        jumpToPointTask();
                        PhoneEditPersonalInfoUI.this.finishing = true;
                        PhoneEditPersonalInfoUI.this.activity.handleBackKey();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
    }

    private void jumpToVipTask() {
        Pingback2.sendPingback("clk_vip_mission_complete", "vip_mission_complete", "profile_edit");
        // Builds the router JSON with a nested biz_params object and starts it through
        // ActivityRouter; a JSONException is only logged, and the caller still finishes the page.
        JSONObject routerJson = new JSONObject();
        try {
            routerJson.put("biz_id", 100);
            routerJson.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 106);
            bizParams.put("biz_params", "bizId=kaleidoscope&componentName=kaleidoscope");
            bizParams.put("biz_dynamic_params", "initParams=%7b%22dataUrl%22%3a%22http%3a%2f%2ftasks.example%2fmb%2fpage%2fnc%2frender%2f2002%22%7d");
            bizParams.put("biz_statistics", "");
            bizParams.put("biz_extend_params", "");
            JsonUtils.put(routerJson, "biz_params", bizParams);
            ActivityRouter.getInstance().start(activity, routerJson.toString());
        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }
    }

    private void jumpToPointTask() {
        Pingback2.sendPingback("clk_point_complete", "point_complete", "profile_edit");

        // Same router shape as jumpToVipTask with its own biz_params and dynamic params.
        JSONObject routerJson = new JSONObject();
        try {
            routerJson.put("biz_id", 100);
            routerJson.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 106);
            bizParams.put("biz_params", "bizId=IntegralRN&componentName=RNIntegral");
            bizParams.put("biz_dynamic_params", "initParams=%7B%22pageName%22%3A%22TaskList%22%7D");
            bizParams.put("biz_statistics", "");
            bizParams.put("biz_extend_params", "");
            JsonUtils.put(routerJson, "biz_params", bizParams);
            ActivityRouter.getInstance().start(activity, routerJson.toString());
        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_edit_personal_info;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the page can only attach to a PhoneAccountActivity; any other host throws
        // ClassCastException.
        activity = (PhoneAccountActivity) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AvatarEditor receives every activity result; it is created in onViewCreated.
        editHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.psdk_ll_avatar_real) {
            // Each editable item has its own next-update time slot, 0 for nickname, 1 for avatar
            // and 2 for self-intro; a tap before that time only shows the daily limit toast.
            if (System.currentTimeMillis() > PassportPrefs.getNextUpdateTime(1)) {
                Pingback2.sendPingbackWithExtra("change_headportrait", "change_headportrait",
                        "edit_data", avatarChangedFlag);
                hideKeyboard();
                onAvatarClick();
            } else {
                ToastUtils.showToast(activity, R.string.psdk_update_already_per_day_limit);
            }
        } else if (id == R.id.sex_layout) {
            if (baseLine) {
                Pingback2.sendPassportPingback("register_profile_xzxb", "register_profile");
            }
            Pingback2.sendPingbackWithExtra("psprt_gend", "psprt_gend", "profile_edit", genderChangedFlag);
            hideKeyboard();
            showGenderPopup();
        } else if (id == R.id.birth_layout) {
            if (baseLine) {
                Pingback2.sendPassportPingback("register_profile_xzsr", "register_profile");
            }
            Pingback2.sendPingbackWithExtra("psprt_birth", "psprt_birth", "profile_edit", birthChangedFlag);
            hideKeyboard();
            // The picker is rebuilt from the shown birthday text on every tap, so it opens on the
            // current value.
            refreshBirthPicker();
            birthPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.city_layout) {
            Pingback2.sendPingbackWithExtra("psprt_pos", "psprt_pos", "profile_edit", positionChangedFlag);
            hideKeyboard();
            // The city picker is created once; its confirm listener is cityPickerListener.
            if (cityPicker == null) {
                cityPicker = new CityPopupWindow(activity, this, cityPickerListener);
            }
            cityPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.tv_cancel) {
            Pingback2.sendPingbackWithExtra("back", "embed_gend", "profile_edit", genderChangedFlag);
            if (genderPopup != null) {
                genderPopup.dismiss();
            }
        } else if (id == R.id.tv_sexy_ok) {
            Pingback2.sendPingbackWithExtra("save_gend", "embed_gend", "profile_edit", genderChangedFlag);
            // The girl button maps to 0 and anything else to 1, the codes saveGender stores.
            int gender = genderPopup.getGirlButton().isChecked() ? 0 : 1;
            saveGender(gender);
        } else if (id == R.id.phoneEmptyLayout) {
            // The empty view appears after a failed load; tapping it runs the whole load chain
            // again.
            requestUserInfo();
        } else if (id == R.id.psdk_info_from_wx_ll) {
            Pingback2.sendPingback("ins_from_wechat", "ins_from_ext", "profile_edit");
            syncWechatInfo();
        } else if (id == R.id.psdk_half_from_qq_ll) {
            Pingback2.sendPingback("ins_from_qq", "ins_from_ext", "profile_edit");
            syncQqInfo();
        } else if (id == R.id.sign_layout) {
            Pingback2.sendPingbackWithExtra("psprt_sign", "psprt_sign", "profile_edit", signChangedFlag);
            if (System.currentTimeMillis() > PassportPrefs.getNextUpdateTime(2)) {
                // Both edit dialogs start empty from here; only handleSaveError passes an initial
                // nickname.
                showEditDialog(1, "");
            } else {
                ToastUtils.showToast(activity, R.string.psdk_update_already_per_day_limit);
            }
        } else if (id == R.id.nickname_layout) {
            Pingback2.sendPingbackWithExtra("psprt_nkname", "psprt_nkname", "profile_edit", nicknameChangedFlag);
            if (System.currentTimeMillis() > PassportPrefs.getNextUpdateTime(0)) {
                showEditDialog(0, "");
            } else {
                ToastUtils.showToast(activity, R.string.psdk_update_already_per_day_limit);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void saveGender(final int gender) {
        // The popup closes before the comparison, so an unchanged choice just closes it.
        if (genderPopup != null) {
            genderPopup.dismiss();
        }

        // 不要重复发送请求，性别没变化不发请求
        String education = PassportFacade.getCurrentUser().getLoginResponse().education;
        // education holds the current gender code; an equal value skips the request.
        if (String.valueOf(gender).equals(education)) {
            return;
        }

        saveInfo(String.valueOf(gender), "", "", "", new ResponseCallback<String>() {
            @Override
            public void onFailure(Object obj) {
                //保存失败
            }

            @Override
            public void onSuccess2(String obj) {
                // 0 shows the female label and 1 the male label; any other value leaves the row
                // text unchanged.
                String sexStr = "";
                switch (gender) {
                    case 0:
                        sexStr = getString(R.string.psdk_edit_info_female);
                        break;
                    case 1:
                        sexStr = getString(R.string.psdk_edit_info_male);
                        break;
                    default:
                        sexStr = "";
                        break;
                }
                if (!StringUtils.isEmpty(sexStr)) {
                    genderView.setText(sexStr);
                    setTextColorByState(genderView, false);
                }
                // Gender is marked set before progress is recounted, then the code is stored on a
                // copy of the current user so the local user matches what was saved.
                PassportPrefs.setGender(false);
                refreshProgress();

                // 同步更新本地用户信息
                UserInfo userInfo = PassportFacade.copyCurrentUser();
                userInfo.getLoginResponse().education = String.valueOf(gender);
                PassportFacade.updateUserInfo(userInfo);
            }
        });
    }

    private void onSaveSuccess() {
        // After a WeChat or QQ sync, the success tip replaces the loading indicator and the avatar
        // and nickname are re-read from the current user.
        activity.dismissLoading(true, activity.getString(R.string.psdk_half_info_save_success), null);
        UserInfo userInfo = PassportFacade.getCurrentUser();
        String icon = userInfo.getLoginResponse().icon;
        String uname = userInfo.getLoginResponse().uname;
        avatarImage.setImageURI(Uri.parse(icon));
        // A hidden nickname leaves its row text as it is.
        if (!PassportPrefs.isNickHidden()) {
            nicknameView.setText(uname);
        }
        refreshProgress();
    }

    private void handleSaveError(Object obj) {
        // A non-empty String error replaces the generic save-failed text.
        String errMsg = activity.getString(R.string.psdk_half_info_save_failed);
        if (obj instanceof String) {
            String str = (String) obj;
            if (!StringUtils.isEmpty(str)) {
                errMsg = str;
            }
        }
        activity.dismissLoading(false, errMsg, new ToastDismissListener() {
            @Override
            public void onDismiss(int gravity, int offset, boolean isShowToast) {
                // When the tip closes, the value held by getThirdPartyCode is cleared in
                // LoginManager and offered as the initial nickname, still subject to the daily
                // limit in editNickname.
                String nickname = LoginManager.getInstance().getThirdPartyCode();
                LoginManager.getInstance().setThirdPartyCode("");
                editNickname(nickname);
            }
        });
    }

    private void syncWechatInfo() {
        // Both sync sources share the same success and error handling.
        activity.showLoadingText("", false);
        com.iqiyi.passportsdk.AccountApi.fetchWechatInfo(new Callback<String>() {
            @Override
            public void onFail(Object obj) {
                handleSaveError(obj);
            }

            @Override
            public void onSuccess(String str) {
                onSaveSuccess();
            }
        });
    }

    private void syncQqInfo() {
        activity.showLoadingText("", false);
        com.iqiyi.passportsdk.AccountApi.fetchQqInfo(new Callback<String>() {
            @Override
            public void onFail(Object obj) {
                handleSaveError(obj);
            }

            @Override
            public void onSuccess(String str) {
                onSaveSuccess();
            }
        });
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // A fresh Calendar is read each time; future dates are rejected step by step: a later
            // year, the same year with a later month, or the same month with a later day.
            Calendar calendar = Calendar.getInstance();
            if (year > calendar.get(Calendar.YEAR)) {
                ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_year_cant_set_future));
                return;
            }
            if (year == calendar.get(Calendar.YEAR)) {
                if (monthOfYear > calendar.get(Calendar.MONTH)) {
                    ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_month_cant_set_future));
                    return;
                }
                if (monthOfYear == calendar.get(Calendar.MONTH)) {
                    if (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                        ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_day_cant_set_future));
                        return;
                    }
                }
            }
            // monthOfYear is zero-based: monthOfYear 8 with dayOfMonth 5 ends the text with
            // "-09-05", and monthOfYear 9 gives "10" without padding.
            final String dateText = year + "-" + ((monthOfYear < 9) ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1))
                    + "-" + ((dayOfMonth <= 9) ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
            // platform holds the stored birthday timestamp and is compared as a string; an equal
            // value skips the request.
            final long timestamp = EditInfoUtils.convertDateToTimestamp(dateText);
            String birth = PassportFacade.getCurrentUser().getLoginResponse().platform;
            if (String.valueOf(timestamp).equals(birth)) {
                LogUtils2.log(TAG, "birth is equal, so return");
                return;
            }
            saveInfo("", String.valueOf(timestamp), "", "", new ResponseCallback<String>() {
                @Override
                public void onFailure(Object obj) {
                    //保存失败
                }

                @Override
                public void onSuccess2(String obj) {
                    // On success the birthday is marked set, the row text and color updated,
                    // progress recounted and the timestamp written to a copy of the current user.
                    PassportPrefs.setBirthday(false);
                    birthView.setText(dateText);
                    setTextColorByState(birthView, false);
                    refreshProgress();

                    UserInfo userInfo = PassportFacade.copyCurrentUser();
                    userInfo.getLoginResponse().platform = String.valueOf(timestamp);
                    PassportFacade.updateUserInfo(userInfo);
                }
            });

        }
    };


    @Override
    public void updateSaveButton() {
        // Part of EditInfoView; here it only recounts progress.
        refreshProgress();
    }

    @Override
    public void onInputChanged(String inputText) {
        // Both branches end in refreshProgress: a changed, non-blank nickname goes through
        // updateSaveButton and anything else through reloadProgress.
        if (nickname != null && !nickname.equals(inputText) && EditInfoUtils.isNotBlank(inputText)) {
            updateSaveButton();
        } else {
            reloadProgress();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the avatar change is reported only in the registration flow.
        if (baseLine) {
            Pingback2.sendPassportPingback("psprt_icon_cncl", getPageSource());
        }
    }

    @Override
    public void showSaving() {
        // EditInfoView asks for this loading indicator during the avatar upload and removes it
        // through onSaveFinished.
        activity.showLoading(R.string.psdk_tips_upload_avator_going);
    }

    @Override
    public void onSaveFinished() {
        activity.dismissLoading();
    }

    /**
     * 发请求获取用户信息
     */
    private void requestUserInfo() {
        // Message 204 goes to the passport module; its answer reaches UserInfoCallback, which
        // syncs province and city data before filling the page.
        activity.showLoadingDefault(activity.getString(R.string.psdk_phone_loading_data_waiting));
        ModuleManager.getInstance().getPassportModule().sendDataToModule(ModuleMessage.obtain(204), new UserInfoCallback(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the flag turned on in onViewCreated, then hides the keyboard, drops
        // AvatarEditor's temporary image and unbinds the user change listener.
        LoginManager.getInstance().setNeedVerify(false);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        editHelper.clearTempImage();
        dataChangeListener.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the page becomes visible again while attached, and refreshes the rows
        // from the local current user, not the network.
        if (!hidden && isAdded()) {
            setupTopNavigation();
            UserInfo.LoginResponse passportInfo = PassportFacade.getCurrentUser().getLoginResponse();
            if (editHelper != null) {
                editHelper.setAvatarUrl(passportInfo.icon);
            }
            if (!PassportPrefs.isNickHidden()) {
                nicknameView.setText(passportInfo.uname);
            }
            signView.setText(passportInfo.language);
            // An empty self-intro is recorded in PassportPrefs before refreshProgress counts the
            // items.
            if (TextUtils.isEmpty(passportInfo.language)) {
                PassportPrefs.setSelfIntro(true);
            }
            refreshProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AvatarEditor's state goes into the bundle and comes back through the savedInstanceState
        // passed to its constructor in onViewCreated.
        editHelper.saveState(outState);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Turned back off in onDestroyView.
        LoginManager.getInstance().setNeedVerify(true);
        // Marks the next progress refresh as the first one, which may send the point_incentive
        // pingback or hide the top guide.
        setPointGuideVisible(true);

        // rootView must be set before AvatarEditor, initViews and every later helper, which all
        // find views through it.
        this.rootView = rootView;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        Object args = activity.getPageData();
        if (args instanceof Bundle) {
            // isBaseLine in the page Bundle marks the registration flow; any other page data
            // leaves it false.
            baseLine = ((Bundle) args).getBoolean("isBaseLine", false);
        }

        darkMode = StringUtils.isThemeDark(activity);

        editHelper = new AvatarEditor(activity, this, this,
                this.rootView, savedInstanceState);

        defaultAvatar = rootView.findViewById(R.id.psdk_avatar_default);
        // The placeholder avatar is visible while PassportPrefs marks the icon hidden; the user
        // change listener hides it after a new icon.
        defaultAvatar.setVisibility(PassportPrefs.isIconHidden() ? View.VISIBLE : View.GONE);

        avatarImage = rootView.findViewById(R.id.iv_avatar);
        // The avatar view is handed to AvatarEditor before initInput.
        editHelper.avatarView = avatarImage;
        editHelper.initInput();

        // Order matters: initViews sets mainPackage and initPageData sets hasVipGuide, and
        // checkPointTask at the end reads both; requestUserInfo starts the network load only after
        // cached values are shown.
        initViews(); //初始化View
        bindClickListeners();
        initPageData();
        requestUserInfo();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideUnusedLayouts();

        ViewTreeApplier.applyToActivity(activity);
        createProfileListener();

        checkPointTask();

        Pingback2.sendSimplePingback("edit_data");
    }

    //绑定点击事件
    public void bindClickListeners() {
        // city_layout is not bound here; refreshCity binds it once province and city lists exist,
        // and bindClick skips ids missing from the layout.
        bindClick(R.id.psdk_ll_avatar_real);
        bindClick(R.id.sex_layout);
        bindClick(R.id.birth_layout);
        bindClick(R.id.phoneEmptyLayout);
        bindClick(R.id.nickname_layout);
        bindClick(R.id.sign_layout);
    }

    @Override
    public void onNickSaved(String uname) {
        if (baseLine) {
            Pingback2.sendPassportPingback("psprt_icon_ok", getPageSource());
        }
        // Stores the passed value in userInfo.icon when a response is loaded, marks the icon as
        // set and under review, and shows the auditing tip.
        if (userInfo != null) {
            userInfo.icon = uname;
        }
        //标识头像已修改，进入审核状态
        PassportPrefs.setIcon(false);
        PassportPrefs.setIconAuditing(true);
        refreshAuditingTips();
    }

    /**
     * 根据选中状态设置文字颜色
     *
     * @param view
     * @param isSelected
     */
    private void setTextColorByState(TextView view, boolean isSelected) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        if (view != null) {
            // true picks the divider color and false the primary text color; every call in this
            // file passes false.
            int color = StringUtils.parseColorOrZero(isSelected ? theme.dividerColor : theme.primaryTextColor);
            view.setTextColor(color);
        }
    }

    @Override
    public void onDatePopupResult(boolean saveBtnClick) {
        // Only a pingback, carrying the birthday's 0 or 1 modify flag.
        if (saveBtnClick) {
            Pingback2.sendPingbackWithExtra("save_birth", "embed_birth",
                    "profile_edit", birthChangedFlag);
        } else {
            Pingback2.sendPingbackWithExtra("back", "embed_birth",
                    "profile_edit", birthChangedFlag);
        }
    }

    private void refreshBirthPicker() {
        String birth = birthView.getText().toString();
        if (!StringUtils.isEmpty(birth)) {
            // Expects the "Y-MM-DD" text written by dateSetListener or secondsStringToDate; three
            // parts build a picker at that date with the month made zero-based (month "09" gives
            // index 8), anything else gives the default picker.
            String[] strs = birth.split("-");
            if (strs.length == 3) {
                int yearDex = StringUtils.parseInt(strs[0]);
                int monthDex = StringUtils.parseInt(strs[1]);
                int dayDex = StringUtils.parseInt(strs[2]);

                birthPicker = new DatePopupWindow(activity, this, dateSetListener, yearDex, monthDex - 1, dayDex);
            } else {
                createDefaultBirthPicker();
            }
        } else {
            createDefaultBirthPicker();
        }
    }

    @Override
    public void onCityPopupResult(boolean saveBtnClick) {
        if (saveBtnClick) {
            Pingback2.sendPingbackWithExtra("save_pos", "embed_pos",
                    "profile_edit", positionChangedFlag);
        } else {
            Pingback2.sendPingbackWithExtra("back", "embed_pos",
                    "profile_edit", positionChangedFlag);
        }
    }

    private View.OnClickListener cityPickerListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Province and city must both be selected; otherwise a toast asks for the missing one
            // and nothing is saved.
            if (ProvinceBean.selectedProvince == null) {
                ToastUtils.showToast(activity, R.string.psdk_editinfo_select_province);
            } else if (CityBean.selectedCity == null) {
                ToastUtils.showToast(activity, R.string.psdk_editinfo_select_city);
            } else {
                // Acts only while the picker is showing, and dismisses it before any request.
                if (cityPicker != null && cityPicker.isShowing()) {
                    cityPicker.dismiss();

                    UserInfo userInfo = PassportFacade.getCurrentUser();
                    // region holds the stored city code and ip the province code, as the success
                    // branch below writes them.
                    String city = userInfo.getLoginResponse().region;
                    String province = userInfo.getLoginResponse().ip;


                    final String provinceToSave = ProvinceBean.selectedProvince.code;
                    final String cityToSave = CityBean.selectedCity.code;
                    //省和市都未改动
                    if (TextUtils.equals(cityToSave, city) && TextUtils.equals(provinceToSave, province)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Only a changed code is sent and the other goes as empty: the same province
                    // with a new city sends province "" and the new city code, and success writes
                    // only non-empty codes back to the local user.
                    final String cityCode = cityToSave.equals(city) ? "" : cityToSave;
                    final String provinceCode = provinceToSave.equals(province) ? "" : provinceToSave;

                    saveInfo("", "", provinceCode, cityCode, new ResponseCallback<String>() {
                        @Override
                        public void onFailure(Object obj) {
                            //保存失败
                        }

                        @Override
                        public void onSuccess2(String obj) {
                            // The tip's dismissal can come after the page is detached, so
                            // attachment is checked again here.
                            if (!isAdded()) {
                                return;
                            }
                            // Both prefs are marked set before refreshCity, which recounts
                            // progress at its end.
                            PassportPrefs.setProvince(false);
                            PassportPrefs.setCity(false);
                            refreshCity();

                            UserInfo userInfo = PassportFacade.copyCurrentUser();
                            if (!StringUtils.isEmpty(provinceCode)) {
                                userInfo.getLoginResponse().ip = provinceCode;
                            }
                            if (!StringUtils.isEmpty(cityCode)) {
                                userInfo.getLoginResponse().region = cityCode;
                            }
                            PassportFacade.updateUserInfo(userInfo);
                        }
                    });
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 刷新城市信息
     */
    final void refreshCity() {

        View cityLayout = rootView.findViewById(R.id.city_layout);
        View cityDiver = rootView.findViewById(R.id.line_city);
        // Without province or city data the row and its divider are hidden and never get a click
        // listener; with data the row is bound to onClick.
        if (ProvinceBean.provinces.isEmpty() || CityBean.cityList.isEmpty()) {
            cityLayout.setVisibility(View.GONE);
            cityDiver.setVisibility(View.GONE);
        } else {
            cityLayout.setVisibility(View.VISIBLE);
            cityLayout.setOnClickListener(this);
            cityDiver.setVisibility(View.VISIBLE);

            if (ProvinceBean.selectedProvince != null && CityBean.selectedCity != null) {
                // Equal province and city names show just one name; otherwise "province city" with
                // a space; with no selection the text is cleared.
                if (TextUtils.equals(ProvinceBean.selectedProvince.name, CityBean.selectedCity.name)) {
                    cityView.setText(CityBean.selectedCity.name);
                } else {
                    String city = ProvinceBean.selectedProvince.name + " " + CityBean.selectedCity.name;
                    cityView.setText(city);
                }
            } else {
                cityView.setText(null);
            }
        }

        // Runs in both branches, so every city refresh recounts progress.
        refreshProgress();
    }

    /**
     * Sends one pingback per item with its 0 or 1 modify flag; UserInfoCallback calls it after
     * each load, once updateModifyFlags has set them.
     */
    final void reportSettings() {
        //Trpg设置项是否设置
        Pingback2.sendPingbackWithExtra("psprt_icon", "Passport",
                "profile_edit", avatarChangedFlag);
        Pingback2.sendPingbackWithExtra("psprt_nkname", "Passport",
                "profile_edit", nicknameChangedFlag);
        Pingback2.sendPingbackWithExtra("psprt_sign", "Passport",
                "profile_edit", signChangedFlag);
        Pingback2.sendPingbackWithExtra("psprt_gend", "Passport",
                "profile_edit", genderChangedFlag);
        Pingback2.sendPingbackWithExtra("psprt_birth", "Passport",
                "profile_edit", birthChangedFlag);
        Pingback2.sendPingbackWithExtra("psprt_pos", "Passport",
                "profile_edit", positionChangedFlag);
    }

    // 切换空页面与编辑页面
    final void showEmptyView(boolean isShowEmptyView) {
        // One of the empty view and the edit scroll view is shown and the other hidden.
        if (isShowEmptyView) {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.VISIBLE);
        }
    }

    final void onUserInfoLoaded(UserInfo.LoginResponse info) {

        // The edit view is shown and loading dismissed even when info is null, in which case only
        // the auditing tip is refreshed.
        showEmptyView(false);
        activity.dismissLoading();
        if (info != null) {
            editHelper.setAvatarUrl(info.icon);
            if (!PassportPrefs.isNickHidden()) {
                nicknameView.setText(info.uname);
            }
            if (!PassportPrefs.isSelfIntroUnset()) {
                signView.setText(info.language);
            }
            // The registration flow skips gender and birthday, leaving their rows as they are.
            if (!baseLine) {
                String genderStr = EditInfoUtils.getGenderText(activity, info.education);
                if (!StringUtils.isEmpty(genderStr)) {
                    genderView.setText(genderStr);
                    setTextColorByState(genderView, false);
                }
                // platform is turned into date text by secondsStringToDate; an empty result leaves
                // the row unchanged.
                String birthDateStr = EditInfoUtils.secondsStringToDate(info.platform);
                if (!StringUtils.isEmpty(birthDateStr)) {
                    birthView.setText(birthDateStr);
                    setTextColorByState(birthView, false);
                }

            }

            // Kept for the comparison in onInputChanged.
            nickname = info.uname;
            // Message 302 returns the module's local user; icon and uname from the response are
            // copied into it and saved through updateUserInfo, then the birthday picker is rebuilt
            // from the date text just set.
            UserInfo localInfo = (UserInfo) ModuleManager.getInstance().getPassportModule()
                    .getDataFromModule(ModuleMessage.obtain(302));
            if (localInfo != null && localInfo.getLoginResponse() != null) {
                localInfo.getLoginResponse().icon = info.icon;
                localInfo.getLoginResponse().uname = info.uname;
                UserInfo.LoginResponse rsp = localInfo.getLoginResponse();
                rsp.uname = info.uname;
                rsp.icon = info.icon;
                localInfo.setLoginResponse(rsp);
                PassportFacade.updateUserInfo(localInfo);
                refreshBirthPicker();
            }


        }
        refreshAuditingTips();
    }

    private void refreshNicknameAndSign() {
        // 这里不用网络数据，直接用本地数据
        UserInfo user = PassportFacade.getCurrentUser();
        // No user, no login response or a detached page leaves the rows unchanged.
        if (user == null || user.getLoginResponse() == null || !isAdded()) {
            return;
        }

        String nickname = user.getLoginResponse().uname;
        String selfIntro = user.getLoginResponse().language;
        if (!PassportPrefs.isNickHidden()) {
            nicknameView.setText(nickname);
        }
        // The sign row is always overwritten, the nickname only when it is not hidden.
        signView.setText(selfIntro);
    }

    private void refreshAuditingTips() {
        // The tip is visible while PassportPrefs marks the icon under review.
        if (auditingTips != null) {
            auditingTips.setVisibility(PassportPrefs.isIconAuditing() ? View.VISIBLE : View.GONE);
        }
    }

    private void bindClick(int id) {
        if (rootView != null && rootView.findViewById(id) != null) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    private void hideKeyboard() {
        // Posted to the view's queue, so the keyboard is hidden after the current event has been
        // handled.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // 隐藏键盘
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private void refreshPendantIcon() {
        if (pendantIcon == null) {
            return;
        }

        String url = PendantManager.getPendantIconUrl();
        // Shown only in the main package with a non-empty URL; otherwise hidden.
        if (mainPackage && !StringUtils.isEmpty(url)) {
            pendantIcon.setImageURI(url);
            pendantIcon.setVisibility(View.VISIBLE);
        } else {
            pendantIcon.setVisibility(View.GONE);
        }
    }

    private void openPendantEntrance() {
        // Route JSON for the pendant page with biz_sub_id 444 and no other params; a JSONException
        // is only logged.
        JSONObject routerJson = new JSONObject();
        try {
            routerJson.put("biz_id", 100);
            routerJson.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 444);
            JsonUtils.put(routerJson, "biz_params", bizParams);

            ActivityRouter.getInstance().start(activity, routerJson.toString());
        } catch (JSONException e) {
            LogUtils2.log(TAG, e.getMessage());
        }
    }

}
