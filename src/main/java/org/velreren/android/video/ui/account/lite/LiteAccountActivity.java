/*
 * Shows the lite login popup, a single activity whose container fragment is swapped between login,
 * re-login, user-info and transparent guide pages. The static start methods pack options into
 * Intent extras. onCreate reads them in initFromIntent, which resolves the action id (optionally
 * remapped from a JSON reg_key), picks the screen mode, inflates the layout and installs a
 * keyboard listener before handing the frame to LiteLoginDelegate. switchPage records the current
 * page name, which the keyboard callbacks and isLoginTypeChanged later read to size the frame and
 * report player-cover changes by local broadcast. UserSession is the shared state: its login task
 * is cancelled on close or back, and its account fields are reset in onDestroy.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.PassportInitRunner;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.LiteSmsVerifyUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.video.module.event.passport.EventBinder;

import f.h.login.LiteLoginDelegate;
import account.ui.helper.KeyboardUtils;
import account.ui.helper.PbUiHelper;

/**
 * Lite 登录弹窗 Activity，各页面在同一容器内来回切换
 */
public class LiteAccountActivity extends PBActivity {
    /**
     * Shortest entry: same as startWithExtras with no arguments bundle.
     */
    public static void start(Context context, int actionId) {
        startWithExtras(context, actionId, null);
    }

    /**
     * Portrait, no title or tracking values, clears earlier login callbacks, with uiTheme and
     * transPageType set to -1 and the auto-login and transparent-guide flags off.
     */
    public static void startWithExtras(Context context, int actionId, Bundle bundle) {
        startInternal(context, false, "", actionId, "", "", "", true, false, -1, false, false, -1, bundle);
    }

    /**
     * Portrait with a title and empty tracking values. clearCallback decides whether
     * initFromIntent drops the pending login task.
     */
    public static void startWithTitle(Context context, String title, int actionId, boolean clearCallback) {
        startWithLandscape(context, false, title, actionId, "", "", "", clearCallback);
    }

    public static void startWithLandscape(Context context, boolean isLandscape, String title, int actionId, String rpage, String block, String rseat, boolean clearCallback) {
        startWithSkip(context, isLandscape, title, actionId, rpage, block, rseat, clearCallback, false);
    }

    /**
     * Overloads funnel here. Theme and transparent-page options get their defaults (-1, false,
     * false, -1) and no arguments bundle is passed.
     */
    public static void startWithSkip(Context context, boolean isLandscape, String title, int actionId, String rpage, String block, String rseat, boolean clearCallback, boolean skipCheck) {
        startInternal(context, isLandscape, title, actionId, rpage, block, rseat, clearCallback, skipCheck, -1, false,false, -1, null);
    }

