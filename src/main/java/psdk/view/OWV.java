/*
 * Builds a panel of alternative login ways. It collects the enabled ways into a list, splits them
 * into pages of four for a ViewPager with a dot indicator, and turns a tap on an entry into the
 * matching login flow. Construction runs initViews, then setupViewPager, then the receiver
 * registration, and that order matters because the item checks and the receiver use the activity
 * captured in initViews. Third-party results come back through the ThirdpartyUiCallback methods,
 * and a success ends in startRemoteCheck, whose answer arrives in onPhoneInfo and either finishes
 * the activity or opens the multi-account dialog. The host calls release to undo the registration
 * and any pending work.
 */
package psdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.passportsdk.sns.AccountBase;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.AbsPwdLoginUI;
import com.iqiyi.pui.login.AccountPagerAdapter;
import com.iqiyi.pui.login.LoginByMobileUI;
import com.iqiyi.pui.login.LoginByQRCodeUI;
import com.iqiyi.pui.login.LoginByResmsUI;
import com.iqiyi.pui.login.LoginByResnsUI;
import com.iqiyi.pui.login.LoginBySMSUI;
import com.iqiyi.pui.login.LoginWayUtils;
import com.iqiyi.pui.login.PageAlphaChangeListener;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountSwitchHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.video.module.event.passport.EventBinder;

import account.ui.helper.PbUiHelper;
import app.account.host.SecondVerifyHelper;
import app.login.callback.XiaomiLoginHandler;

/**
 * 所有的登录方式组装起来，包括扫码、一键&手机验证码、短信验证码、密码、qq登录等等
 */
public class OWV extends RelativeLayout implements ThirdpartyUiCallback, View.OnClickListener, PhoneQueryCallback {
    private ViewPager viewPager;
    /**
     * Maps a page index to the up-to-four LoginWay entries shown on that page; filled by
     * buildLoginItems and handed to the pager adapter.
     */
    private SparseArray<List<LoginWay>> pageItems;
    /**
     * Host activity taken from the constructor context; most navigation casts it to
     * PUIPageActivity to switch pages.
     */
    private PBActivity activity;
    /**
     * Only read in loginWithFacebook; nothing in this class assigns it, so it stays false and that
     * method takes the SNS page path.
     */
    private boolean fromPhoneAccount;
    private TextView otherWayTextView;
    private MultiAccountDialog multiAccountDialog;
    private ThirdLoginPresenter dialogHelper;
    private List<View> pointViews;
    /**
     * Set only when the view is built while logged out, which is why release unregisters it only
     * when non-null.
     */
    private InterflowLoginReceiver interflowReceiver;
    private EventBinder releasable;
    /**
     * When true, onStatusCode sends extra success pingbacks for platform types 29 and 4.
     */
    private boolean fromConLoginVerify;
    /**
     * Name of the current login page, read from LoginManager at inflate time; it picks pingback
     * names in onClick, the target page in goToPwdLogin and the rpage in getRpage.
     */
    private String loginPage = "";
    /**
     * LoginWay type to drop in filterItems; -1 turns the filter off, and only this declaration
     * assigns it.
     */
    private int filterType = -1;
    /**
     * Set by the host through setFragment; decides which protocol checkbox checkProtocolAccepted
     * inspects and is passed on in the Facebook flow.
     */
    private Fragment fragment;
    /**
     * Number of pager pages; stays 0 when no login way qualifies, which hides the dot row.
     */
    private int pageCount = 0;
    /**
     * Created in startRemoteCheck; onPhoneInfo hands it to the multi-account dialog and the switch
     * handler.
     */
    private AccountController loginPresenter;
    /**
     * Kept so release can drop its pending callbacks after a Xiaomi login has started.
     */
    private XiaomiLoginHandler loadingHelper;
    /**
     * Created only in the multi-account branch of onPhoneInfo; onFailure forwards switch results
     * to it.
     */
    private MultiAccountSwitchHandler multiAccountPresenter;

    /**
     * Delegates to StringUtils so all three install checks can be called statically from the
     * availability helpers below.
     */
    public static boolean isWechatInstalled(Context activity) {
        return StringUtils.isWeChatInstalled(activity);
    }