    /**
     * @param context
     * @param isLandscape     是否横屏
     * @param title           标题
     * @param actionId
     * @param rpage           打点入参
     * @param block           打点入参
     * @param rseat           打点入参
     * @param clearCallback   是否清除之前登录回调
     * @param skipCheck       是否跳过授权检测
     * @param uiTheme         界面深浅色
     * @param autoLogin       登录后是否引导完善用户信息
     * @param guideByTrans    是否由透明页引导登录
     * @param transPageType      透明Page使用的是图片还是视频
     * @param bundle          the page's arguments (extra_lite_bundle), e.g. a prefilled phone
     */
    public static void startInternal(Context context, boolean isLandscape, String title, int actionId, String rpage, String block, String rseat, boolean clearCallback, boolean skipCheck, int uiTheme ,boolean autoLogin, boolean guideByTrans, int transPageType
                                     , Bundle bundle) {
        // Every option travels as an Intent extra; initFromIntent, switchPage and the base class
        // read these keys back, so a renamed key must change on both sides.
        Intent intent = new Intent();
        intent.putExtra("extra_lite_bundle", bundle);
        intent.putExtra("rpage", rpage);
        intent.putExtra("block", block);
        intent.putExtra("rseat", rseat);
        intent.putExtra("KEY_CHANGE_UI_DARK_LIGHT", uiTheme);
        intent.putExtra("key_landscape", isLandscape);
        intent.putExtra("CLEAR_CALLBACK", clearCallback);
        intent.putExtra("key_skip_iqiyi_auth", skipCheck);
        intent.putExtra("KEY_GUIDE_USER_INFO_AFTER_LOGIN", autoLogin);
        intent.putExtra("KEY_GUIDE_LOGIN_BY_TRANS_PAGE", guideByTrans);
        intent.putExtra("KEY_GUIDE_LOGIN_BY_TRANS_PAGE_BG", transPageType);
        //在透明页引导登录的时候，不需要默认完善个人信息页
        if (guideByTrans) {
            intent.putExtra("key_improve_selfinfo", false);
        }
        // A null context falls back to PassportFacade.getContext(), so the popup can be opened
        // from code that holds no context.
        Context mContext = context;
        if (mContext == null) {
            mContext = PassportFacade.getContext();
        }
        // The target is named by string rather than by class, so renaming or moving this class
        // also requires updating this literal.
        intent.setClassName(mContext, "org.velreren.android.video.ui.account.lite.LiteAccountActivity");
        intent.putExtra("actionid", actionId);
        // The title extra is only set when non-empty; initViews then keeps the layout's own title
        // text.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context returned above.
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Raw key_landscape extra. It is also the sole source of isFullScreen, whereas isLandscape
     * adds the main-package case.
     */
    private boolean landscape = false;
    /**
     * Written by the keyboard callback on each visibility change and exposed through
     * isKeyboardVisible.
     */
    protected boolean keyboardVisible;
    private boolean contentShrunk = false;
    private boolean pendingFlag = false;
    /**
     * Filled once in initFromIntent from PbUiHelper and only read back through getScreenHeight.
     */
    private int screenHeight;
    private View titleView;
    private View emptyView;
    private View frameView;
    private View loadingView;
    private ImageView closeView;

    // 透明页引导登录时使用
    private View loginJumpView;
    private View maskView;

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Tag of the page last shown through switchPage. It is null until the first switch, and the
     * keyboard callbacks and isLoginTypeChanged compare it against fixed page names.
     */
    private String pageName;
    /**
     * Handle returned by KeyboardUtils.addKeyboardListener. onDestroy passes it back to
     * removeKeyboardListener, so it must be the same instance.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private void setViewVisibility(View view, int visibility) {
        if (view == null) {return;}
        view.setVisibility(visibility);
    }

    /**
     * The spacer under the content is 16dp tall while the keyboard is hidden and collapses to 0
     * while it is shown, giving the input area that space back.
     */
    private void adjustEmptyView(boolean keyboardVisible) {
        int px16 = StringUtils.dpToPx(16);
        if (emptyView == null) {return;}
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        if (keyboardVisible) {
            params.height = 0;
            setContentShrunk(true);
        } else {
            params.height = px16;
            setContentShrunk(false);
        }
        emptyView.setLayoutParams(params);
    }

    /**
     * 根据 reg_key 中的 biz_sub_id 映射 actionId，并拷贝打点参数
     *
     * @param intent   Intent
     * @param actionId actionId
     * @return mappedActionId
     */
    private int resolveActionId(Intent intent, int actionId) {
        String regKey = StringUtils.getStringExtraSafe(intent, "reg_key");
        if (StringUtils.isEmpty(regKey)) {
            return actionId;
        }
        int mappedActionId = actionId;
        LogUtils2.log("LiteAccountActivity--->", "regKey is : " + regKey);

        try {
            JSONObject json = JsonUtils.getJsonObject(new JSONObject(regKey), "biz_params");
            String bizSubId = JsonUtils.getJsonString(json, "biz_sub_id");
            JSONObject data = JsonUtils.getJsonObject(json, "biz_params");
            // Tracking values are copied before the remap, so they are applied even when
            // biz_sub_id is empty or unknown.
            copyBizParams(intent, data);
            if (!StringUtils.isEmpty(bizSubId)) {
                mappedActionId = mapBizSubId(bizSubId, mappedActionId);
            }
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }
        return mappedActionId;
    }

    private void setPrimaryRounded(View view) {
        PbUiHelper.setRoundedBackgroundPrimary(view);
    }

    /**
     * 将 biz_sub_id 映射到对应的 actionId
     *
     * @param bizSubId  业务枚举
     * @param actionId  原始 actionId
     * @return 映射后的 actionId
     */
    private int mapBizSubId(String bizSubId, int actionId) {
        int mAction = actionId;
        switch (bizSubId) {
            case "500":
                mAction = 54;
                break;

            case "501":
                mAction = 32;
                break;

            case "502":
                mAction = 1;
                break;

            case "503":
                mAction = 10;
                break;

            case "504":
                mAction = 56;
                break;

            case "505":
                mAction = 24;
                break;

            default:
                break;
        }
        LogUtils2.log("LiteAccountActivity--->", "handleLiteBizSubId : " + mAction);
        return mAction;
    }

    /**
     * The callback decides two things from keyboard state: the height of the content view, and
     * whether the video player behind the popup should be covered. Coverage is announced by local
     * broadcast only when it flips.
     */
    private void initKeyboardListener() {
        keyboardListener = KeyboardUtils.addKeyboardListener(this,
                new KeyboardUtils.KeyboardCallback() {
                    // 屏幕高度减去 16:9 播放器的高度
                    private int screenThreshold;
                    // Input pages get 65dp of extra room when the keyboard is up. The same amount
                    // is subtracted from the 365dp panel height to form the threshold.
                    private final int offsetPx = StringUtils.dpToPx(65);
                    private int threshold = StringUtils.dpToPx(365) - offsetPx;
                    private boolean keyboardShown;


                    {
                        // Space left below a 16:9 player that spans the screen width. On a
                        // 1080x2340 display: 2340 - 1080*9/16 = 2340 - 607 = 1733 px, with integer
                        // division dropping the half pixel.
                        screenThreshold = getResources().getDisplayMetrics().heightPixels
                                - (getResources().getDisplayMetrics().widthPixels * 9 / 16);
                    }

                    @Override
                    public void onLayoutChanged(boolean isKeyboardVisible, Rect rect, View contentView) {
                        // Landscape sizing is left to the layout, except for the transparent
                        // user-info page, which still needs its height adjusted.
                        if (isLandscape() && !"LiteTransparentUserInfo".equals(pageName)) {
                            return;
                        }
                        // The height starts at the visible frame's bottom edge. With the keyboard
                        // up, the SMS, email-password and phone-password pages add 65dp and the
                        // transparent user-info page adds 140dp, so their lower fields can stay
                        // reachable.
                        int fullHeight = rect.bottom;
                        if (isKeyboardVisible) {
                            if ("LiteSmsLoginUI".equals(pageName) || "LiteEmailPwdLoginUI".equals(pageName) || "LitePhonePwdLoginUI".equals(pageName)) {
                                fullHeight += offsetPx;
                            }
                            if ("LiteTransparentUserInfo".equals(pageName)) {
                                fullHeight += StringUtils.dpToPx(140);
                            }
                        }
                        // When StringUtils.isEmui() holds and the visible frame starts below the
                        // status bar, the window has been moved or shrunk. The decor view height
                        // then replaces the computed value.
                        if (StringUtils.isEmui()) {
                            int softDiff = KeyboardUtils.getStatusBarHeight(LiteAccountActivity.this);
                            if (rect.top > softDiff) {
                                LogUtils2.log("LiteAccountActivity--->", "onGlobalLayout:is huawei pop or up and down");
                                fullHeight = LiteAccountActivity.this.getWindow().getDecorView().getHeight();
                                LogUtils2.log("LiteAccountActivity--->", "onGlobalLayout:hei:" + fullHeight);
                            }
                        }
                        ViewGroup.LayoutParams params = contentView.getLayoutParams();
                        params.height = fullHeight;
                        contentView.requestLayout();
                    }

                    @Override
                    public void onKeyboardVisibilityChanged(boolean isVisible) {
                        // The flag is updated even in landscape, so isKeyboardVisible stays
                        // accurate there.
                        keyboardVisible = isVisible;
                        if (isLandscape()) {
                            LogUtils2.log("LiteAccountActivity--->", "now is landspace ,so return");
                            return;
                        }
                        adjustEmptyView(isVisible);
                        if (isVisible) {
                            // Covers the player when the 300dp panel plus the keyboard exceed the
                            // space under it. At 3 px per dp: 1095 - 195 = 900, and with a 900 px
                            // keyboard 900 + 900 = 1800 > 1733, so the player is covered; with a
                            // 700 px keyboard, 1600 does not exceed 1733, so it is not.
                            if (threshold + KeyboardUtils.getKeyboardHeight(LiteAccountActivity.this) > screenThreshold) {
                                updateCoverPlayer(true);
                            } else {
                                updateCoverPlayer(false);
                            }
                        } else {
                            updateCoverPlayer(false);
                        }
                        // Refreshes the transparent-guide mask after the spacer and cover state
                        // are updated.
                        updateMask(isVisible);
                    }

                    @Override
                    public void onKeyboardHeight(int keyboardHeightPx) {
                        // In landscape the panel always overlaps the player once a keyboard height
                        // is reported, so coverage is requested without the threshold check.
                        if (isLandscape()) {
                            updateCoverPlayer(true);
                            return;
                        }

                        // 用虚拟键盘的高度，判断是否需要挡住播放器
                        if (threshold + keyboardHeightPx > screenThreshold) {
                            updateCoverPlayer(true);
                        } else {
                            updateCoverPlayer(false);
                        }
                    }

                    private void updateCoverPlayer(boolean keyboardVisible) {
                        // keyboardShown holds the last broadcast state, so repeated reports with
                        // the same value send nothing.
                        if (keyboardShown != keyboardVisible) {
                            keyboardShown = keyboardVisible;
                            Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
                            intent.putExtra("isCoverPlayer", keyboardShown);
                            LocalBroadcastManager.getInstance(LiteAccountActivity.this).sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * 初始化屏幕高度
     */
    private void initScreenHeight() {
        screenHeight = PbUiHelper.getScreenHeight(this);
    }

    private void initViews() {
        try {
            // The layout choice depends on isLandscape, which relies on landscape having been read
            // from the intent earlier in initFromIntent.
            setContentView(isLandscape() ? R.layout.psdk_lite_land : R.layout.psdk_lite);
        } catch (RuntimeException e) {
            // An inflation failure finishes the popup and cancels the pending login callback, so
            // the caller is not left waiting.
            if (!isFinishing()) {
                finish();
            }
            clearLoginCallback();
            LogUtils2.log("LiteAccountActivity--->", "setContentView catch exception");
        }

        TextView titleText = findViewById(R.id.tv_title);
        String title = StringUtils.getStringExtraSafe(getIntent(), "title");
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        // The close icon may be absent from a layout, hence the null check. It follows the dark or
        // light mode and runs the same close path as the back-to-login link.
        closeView = findViewById(R.id.iv_close);
        if (null != closeView) {
            StringUtils.setImageByMode(closeView, R.drawable.psdk_base_close_42_icon_dark,R.drawable.psdk_base_close_42_icon);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
        }
        titleView = findViewById(R.id.psdk_common_title_include);
        emptyView = findViewById(R.id.psdk_lite_empty_view);
        frameView = findViewById(R.id.psdk_frame_view);
        loadingView = findViewById(R.id.pr_on_loading);

        loginJumpView = findViewById(R.id.login_page_jump);
        if (loginJumpView != null) {
            loginJumpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
        }
        maskView = findViewById(R.id.login_page_mask);

        // The landscape panel floats and is rounded on all corners; the portrait panel is a bottom
        // sheet rounded on top only.
        if (isLandscape()) {
            setPrimaryRounded(frameView);
        } else {
            PbUiHelper.setTopRoundedBackgroundPrimary(frameView);
        }

    }

    /**
     * Pages whose frame height switchPage fixes to 325dp in landscape or 370dp in portrait.
     */
    private boolean isUserInfoPage(String pageName) {
        return "LiteEditInfoUINew".equals(pageName) || "LiteSingeAvatarUI".equals(pageName) || "LiteSingleNicknameUI".equals(pageName)
                || "LiteInfoDefaultUI".equals(pageName) || "LiteGuidUserInfoUI".equals(pageName) || "LitePhotoSelectUI".equals(pageName);
    }

    /**
     * Checked before isLoginPage in switchPage. "LiteReSnsLoginUI" and "LoginByQRCodeUI" belong to
     * both sets, so they follow this branch and hide the spacer.
     */
    private boolean isReSnsPage(String pageName) {
        return "LiteReSnsLoginUI".equals(pageName) || "LoginByQRCodeUI".equals(pageName) || "LiteNoValidateLoginUI".equals(pageName);
    }


    private boolean isLoginPage(String pageName) {
        return "LiteSmsLoginUI".equals(pageName) || "LiteMobileLoginUI".equals(pageName) || "LiteEmailPwdLoginUI".equals(pageName)
                || "LiteReSnsLoginUI".equals(pageName) || "LoginByQRCodeUI".equals(pageName) || "LitePhonePwdLoginUI".equals(pageName);
    }

    private boolean isTransparentPage(String pageName) {
        return "LiteTransparentUserInfo".equals(pageName);
    }

    /**
     * Order matters: the click is reported, the keyboard hidden and a cancel recorded for the page
     * tag. The fragment gets its back hook, and only then is the waiting login task cancelled
     * before the activity finishes.
     */
    private void onCloseClick() {
        Pingback2.sendPsprtPingback("psprt_close", getPageTag());
        PbUiHelper.hideKeyboard(this);
        LoginStatistics.onLoginCancel(getPageTag());
        if (null != getFragment()) {
            getFragment().onBackKeyHook();
        }
        clearLoginCallback();
        finish();
    }

    /**
     * Must run in onCreate before anything reads isLandscape or the views. Theme and screen mode
     * are set before initViews inflates the layout, and the keyboard listener is attached after
     * the views exist.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        landscape = StringUtils.getBooleanExtraSafe(intent, "key_landscape", false);
        // A missing actionid defaults to 1. The value may then be replaced by the reg_key mapping.
        int actionId = StringUtils.getIntExtraSafe(intent, "actionid", 1);
        actionId = resolveActionId(intent, actionId);
        boolean cleanCallback = intent.getBooleanExtra("CLEAR_CALLBACK", true);
        // CLEAR_CALLBACK defaults to true, so the caller's pending login task is dropped unless
        // the action id is 17 or the caller passed false.
        if (actionId != 17 && cleanCallback) {
            LogUtils2.log("LiteAccountActivity--->", "clear login success callback");
            UserSession.getInstance().setLoginTask(null);
        }

        boolean autoLogin = StringUtils.getBooleanExtraSafe(intent, "KEY_GUIDE_USER_INFO_AFTER_LOGIN",false);
        if (autoLogin) {
            UserSession.getInstance().setAutoLogin(true);
        } else {
            UserSession.getInstance().setAutoLogin(false);
        }

        // Full-screen mode, driven only by the landscape extra, applies its own theme. It also
        // keeps the keyboard hidden at start and pans the window instead of resizing it when the
        // keyboard opens.
        if (isFullScreen()) {
            StringUtils.setFullScreen(this);
            setTheme(R.style.psdk_lite_fullscreen);
            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } else {
            StringUtils.setNormalScreen(this);
        }

        initScreenHeight();
        setWindowDim();
        initViews();
        initKeyboardListener();

        LiteLoginDelegate.getInstance().onSmsPageChange(this, frameView, actionId);
        // Only the non-full-screen popup is registered with ActivityRegistry and the account
        // manager. onDestroy unregisters in both cases.
        if (!isFullScreen()) {
            ActivityRegistry.register(this);
            PassportFacade.getAccountManager().attachActivity(this);
        }

    }

    /**
     * 将 biz_params 中的打点参数拷贝到 Activity Intent 中
     *
     * @param intent 当前 Activity Intent
     * @param json   biz_params data
     */
    private void copyBizParams(Intent intent, JSONObject json) {
        if (intent == null || json == null) {
            return;
        }
        String rpage = JsonUtils.getJsonString(json, "rpage");
        if (!StringUtils.isEmpty(rpage)) {
            intent.putExtra("rpage", rpage);
        }

        String block = JsonUtils.getJsonString(json, "block");
        if (!StringUtils.isEmpty(block)) {
            intent.putExtra("block", block);
        }

        String rseat = JsonUtils.getJsonString(json, "rseat");
        if (!StringUtils.isEmpty(rseat)) {
            intent.putExtra("rseat", rseat);
        }
    }


    private void setWindowDim() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Adds dimming to the window's existing flags. With dimAmount 0.2, content behind the
            // popup is darkened by 20 percent.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }
    }

    /**
     * When visible, the mask background follows getGuideBgColor: 1 uses the picture background, 2
     * the video background, and any other value hides the view again.
     */
    private void setBackgroundByMode(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (getGuideBgColor() == 1) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.psdk_trans_login_pic_bg));
            } else if (getGuideBgColor() == 2) {
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.psdk_trans_login_video_bg));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void updateMask(boolean keyboardShow) {
        // Acts only on a mask that is already visible on a transparent-guide page. The keyboard
        // switches it to a solid color, and hiding the keyboard restores the picture or video
        // background.
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            if (isGuideByTransPage()) {
                if (keyboardShow) {
                    maskView.setBackgroundColor(0xcc01050d);
                } else {
                    setBackgroundByMode(maskView, View.VISIBLE);
                }

            }
        }

    }


    @Override
    public void launchPage36(Context context, int netStatusCode, boolean isHaveUT, Bundle bundle) {
        super.launchPage36(context, netStatusCode, isHaveUT, bundle);
        finish();
    }

    @Override
    public void onPage6003(boolean isCheckEnvFailure, boolean isLite, Bundle arguments) {
        // Instead of closing, this replaces the current page in this popup with the SMS verify
        // page, after removing the spinner.
        hideLoading();
        LiteSmsVerifyUI.start(this, "LiteSmsVerifyUI", arguments);
    }

    @Override
    public void launchPageMinus2(boolean isCheckEnvFailure, boolean isLite, Bundle arguments) {
        super.launchPageMinus2(isCheckEnvFailure, isLite, arguments);
        finish();
    }

    @Override
    public void launchPage26(boolean isCheckEnvFailure, boolean isVerifySucc, Bundle arguments) {
        super.launchPage26(isCheckEnvFailure, isVerifySucc, arguments);
        finish();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCodeSuccess(int pageAction, boolean isTryLogin, boolean isLite, Bundle arguments) {
        // Restoring state is delegated to LiteLoginDelegate with the returned arguments.
        LiteLoginDelegate.getInstance().onRestoreState(this, arguments);
    }

    /**
     * Cancels the waiting login task only while the user is still logged out. After a successful
     * login the task is left alone.
     */
    public void clearLoginCallback() {
        ThrottledTask sportsHelper = UserSession.getInstance().getLoginTask();
        if (sportsHelper != null && !PassportFacade.isLoggedIn()) {
            sportsHelper.onCancel();
            UserSession.getInstance().setLoginTask(null);
        }
    }

    /**
     * Called on each page change. It stores the tag for the keyboard logic and reshapes the
     * container: login-type pages keep the title bar and rounded primary background, while other
     * pages get a transparent frame with title and spacer hidden.
     */
    public void switchPage(String pageTag) {
        this.pageName = pageTag;
        if (isReSnsPage(pageTag)) {
            if (isLandscape()) {
                PbUiHelper.setRoundedBackgroundPrimary(frameView);
            } else {
                PbUiHelper.setTopRoundedBackgroundPrimary(frameView);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                // In transparent-guide mode the close icon becomes INVISIBLE, keeping its space in
                // the title bar, and the jump link and background mask appear. Otherwise those two
                // are hidden and the close icon shows.
                if(isGuideByTransPage()){
                    setViewVisibility(closeView, View.INVISIBLE);
                    setViewVisibility(loginJumpView, View.VISIBLE);
                    setBackgroundByMode(maskView, View.VISIBLE);
                }else {
                    setViewVisibility(loginJumpView, View.GONE);
                    setViewVisibility(closeView, View.VISIBLE);
                    setBackgroundByMode(maskView, View.GONE);
                }
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else if (isLoginPage(pageTag)) {
            if (isLandscape()) {
                PbUiHelper.setRoundedBackgroundPrimary(frameView);
            } else {
                PbUiHelper.setTopRoundedBackgroundPrimary(frameView);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                if(isGuideByTransPage()){
                    setViewVisibility(closeView, View.INVISIBLE);
                    setViewVisibility(loginJumpView, View.VISIBLE);
                    setBackgroundByMode(maskView, View.VISIBLE);
                }else {
                    setViewVisibility(loginJumpView, View.GONE);
                    setViewVisibility(closeView, View.VISIBLE);
                    setBackgroundByMode(maskView, View.GONE);
                }
            }
            // Unlike the re-login branch, login pages keep the 16dp spacer that adjustEmptyView
            // collapses while typing.
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (frameView != null) {
                frameView.setBackgroundColor(Color.TRANSPARENT);
                // Landscape user-info pages get a 325dp frame rounded on all corners and portrait
                // ones a 370dp frame rounded on top. The transparent page fills its parent, and
                // other pages keep the frame's current height.
                if (isLandscape() && isUserInfoPage(pageTag)) {
                    ViewGroup.LayoutParams params = frameView.getLayoutParams();
                    params.height = StringUtils.dpToPx(325);
                    frameView.setLayoutParams(params);
                    PbUiHelper.setRoundedBackgroundPrimary(frameView);
                } else if (isUserInfoPage(pageTag)) {
                    ViewGroup.LayoutParams params = frameView.getLayoutParams();
                    params.height = StringUtils.dpToPx(370);
                    frameView.setLayoutParams(params);
                    PbUiHelper.setTopRoundedBackgroundPrimary(frameView);
                } else if (isTransparentPage(pageTag)) {
                    ViewGroup.LayoutParams params = frameView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    frameView.setLayoutParams(params);

                }
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


    private ThirdpartyUiCallback uiCallback;
    private ThirdpartyContextCallback contextCallback;

    public View getTitleBarView() {
        return titleView;
    }

    public View getFrameView() {
        return frameView;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Built lazily once per activity through LiteLoginDelegate.
     */
    public ThirdpartyUiCallback getUiCallback() {
        if (uiCallback == null) {
            uiCallback = LiteLoginDelegate.getInstance().createUiCallback(this);
        }
        return uiCallback;
    }

    public ThirdpartyContextCallback getContextCallback() {
        if (contextCallback == null) {
            // Building the context callback also creates the UI callback if it does not exist yet,
            // so both end up cached.
            contextCallback = LiteLoginDelegate.getInstance().createContextCallback(getUiCallback());
        }
        return contextCallback;
    }

    @Override
    public void finish() {
        // The exit animation is disabled and a LITE_FINISH local broadcast is sent on every finish
        // call, including the ones from the launchPage overrides.
        super.finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public boolean isLandscape() {
        // True in full-screen mode and also whenever the app runs under StringUtils.MAIN_PACKAGE,
        // so the main package always uses the landscape layout without full-screen settings.
        return landscape || isQiyiPackage();
    }

    @Override
    public boolean isFullScreen() {
        return landscape;
    }

    /**
     * 目标页与当前页是否一个属于登录页、另一个不属于
     */
    public boolean isLoginTypeChanged(String pageTag) {
        // True when exactly one of the two pages is a login page. With pageName still null, a
        // login target returns true and any other target returns false.
        boolean targetIsLogin = isLoginPage(pageTag);
        boolean currentIsLogin = isLoginPage(pageName);
        return (currentIsLogin && !targetIsLogin) || (!currentIsLogin && targetIsLogin);
    }

    @Override
    public void launchPage2(boolean isCheckEnvFailure, boolean isLite, Bundle arguments) {
        super.launchPage2(isCheckEnvFailure, isLite, arguments);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The pending login task is cancelled before the fragment handles back, even when the
        // fragment keeps the popup open.
        clearLoginCallback();
        if (getFragment() != null) {
            getFragment().onClickBackKey();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    private EventBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportInitRunner.start();
        LogUtils2.log("LiteAccountActivity--->", "onCreate");
        UserSession.getInstance().setNewUser(false);
        UserSession.getInstance().setAutoLogin(false);
        UserSession.getInstance().setSmsSupported(true);
        StringUtils.generateAndStoreId();
        initFromIntent();

        // Its user-change callback is empty; it is kept so onDestroy can unbind it.
        binder = new EventBinder() {
            @Override
            protected void onUserChanged(UserInfo oldUser, UserInfo newUser) {

            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The session fields below are reset on every destroy, so a later popup starts without the
        // previous account's state. The keyboard listener is removed last.
        super.onDestroy();
        if (binder != null) {
            binder.unbind();
        }
        if (UserSession.getInstance().isSupportSmsLogin()) {
            clearLoginCallback();
        }
        UserSession.getInstance().setSportsAccount(false);
        UserSession.getInstance().setAccountId("");
        UserSession.getInstance().setAccountName("");
        UserSession.getInstance().setPhoneBound(false);
        UserSession.getInstance().setReadOnly(false);
        UserSession.getInstance().setBindPending(false);
        UserSession.getInstance().setReasonText("");
        ActivityRegistry.unregister(this);
        PassportFacade.getAccountManager().onDestroyActivity(this);
        LiteLoginDelegate.getInstance().onExit(this);
        KeyboardUtils.removeKeyboardListener(this, keyboardListener);
    }

    @Override
    public void launchPage65(Context context, boolean isLite, Bundle arguments) {
        super.launchPage65(context, isLite, arguments);
        finish();
    }

    @Override
    public void launchPage10() {
        // Hides the spinner before the SMS login page replaces the current one inside this popup.
        hideLoading();
        LiteSmsLoginUI.start(this);
    }

    public boolean isQiyiPackage() {
        String packageName = getPackageName();
        return StringUtils.MAIN_PACKAGE.equals(packageName);
    }

    /**
     * The QR entry (scan the code with the main app) is offered everywhere but in the main app
     * itself, which can not scan its own code.
     */
    public boolean isQrLoginSupported() {
        return !isQiyiPackage();
    }

    @Override
    public void launchPage60(Bundle bundle) {
        LiteSmsLoginUI.startWithArguments(this, bundle);
    }

    public void registerLiteLogin() {
        LiteLoginDelegate.getInstance().onActivityResume(this);
    }

    @Override
    public void launchPage61(boolean isCheckEnvFailure, boolean loginByPwd, Bundle arguments) {
        super.launchPage61(isCheckEnvFailure, loginByPwd, arguments);
        UserSession.getInstance().setSmsSupported(false);
        finish();
    }

    public void unregisterLiteLogin() {
        LiteLoginDelegate.getInstance().openSmsLogin(this);
    }

    @Override
    public void dispatchResultCode(int result, boolean updateStatus, boolean isIqiyiLogin, Bundle arguments) {
        // Result code 6001 is routed to LiteLoginDelegate.onPageReady; every other code follows
        // the base class handling.
        if (result == 6001) {
            LiteLoginDelegate.getInstance().onPageReady(this);
        } else {
            super.dispatchResultCode(result, updateStatus, isIqiyiLogin, arguments);
        }
    }

    @Override
    public void launchPage41(boolean isCheckEnvFailure, boolean isLite, Bundle arguments) {
        super.launchPage41(isCheckEnvFailure, isLite, arguments);
        finish();
    }

    @Override
    public void launchPage44(boolean isCheckEnvFailure, boolean isLite, Bundle arguments) {
        super.launchPage44(isCheckEnvFailure, isLite, arguments);
        finish();
    }

    /**
     * Leaves the current page: a back-stack entry is popped when there is one, otherwise the
     * popup closes.
     */
    public void popPage() {
        // popBackStackImmediate pops synchronously, so the previous fragment is already current
        // when this returns.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    public void setContentShrunk(boolean shrunk) {
        this.contentShrunk = shrunk;
    }
}