    /**
     * Treats the app as installed when the package manager resolves its package;
     * NameNotFoundException means it is absent, and the method falls through to false.
     */
    public static boolean isQqInstalled(Context activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Same package lookup as isQqInstalled, applied to the Weibo package.
     */
    public static boolean isWeiboInstalled(Context activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public void setFragment(Fragment f) {
        fragment = f;
    }

    /**
     * Returns true only when no QQ SDK dialog config exists or its showType is neither 1 nor 2.
     * showType 2 shows an error dialog and showType 1 a toast, and both block the login. A
     * non-empty configured tip replaces defSolveMsg, so an empty tip with showType 1 toasts
     * defSolveMsg and returns false.
     */
    public static boolean handleQqPrecheck(Activity activity, String defSolveMsg) {

        AuthConfig.DialogConfig sqq = AuthConfig.getInstance().qqSdk;

        if (sqq != null) {
            String tipInfo = sqq.tip;
            if (!TextUtils.isEmpty(tipInfo)) {
                defSolveMsg = tipInfo;
            }
            if (sqq.showType == 2) {
                DialogHelper.showErrorDialog(activity, defSolveMsg, null);
                return false;
            } else if (sqq.showType == 1) {
                ToastUtils.showToast(activity, defSolveMsg);
                return false;
            }
        }
        return true;
    }


    /**
     * Web-login gate whose message depends on which apps are installed. Both installed keeps
     * defSolveMsg, only WeChat uses wxOnlyTip, only QQ uses appOnlyTip, and neither uses the plain
     * tip; an empty pick falls back to defSolveMsg. showType 2 shows a dialog and showType 1 a
     * toast; both return false and close the activity if a login has already completed.
     */
    public static boolean checkQqLoginAvailable(final Activity activity, String defSolveMsg, String wx_qq_not_installed, String qq_wx_not_installed) {
        AuthConfig.DialogConfig sqq = AuthConfig.getInstance().qqWeb;
        boolean wxInstalled = isWechatInstalled(activity);
        boolean qqInstalled = isQqInstalled(activity);

        if (sqq != null) {
            String tipInfo = sqq.tip;
            if (wxInstalled && qqInstalled) {
                tipInfo = defSolveMsg;
            } else if (wxInstalled) {
                tipInfo = sqq.wxOnlyTip;
            } else if (qqInstalled) {
                tipInfo = sqq.appOnlyTip;
            }
            if (!TextUtils.isEmpty(tipInfo)) {
                defSolveMsg = tipInfo;
            }
            if (sqq.showType == 2) {
                // The logged-in check runs on dismissal rather than right away, so the dialog
                // stays visible until the user closes it.
                DialogHelper.showErrorDialog(activity, defSolveMsg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfLoggedIn(activity);
                    }
                });
                return false;
            } else if (sqq.showType == 1) {
                ToastUtils.showToast(activity, defSolveMsg);
                finishIfLoggedIn(activity);
                return false;
            }
        }
        return true;
    }

    /**
     * Weibo counterpart of handleQqPrecheck, using the same showType rules and tip override.
     */
    public static boolean handleWeiboPrecheck(Activity activity, String defSolveMsg) {
        AuthConfig.DialogConfig curConfig = AuthConfig.getInstance().weiboSdk;

        if (curConfig != null) {
            String tipInfo = curConfig.tip;
            if (!TextUtils.isEmpty(tipInfo)) {
                defSolveMsg = tipInfo;
            }
            if (curConfig.showType == 2) {
                DialogHelper.showErrorDialog(activity, defSolveMsg, null);
                return false;
            } else if (curConfig.showType == 1) {
                ToastUtils.showToast(activity, defSolveMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Weibo counterpart of checkQqLoginAvailable, choosing the tip from which of WeChat and Weibo
     * are installed; the toast branch here uses the application context.
     */
    public static boolean checkWeiboLoginAvailable(final Activity activity, String defSolveMsg, String wx_wb_not_installed, String wb_wx_not_installed) {

        AuthConfig.DialogConfig curConfig = AuthConfig.getInstance().weiboWeb;
        boolean wxInstalled = isWechatInstalled(activity);
        boolean wbInstalled = isWeiboInstalled(activity);

        if (curConfig != null) {
            String tipInfo = curConfig.tip;
            if (wxInstalled && wbInstalled) {
                tipInfo = defSolveMsg;
            } else if (wxInstalled) {
                tipInfo = curConfig.wxOnlyTip;
            } else if (wbInstalled) {
                tipInfo = curConfig.appOnlyTip;
            }
            if (!TextUtils.isEmpty(tipInfo)) {
                defSolveMsg = tipInfo;
            }
            if (curConfig.showType == 2) {
                DialogHelper.showErrorDialog(activity, defSolveMsg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfLoggedIn(activity);
                    }
                });
                return false;

            } else if (curConfig.showType == 1) {
                ToastUtils.showToast(activity.getApplicationContext(), defSolveMsg);
                finishIfLoggedIn(activity);
                return false;
            }
        }
        return true;
    }

    /**
     * Lets a blocked third-party attempt still close the page when the user is already logged in.
     */
    private static void finishIfLoggedIn(Activity activity) {
        if (PassportFacade.isLoggedIn()) {
            activity.finish();
        }
    }

    public OWV(Context context) {
        super(context);
        init(context);
    }

    public OWV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * initViews must run first because it sets the activity that the item checks in setupViewPager
     * and the receiver below rely on. The receiver is registered only while logged out, so that a
     * login completed through the interflow path finishes the host activity.
     */
    private void init(Context context) {
        initViews(context);
        setupViewPager(context);
        if (!PassportFacade.isLoggedIn()) {
            interflowReceiver = new InterflowLoginReceiver(activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(interflowReceiver,
                    new IntentFilter("BRORDCAST_INTERFLOW_LOGIN_SUCCESS"));
        }
    }

    /**
     * The adapter gets this view as its click listener, so taps on entries land in onClick. The
     * dot row is built after buildLoginItems because it depends on pageCount.
     */
    private void setupViewPager(Context context) {
        buildLoginItems();
        AccountPagerAdapter pagerAdapter = new AccountPagerAdapter(context, pageItems, this);
        viewPager.setAdapter(pagerAdapter);
        setupPointIndicator(context);
        PageAlphaChangeListener pageAlphaChangeListener = new PageAlphaChangeListener(pointViews);
        viewPager.addOnPageChangeListener(pageAlphaChangeListener);
    }

    /**
     * Builds one 14 by 14 dot per page. The first dot is fully opaque and the rest are at alpha
     * 0.3 with a 16px left margin. With one page, a single invisible dot keeps the row's height
     * and pointViews stays empty. With no pages the row is hidden and pointViews is never created.
     */
    private void setupPointIndicator(Context context) {
        LinearLayout llPoint = findViewById(R.id.ll_point);
        llPoint.removeAllViews();
        if (pageCount == 0) {
            llPoint.setVisibility(GONE);
        } else {
            pointViews = new ArrayList<>(pageCount);
            if (pageCount == 1) {
                View pointView = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
                pointView.setLayoutParams(params);
                // 隐藏
                pointView.setVisibility(INVISIBLE);
                llPoint.addView(pointView);
            } else {
                // For example, three pages give dots at alpha 1, 0.3 and 0.3;
                // PageAlphaChangeListener receives the list and updates the dots as pages change.
                for (int i = 0; i < pageCount; i++) {
                    View pointView = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
                    if (i != 0) {
                        params.leftMargin = 16;
                        pointView.setAlpha(0.3f);
                    }
                    pointView.setLayoutParams(params);
                    pointView.setBackgroundResource(R.drawable.psdk_shape_other_login_way_point);
                    llPoint.addView(pointView);
                    pointViews.add(pointView);
                }
            }

        }
    }


    /**
     * Inflates the layout into this view and records the page name before anything reads
     * loginPage. The context must be a PBActivity; otherwise the else branch casts it to
     * PUIPageActivity, which throws ClassCastException for any other context.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.psdk_other_login_way, this);
        loginPage = LoginManager.getInstance().getCurrentPageName();
        viewPager = findViewById(R.id.vp_content);
        otherWayTextView = findViewById(R.id.ptv_other_way);
        if (context instanceof PBActivity) {
            activity = (PBActivity) context;
        } else {
            activity = (PUIPageActivity) context;
        }
        // ThirdLoginPresenter gets this view as its callback, so SDK login results return through
        // the ThirdpartyUiCallback methods below.
        dialogHelper = new ThirdLoginPresenter(this);
    }

    /**
     * Chooses the entries, then slices them four per page. Example with 6 entries: 6 % 4 = 2, so
     * pageCount = 2. Page 0 takes indices 0 to 3. Page 1 reaches endIndex 8 >= 6 and takes
     * subList(4, 5) plus the last item, giving indices 4 and 5.
     */
    private void buildLoginItems() {
        List<LoginWay> items = new ArrayList<>();
        if (PassportFacade.getAccountManager().isPrimaryLoginOnly()) {
            addPrimaryItems(items);
        } else {
            filterItems(items);
        }

        // With no entries pageCount stays 0, so the loop below never runs and pageItems stays
        // empty.
        if (items.size() > 0) {
            // 每页 4 个
            if (items.size() % 4 == 0) {
                pageCount = items.size() / 4;
            } else {
                pageCount = (items.size() / 4) + 1;
            }
        }
        this.pageItems = new SparseArray<>();
        int startIndex = 0;
        int endIndex;

        for (int index = 0; index < pageCount; index++) {

            if (items.size() > 0) {
                endIndex = startIndex + 4;

                List<LoginWay> currentPageItem;

                // On the last page the sublist stops one short of the end and the final element is
                // appended separately; with exactly 4 entries that is subList(0, 3) followed by
                // item 3.
                if (endIndex >= items.size()) {
                    currentPageItem = new ArrayList<>(items.subList(startIndex, items.size() - 1));
                    currentPageItem.add(items.get(items.size() - 1));
                } else {
                    currentPageItem = new ArrayList<>(items.subList(startIndex, endIndex));
                }
                pageItems.put(index, currentPageItem);
                startIndex = endIndex;
            } else {
                pageItems.put(0, new ArrayList<LoginWay>(0));
            }
        }
    }

    /**
     * Adds the configured entries, then removes every entry whose type equals filterType; a
     * filterType of 13, for example, would drop the password entry.
     */
    private void filterItems(List<LoginWay> items) {
        addItemsByConfig(items);
        if (filterType != -1) {
            List<LoginWay> exclusive = new ArrayList<>();
            for (LoginWay loginWay : items) {
                if (filterType == loginWay.type) {
                    exclusive.add(loginWay);
                }
            }
            items.removeAll(exclusive);
        }
    }

    /**
     * Used when the account manager restricts the panel to primary ways; the call order here is
     * the tile order.
     */
    private void addPrimaryItems(List<LoginWay> items) {
        addFingerItem(items);
        addOneKeyOrPhoneItem(items);
        addPlaceholderItem(items);
        addPwdItem(items);
        addWechatItem(items);
        addQqItem(items);
    }

    private void addPlaceholderItem(List<LoginWay> items) {
    }

    /**
     * Reads the saved supported-id string, and an empty value shows every way through
     * addIqiyiOnlyItems. Otherwise each id is matched by substring, so a value like "wechat,qq"
     * adds the WeChat and QQ entries but not Weibo, Baidu or Xiaomi. The finger, phone, password
     * and Huawei adders run whatever the string holds, each still subject to its own check.
     */
    private void addItemsByConfig(List<LoginWay> items) {

        String supportIds = PassportPrefs.getThirdLoginMsg();
        if (StringUtils.isEmpty(supportIds)) {
            addIqiyiOnlyItems(items);
            return;
        }
        if (supportIds.contains("iqiyi")) {
            addIqiyiSmsItem(items);
        }
        addFingerItem(items);
        addOneKeyOrPhoneItem(items);
        addPlaceholderItem(items);

        if (supportIds.contains("wechat")) {
            addWechatItem(items);
        }
        if (supportIds.contains("qq")) {
            addQqItem(items);
        }
        addPwdItem(items);
        if (supportIds.contains("weibo")) {
            addWeiboItem(items);
        }
        if (supportIds.contains("baidu")) {
            addBaiduItem(items);
        }
        addHuaweiItem(items);
        if (supportIds.contains("xiaomi")) {
            addXiaomiItem(items);
        }
    }

    /**
     * Full list used when no supported-id config is saved; each adder still applies its own
     * availability check.
     */
    private void addIqiyiOnlyItems(List<LoginWay> items) {
        addIqiyiSmsItem(items);
        addFingerItem(items);
        addOneKeyOrPhoneItem(items);
        addPlaceholderItem(items);
        addWechatItem(items);
        addQqItem(items);
        addPwdItem(items);
        addWeiboItem(items);
        addBaiduItem(items);
        addHuaweiItem(items);
        addXiaomiItem(items);
    }

    /**
     * Type 16; a tap on it goes to loginWithFingerPlaceholder.
     */
    private void addFingerItem(List<LoginWay> items) {
        if (FingerLoginHelper.matchFingerLogin(activity)) {
            items.add(new LoginWay(16, R.string.psdk_login_by_finger, R.drawable.psdk_share_login_finger));
        }
    }

    /**
     * Type 5; added only when both the account manager and AuthConfig allow Baidu.
     */
    private void addBaiduItem(List<LoginWay> items) {
        if (PassportFacade.getAccountManager().isBaiduLoginEnabled() && AuthConfig.isBaiduConfigured()) {
            items.add(new LoginWay(5, R.string.psdk_sns_title_baidu, R.drawable.psdk_share_baidu));
        }
    }

    /**
     * Type 0; gated by isWeixinEnabled.
     */
    private void addWechatItem(List<LoginWay> items) {
        if (isWeixinEnabled()) {
            items.add(new LoginWay(0, R.string.psdk_sns_title_weixin, R.drawable.psdk_share_login_wx));
        }
    }

    private void addQqItem(List<LoginWay> items) {
        if (isQqEnabled()) {
            items.add(new LoginWay(1, R.string.psdk_sns_title_qq, R.drawable.psdk_share_login_qq));
        }
    }


    /**
     * Type 9; gated by PassportHelper.isAutoLoginDisabled, and the presenter is attached to the
     * activity only when the entry is added.
     */
    private void addHuaweiItem(List<LoginWay> items) {
        if (PassportHelper.isAutoLoginDisabled(getContext())) {
            dialogHelper.onAttach(activity);
            items.add(new LoginWay(9, R.string.psdk_sns_title_huawei, R.drawable.psdk_share_huawei));
        }
    }

    /**
     * Type 4; needs both the account-manager switch and a MIUI device, and a tap goes to
     * startXiaomiLogin.
     */
    private void addXiaomiItem(List<LoginWay> items) {
        if (PassportFacade.getAccountManager().isXiaomiLoginEnabled() && StringUtils.isMiui()) {
            items.add(new LoginWay(4, R.string.psdk_sns_title_xiaomi, R.drawable.psdk_share_xiaomi));
        }
    }

    /**
     * Type 14; needs SSO enabled and interflow available for the activity, and a tap opens
     * InterflowActivity.
     */
    private void addIqiyiSmsItem(List<LoginWay> items) {
        if (PassportFacade.getAccountManager().isIqiyiSsoEnabled()) {
            if (InterflowManager.isInterflowAvailable(activity)) {
                items.add(new LoginWay(14, R.string.psdk_sms_iqiyi, R.drawable.psdk_share_login_iqiyi));
            }
        }
    }

    /**
     * Weibo entry availability comes from LoginWayUtils.isSmsLoginEnabled.
     */
    public boolean isWeiboEnabled() {
        return LoginWayUtils.isSmsLoginEnabled(activity);
    }

    /**
     * Takes its answer from LoginWayUtils.isAccountSwitchAllowed with false as the second
     * argument.
     */
    public boolean isWeixinEnabled() {
        return LoginWayUtils.isAccountSwitchAllowed(activity, false);
    }

    public boolean isQqEnabled() {
        return LoginWayUtils.isQqEntryEnabled(activity);
    }

    private void addPhoneItem(List<LoginWay> items) {
        items.add(new LoginWay(11, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
    }

    /**
     * The type 15 one-key entry needs all three checks to pass: one-key enabled, mobile SDK usable
     * and prefetch usable. Otherwise it falls back to type 11, which opens SMS login under the
     * same title and icon.
     */
    private void addOneKeyOrPhoneItem(List<LoginWay> items) {
        boolean ok1 = PassportHelper.isOneKeyLoginEnabled();
        boolean ok2 = MobileLoginHelper.isMobileSdkEnable(activity);
        boolean ok3 = MobileLoginHelper.canUsePrefetch();
        if (ok1 && ok2 && ok3) {
            items.add(new LoginWay(15, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
        } else {
            addPhoneItem(items);
        }
    }

    private void addWeiboItem(List<LoginWay> items) {
        if (isWeiboEnabled()) {
            items.add(new LoginWay(3, R.string.psdk_sns_title_weibo, R.drawable.psdk_share_login_sina));
        }
    }

    /**
     * Type 13 has no availability check; every item-building path calls this, so the password
     * entry is always present.
     */
    private void addPwdItem(List<LoginWay> items) {
        items.add(new LoginWay(13, R.string.psdk_title_my_account_pwd_login, R.drawable.psdk_share_login_pwd));
    }

    /**
     * Shows the new-device dialog tagged with this panel's rpage.
     */
    @Override
    public void onFinish() {
        PassportHelper.showNewDeviceDialog(activity, getRpage());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int type = -1;
        if (v.getTag() instanceof Integer) {
            type = (int) v.getTag();
        }
        PassportPrefs.setReSnsLoginType("");
        switch (type) {
            case 0:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // On the mobile login page the click is recorded through PassportStatistics with a
                // per-way action code (3 here, 4 for QQ, 2 for SMS, 5 for password); on other
                // pages a pingback is sent instead.
                if ("LoginByMobileUI".equals(loginPage)) {
                    PassportStatistics.recordMobileLoginAction(3);
                } else {
                    Pingback2.sendPassportPingback("ol_go_wx", getRpage());
                }
                loginWithWechat(activity, false);
                break;
            case 1:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if ("LoginByMobileUI".equals(loginPage)) {
                    PassportStatistics.recordMobileLoginAction(4);
                } else {
                    Pingback2.sendPassportPingback("ol_go_qq", getRpage());
                }
                loginWithQq(activity);
                break;
            case 4:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("ol_go_xm", getRpage());
                startXiaomiLogin(activity);
                break;
            case 5:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("ol_go_bd", getRpage());
                loginWithBaidu(activity);
                break;
            case 6:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Types 6 and 8 go straight to the SNS page, and startSnsLogin sends their
                // pingbacks.
                startSnsLogin(activity, type);
                break;
            case 3:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("ol_go_wb", getRpage());
                loginWithWeibo(activity);
                break;
            case 7:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                loginWithFacebook(activity, fragment);
                break;
            case 8:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                startSnsLogin(activity, type);
                break;
            case 9://华为账号登录
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("ol_go_hw", getRpage());
                loginWithHuawei();
                break;
            case 10:
                Pingback2.sendPassportPingback("psprt_go2mil", getRpage());
                goToMailLogin(activity);
                break;
            case 11:
                if ("LoginByMobileUI".equals(loginPage)) {
                    PassportStatistics.recordMobileLoginAction(2);
                } else {
                    Pingback2.sendPassportPingback("psprt_go2sl", getRpage());
                }
                goToSmsLogin(activity);
                break;
            case 12:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("psprt_go2qr", getRpage());
                goToQrLogin(activity);
                break;
            case 13:
                if ("LoginByMobileUI".equals(loginPage)) {
                    PassportStatistics.recordMobileLoginAction(5);
                } else {
                    Pingback2.sendPassportPingback("psprt_go2al", getRpage());
                }
                goToPwdLogin(activity);
                break;
            case 14:
                if (!checkProtocolAccepted()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Pingback2.sendPassportPingback("psprt_go2sso", getRpage());
                goToSsoLogin();
                break;
            case 15:
                LoginManager.getInstance().setRetryCount(1);
                Pingback2.sendPassportPingback("psprt_qkln_btn", "psprt_qkln");
                goToMobileLogin();
                break;
            case 16:
                loginWithFingerPlaceholder();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Casts the host to PUIPageActivity, so this route requires that host type.
     */
    private void goToMobileLogin() {
        ((PUIPageActivity) activity).jumpToPage(AccountPageType.LOGIN_MOBILE.ordinal(), null);
    }


    private void loginWithFingerPlaceholder() {
        FingerLoginHelper.showFingerLoginWith(activity, true,
                PassportConfig.getFingerLoginKey(), PassportConfig.getFingerLoginToken(), true);
    }

    private void loginWithHuawei() {
        dialogHelper.onDestroy();
    }


    /**
     * Starts the interflow screen with an empty bundle; a later interflow login success is picked
     * up by InterflowLoginReceiver.
     */
    private void goToSsoLogin() {
        InterflowActivity.launchWithBundle(activity, new Bundle(), null);
    }

    /**
     * 邮箱登录
     */
    private void goToMailLogin(Activity activity) {
        ((PUIPageActivity) this.activity).jumpToPage(AccountPageType.LOGIN_MAIL.ordinal(), null);
    }

    /**
     * Receives the result of the remote check begun in startRemoteCheck and does nothing once the
     * activity is no longer alive. With several accounts it shows the switch dialog, whose
     * dismissal finishes the same way as the single-account branch. Otherwise it offers finger
     * setup and finishes with result 1000.
     */
    @Override
    public void onPhoneInfo(AuthModels authModels) {
        if (StringUtils.isActivityAlive(activity)) {
            activity.dismissLoading();
            if (authModels != null && authModels.hasMultiAccount) {
                multiAccountDialog = new MultiAccountDialog();
                multiAccountDialog.setDismissListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        FingerLoginHelper.guideFingerAfterLogin(activity, false);
                        finishWithResult(activity);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                multiAccountDialog.setData(loginPresenter, authModels);
                multiAccountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
                // Created after the dialog is shown; onFailure forwards switch results to this
                // handler.
                multiAccountPresenter = new MultiAccountSwitchHandler(activity, loginPresenter, getRpage());
            } else {
                FingerLoginHelper.guideFingerAfterLogin(activity, false);
                finishWithResult(activity);
            }
        }
    }

    @Override
    public void showLoginLoading() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login));
    }

    /**
     * Only dismisses the loading bar; onErrorWithMessage calls it first.
     */
    @Override
    public void onCancel() {
        activity.dismissLoading();
    }

    @Override
    public void onNeedVerifyDevice() {
        // Hides the keyboard before switching to the H5 device verification page.
        PbUiHelper.hideKeyboard(activity);
        ((PUIPageActivity) activity).showPageWithData(AccountPageType.VERIFY_DEVICE_H5.ordinal(), null);
    }

    @Override
    public void onRetry() {
        // Turns on cookie auto-save and turns off remember-login before opening the phone
        // verification entrance.
        PbUiHelper.hideKeyboard(activity);
        LoginManager.getInstance().setAutoSaveCookie(true);
        LoginManager.getInstance().setRememberLogin(false);
        ((PUIPageActivity) activity).showPage(AccountPageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onErrorWithMessage(int platformType, String errorCode, String errorMsg) {
        onCancel();
        if (platformType == 29 || platformType == 4 || platformType == 2) {
            Intent i = new Intent("BROAD_CAST_LOGIN_CALLBACK_FOR_MINI_PROGRAM");
            i.putExtra("KEY_LOGIN_TYPE", String.valueOf(platformType));
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).sendBroadcast(i);
        }
        LoginStatContext loginStatContext = LoginStatContext.getInstance();
        if (platformType == 4 && "登录取消".equals(errorCode)) {
            loginStatContext.appendResult("qq_auth_cancel", "qq_auth_cancel", "loginType_" + platformType);
            LoginStatistics.onLoginCancel("OwvOnThirdLoginCancel");
        } else {
            loginStatContext.appendResult(errorCode, errorMsg, "loginType_" + platformType);
            LoginStatistics.onLoginFailed("OwvOnThirdLoginFailed");
        }

        if (platformType == 28) {
            PassportFacade.getAccountManager().onFacebookLoginFailed();
        }

        if (SecondVerifyManager.INSTANCE.isSupportedType(errorCode)) {
            new SecondVerifyHelper(activity).handleCode(errorCode, errorMsg);
            return;
        }

        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = activity.getString(R.string.psdk_sns_login_fail, activity.getString(PassportHelper.getLoginTitleResId(platformType)));
        }
        ToastUtils.showToast(activity, errorMsg);
        // After the toast, a pending verification on a PhoneAccountActivity restarts phone login.
        if (LoginManager.getInstance().isNeedVerify() && activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).startPhoneLogin(false, true);
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onStatusCode(int platformType){
        VipInfoUtils.saveVipState(platformType);
        LoginPrefs.setLastLoginWay(String.valueOf(platformType));

        if (isFromConLoginVerify()) {
            if (platformType == 29) {
                Pingback2.sendSimplePingback("viplgctrl_wxsuc");
            } else if (platformType == 4) {
                Pingback2.sendSimplePingback("viplgctrl_qqsuc");
            }
        }

        switch (platformType) {
            case 22:
                Pingback2.sendSimplePingback("mba3rdlgnok_hw");
                break;
            case 28:
                Pingback2.sendSimplePingback("mba3rdlgnok_fb");
                break;
            case 2:
                Pingback2.sendSimplePingback("mba3rdlgnok_wb");
                break;
            default:
                break;
        }

        // Sends the rpage itself as a simple pingback, after any platform-specific one above.
        Pingback2.sendSimplePingback(getRpage());
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(PassportHelper.getLoginTitleResId(platformType))));
        if (PassportConfig.getBindPhoneMode() != 1 && PassportHelper.isVerifyRequired()) {
            ((PUIPageActivity) activity).jumpToPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), true, null);
        } else {
            startRemoteCheck();
        }
    }

    @Override
    public void onTokenResult(String code, String msg) {
        PbUiHelper.hideKeyboard(activity);
        // Hides the keyboard, then shows msg in a dismissible error dialog.
        DialogHelper.showDismissibleErrorDialog(activity, msg, null);
    }

    @Override
    public void onFailure(String errorCode, String errorMsg, String token) {
        // Assumes onPhoneInfo has already created the switch handler.
        multiAccountPresenter.onSwitchResult(errorCode, errorMsg, token);
    }

    @Override
    public void onPageResult(String pageAction, String errorCode) {
        // Whatever action or code arrives, hides the keyboard and shows the register dialog.
        PbUiHelper.hideKeyboard(activity);
        ConfirmDialog.showRegisterDialog(activity);
    }

    @Override
    public void onToast(String phoneNumber) {
        // Passes phoneNumber into the login-protect dialog instead of showing a toast.
        PbUiHelper.hideKeyboard(activity);
        PassportHelper.showLoginProtectDialog(activity, phoneNumber, getRpage());
    }

    /**
     * From the re-SMS page this returns to the re-password page; from any other page it opens
     * phone and password login.
     */
    public void goToPwdLogin(Activity activity) {
        PUIPageActivity activity1 = (PUIPageActivity) activity;

        if ("LoginByResmsUI".equals(loginPage)) {
            activity1.jumpToPage(AccountPageType.LOGIN_REPWD.ordinal(), null);
        } else {
            activity1.jumpToPage(AccountPageType.LOGIN_PHONE.ordinal(), null);
        }
    }

    private void goToSmsLogin(Activity activity) {
        ((PUIPageActivity) activity).jumpToPage(AccountPageType.LOGIN_SMS.ordinal(), null);
    }

    private void goToQrLogin(Activity activity) {
        // The channel is set before the jump so the QR page sees "qr_login".
        LoginManager.getInstance().setLoginChannel("qr_login");
        ((PUIPageActivity) this.activity).jumpToPage(AccountPageType.LOGIN_QR_CODE.ordinal(), null);
    }

    /**
     * The host must forward activity results here so the presenter can complete SDK login flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dialogHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With isAlwaysTrue set, Baidu goes through the generic SNS page with loginType 1; otherwise
     * the dedicated Baidu page opens.
     */
    public void loginWithBaidu(Activity activity) {
        PUIPageActivity activity1 = (PUIPageActivity) activity;

        if (PassportPrefs.isAlwaysTrue()) {
            AccountBase accountInfo = new AccountBase();
            accountInfo.name = "baidu";
            accountInfo.loginType = 1;
            activity1.showPageWithData(AccountPageType.SNSLOGIN.ordinal(), accountInfo);
        } else {
            activity1.showPage(AccountPageType.BAIDU_LOGIN.ordinal());
        }

    }

    /**
     * The SDK route is tried first. When it is enabled and the precheck passes, an installed app
     * uses the SDK and starts login statistics, while a missing app falls back to the web route if
     * that is enabled. A failed precheck stops with no fallback. If the SDK is disabled, the web
     * route is used when enabled, and with both disabled the tap does nothing.
     */
    public void loginWithQq(Activity activity) {
        LogUtils2.debug("OtherWayView", "do doQQLogin");
        if (AuthConfig.isQqSdkEnabled()) {
            if (handleQqPrecheck(activity, activity.getString(R.string.psdk_qqsdk_cant_login))) {
                if (isQqInstalled(activity)) {
                    LogUtils2.debug("OtherWayView", "do QQSDK login");
                    dialogHelper.loginWithQq(activity);
                    LoginStatistics.onLoginStart(getRpage(), NetworkUtils.getSnsRpage(4));
                } else {
                    if (AuthConfig.isQqWebEnabled()) {
                        loginWithQqWeb(activity);
                    }
                }
            }
        } else if (AuthConfig.isQqWebEnabled()) {
            loginWithQqWeb(activity);
        }
    }

    /**
     * Uses the SDK failure message as the default for checkQqLoginAvailable; when that passes, it
     * opens the SNS page as platform 1, which startSnsLogin maps to loginType 4.
     */
    private void loginWithQqWeb(Activity activity) {
        String defValue = activity.getString(R.string.psdk_qqweb_login_tips);
        String qqsdkNotInstallMsg = activity.getString(R.string.psdk_qqsdk_cant_login);
        String qq_web_not_installed = activity.getString(R.string.psdk_login_shareplugin_not_installed_tips);
        String qqwebNotInstallMsg = activity.getString(R.string.psdk_qqweb_login_qq_not_installed_tips);
        if (checkQqLoginAvailable(activity, qqsdkNotInstallMsg, qq_web_not_installed, qqwebNotInstallMsg)) {
            startSnsLogin(activity, 1);
            LogUtils2.debug("OtherWayView", "do QQWeb login");
        }
    }

    /**
     * A web preference from NetworkUtils wins over everything else. Otherwise an installed app
     * uses the SDK after its precheck, and a missing app, or a disabled SDK with web enabled, goes
     * to the web flow.
     */
    public void loginWithWeibo(PBActivity activity) {
        if (NetworkUtils.useWeiboWeb(activity)) {
            startWeiboLogin(activity);
            return;
        }
        if (AuthConfig.isWeiboSdkEnabled()) {
            if (isWeiboInstalled(activity)) {
                if (handleWeiboPrecheck(activity, activity.getString(R.string.psdk_wbsdk_cant_login))) {
                    dialogHelper.loginWithWeibo(activity);
                }
            } else {
                startWeiboLogin(activity);
            }
        } else if (AuthConfig.isWeiboWebEnabled()) {
            startWeiboLogin(activity);
        }
    }

    /**
     * Sends its pingback first, then either attaches the fragment to the presenter or opens the
     * SNS page as platform 7.
     */
    public void loginWithFacebook(Activity activity, Fragment fragment) {
        Pingback2.sendPassportPingback("ol_go_fb", getRpage());
        if (fromPhoneAccount) {
            dialogHelper.attachFragment(fragment);
        } else {
            startSnsLogin(activity, 7);
        }
    }

    public void loginWithWechat(Activity activity, boolean isOneKeyLogin) {
        // Hands off to the presenter, which reports back through this view's callbacks;
        // isOneKeyLogin does not affect the call.
        dialogHelper.loginWithWechat(activity);
    }

    /**
     * Runs checkWeiboLoginAvailable with the Weibo SDK message as the default and, when it passes,
     * opens the SNS page as platform 3, which maps to loginType 2.
     */
    private void startWeiboLogin(Activity activity) {
        String defValue = activity.getString(R.string.psdk_wbsdk_cant_login);
        String qq_web_not_installed = activity.getString(R.string.psdk_login_shareplugin_not_installed_tips);
        String qqwebNotInstallMsg = activity.getString(R.string.psdk_wbweb_login_wb_not_installed_tips);
        if (checkWeiboLoginAvailable(activity, defValue, qq_web_not_installed, qqwebNotInstallMsg)) {
            startSnsLogin(activity, 3);
        }
    }

    /**
     * @param platformId 登录方式的类型，与 LoginWay 的 type 相同
     */
    private void startSnsLogin(Activity activity, int platformId) {
        // Maps the LoginWay type to an SNS account: 1 gives "qqWeb" with loginType 4, 3 gives
        // "weibo" with 2, 7 gives "facebook" with 28, 4 gives "xiaomi" with 30, 6 gives "zhifubao"
        // with 5, and 8 gives "google" with 32. These loginType values come back as platformType
        // in onErrorWithMessage and onStatusCode; for example, 28 triggers onFacebookLoginFailed.
        // Any other id still opens the page, with an unfilled AccountBase.
        AccountBase accountInfo = new AccountBase();
        switch (platformId) {
            case 1:
                Pingback2.sendPassportPingback("ol_go_QQ", getRpage());
                accountInfo.name = "qqWeb";
                accountInfo.platformId = AccountBase.PlatformID.QZONE.ordinal();
                accountInfo.loginType = 4;
                break;
            case 3:
                accountInfo.name = "weibo";
                accountInfo.platformId = AccountBase.PlatformID.SINA.ordinal();
                accountInfo.loginType = 2;
                break;
            case 7:
                accountInfo.name = "facebook";
                accountInfo.loginType = 28;
                break;
            case 4:
                accountInfo.name = "xiaomi";
                accountInfo.loginType = 30;
                break;
            case 6:
                Pingback2.sendPassportPingback("ol_go_zfb", getRpage());
                accountInfo.name = "zhifubao";
                accountInfo.loginType = 5;
                break;
            case 8:
                Pingback2.sendPassportPingback("ol_go_gg", getRpage());
                accountInfo.name = "google";
                accountInfo.loginType = 32;
                break;
            default:
                break;
        }
        PUIPageActivity activity1 = (PUIPageActivity) activity;
        activity1.showPageWithData(AccountPageType.SNSLOGIN.ordinal(), accountInfo);
    }

    protected void startRemoteCheck() {
        // Shows a wait loader, then builds a fresh controller with this view as its
        // PhoneQueryCallback and registers it.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        // The result arrives in onPhoneInfo, which dismisses the loading bar shown here.
        loginPresenter = new AccountControllerImpl(this);
        loginPresenter.registerCallback();
    }

    private void startXiaomiLogin(PBActivity activity) {
        // The helper is stored in a field so release can clear its pending callbacks.
        loadingHelper = new XiaomiLoginHandler(activity);
        loadingHelper.startXiaomiLogin();
    }


    private void finishWithResult(PBActivity activity) {
        // Sets result code 1000 before finishing; a null activity is ignored.
        if (activity != null) {
            activity.setResult(1000);
            activity.finish();
        }
    }

    /**
     * Finds the protocol checkbox by the hosting fragment's type, and the QR page uses its own
     * getter. Any other fragment, or none set, yields null.
     */
    private PCheckBox getCheckboxView() {
        if (fragment instanceof AbsPwdLoginUI) {
            return ((AbsPwdLoginUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LoginBySMSUI) {
            return ((LoginBySMSUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LoginByResmsUI) {
            return ((LoginByResmsUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LoginByResnsUI) {
            return ((LoginByResnsUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LoginByMobileUI) {
            return ((LoginByMobileUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LoginByQRCodeUI) {
            return ((LoginByQRCodeUI) fragment).getQrProtocolCheckBox();
        }
        return null;
    }

    public void setFromConLoginVerify(boolean f) {
        fromConLoginVerify = f;
    }

    public boolean isFromConLoginVerify() {
        return fromConLoginVerify;
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * Maps the page name to an rpage for pingbacks. The empty check turns null into "", which is
     * needed because a switch on a null String throws NullPointerException. The QR page splits
     * into "qr_login_ok" or "qr_login" by QR mode, and unknown pages get "other_loginpanel".
     */
    private String getRpage() {
        if (StringUtils.isEmpty(loginPage)) {
            loginPage = "";
        }
        switch (loginPage) {
            case "LoginBySMSUI":
                return "sms_login";
            case "LoginByResmsUI":
                return "re_sms_login";
            case "LoginByPhoneUI":
                return "account_login";
            case "LoginByQRCodeUI":
                return LoginManager.getInstance().isQrLoginMode() ? "qr_login_ok" : "qr_login";
            default:
                return "other_loginpanel";
        }
    }

    /**
     * Declared static so it holds no reference to the view, and it holds the activity only weakly,
     * so it does not keep either from being collected.
     */
    private static class InterflowLoginReceiver extends BroadcastReceiver {
        WeakReference<Activity> activityRef;

        public InterflowLoginReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Finishes only if the activity has not been collected and a login is actually in
            // place when the broadcast arrives.
            if (activityRef.get() != null && PassportFacade.isLoggedIn()) {
                activityRef.get().finish();
            }
        }
    }

    /**
     * One tile of the panel. type is the code onClick dispatches on, titleRes is a string resource
     * and iconRes a drawable resource. As an inner class, each instance keeps a reference to its
     * OWV.
     */
    public class LoginWay {
        public int type;
        public int titleRes;
        public int iconRes;

        LoginWay(int type, int title, int icon) {
            this.type = type;
            this.titleRes = title;
            this.iconRes = icon;
        }
    }

    /**
     * Checks run in order: no activity blocks, no checkbox on the current page allows, and
     * otherwise the session's agreement flag decides. When it is not set, a bubble anchored at the
     * checkbox shows the not-agreed prompt.
     */
    private boolean checkProtocolAccepted() {
        PCheckBox checkBox = getCheckboxView();
        if (activity == null) {
            return false;
        }
        if (checkBox == null) {
            return true;
        }
        if (UserSession.getInstance().isAgreed()) {
            return true;
        } else {
            ToastUtils.showBubble(activity, checkBox, R.string.psdk_not_select_protocol_info);
            return false;
        }
    }

    /**
     * Drops pending callbacks on the Xiaomi helper, unregisters the event binder if there is one,
     * and removes the interflow receiver only when it was registered.
     */
    public void release() {
        if (loadingHelper != null) {
            loadingHelper.removeCallbacksAndMessages(null);
        }
        if (releasable != null) {
            releasable.unregister();
        }
        if (interflowReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(interflowReceiver);
        }
    }
}
