/*
 * Shows the lite login page's alternative login entries as a swipeable row of icons with a dot
 * indicator, and routes a tapped entry to its login flow. setupLogin fills authApps from a saved
 * JSON preference or a default set. It splits the list into pages of up to five, which the pager
 * adapter reads from the shared pages array, and builds one dot per page; selecting a page
 * restyles the dots. Taps reach onItemClick, which requires protocol agreement and then opens a
 * lite page, hands off to the third-party callback, or starts an interflow login with the tapped
 * package name. The fragment, callback and rseat the handlers use are set only by setupLogin.
 */
package com.iqiyi.pui.lite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import account.ui.helper.PbUiHelper;

import app.login.callback.ActionThrottle;
import app.login.callback.XiaomiLoginHandler;

import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.auth.callback.InterflowLoginCallback;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.OWV;
import psdk.view.PCheckBox;

import com.iqiyi.pui.lite.pages.AccountPagerAdapter;

public class LiteOwvView extends RelativeLayout implements AccountPagerAdapter.ItemClickListener {
    private ViewPager viewPager;
    private AccountPagerAdapter pagerAdapter;
    /**
     * Maps a page index to the entry keys on that page. The same instance is handed to the
     * adapter, so filling it changes what the pager shows once notifyDataSetChanged runs.
     */
    private SparseArray<List<String>> pages;
    /**
     * Host activity from the cast in initView. It is the Context for install checks and page
     * launches, and it is finished when a flow moves to another activity.
     */
    private LiteAccountActivity activity;

    /**
     * Sizes are converted from dp once per view. A selected dot is 7dp wide and a normal one 3dp,
     * both 3dp tall, with a 3dp gap before every dot except the first.
     */
    private final int cornerRadius = StringUtils.dpToPx(2f);
    private final int pointSelectedWidth = StringUtils.dpToPx(7f);
    private final int pointNormalWidth = StringUtils.dpToPx(3f);
    private final int pointHeight = StringUtils.dpToPx(3f);
    private final int pointMargin = StringUtils.dpToPx(3f);

    /**
     * Holds one view per page, in page order; createPointLayout creates them and updatePoints
     * restyles them.
     */
    private List<View> pointViews;
    private GradientDrawable selectedDrawable;
    private GradientDrawable normalDrawable;

    private OWV owvHelper;
    private ThirdpartyContextCallback thirdPartyLogin;
    /**
     * Sent with the pingbacks in onItemClick, openXiaomiLogin and openAppleLogin.
     */
    private String rseat;

    /**
     * Ordered entry keys: fixed PSDK_* labels for built-in channels, or an authorized caller's
     * package name for interflow. This order is the display order across pages.
     */
    private List<String> authApps = new ArrayList<>();

    private PBLiteBaseFragment fragment;

    public LiteOwvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setBackgroundCompat(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    public LiteOwvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads the preferred channels as a JSON array of keys such as "wechat" or "iqiyi"; an empty
     * preference gives the default set. On a JSONException, apps already added from earlier
     * elements stay in authApps and the whole default set is appended after them.
     */
    private void loadAuthApps() {
        String msg = PassportPrefs.getThirdLoginMsg();
        if (StringUtils.isEmpty(msg)) {
            addDefaultApps();
        } else {
            try {
                JSONArray jsonArray = new JSONArray(msg);
                for (int i = 0; i < jsonArray.length(); i++) {
                    addAuthApp(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
                addDefaultApps();
            }
        }
    }

    /**
     * Default display order is QR, one interflow app, Xiaomi, WeChat, QQ, Weibo, Baidu. Each adder
     * checks its own availability, so any of them may add nothing.
     */
    private void addDefaultApps() {
        addQrApp();
        addInterflowApps();
        addXiaomiApp();
        addWechatApp();
        addQqApp();
        addSinaApp();
        addBaiduApp();
    }

    /**
     * Maps a preference key to its adder and ignores unknown keys. A key listed twice adds its
     * entry twice, because the adders don't check for existing entries.
     */
    private void addAuthApp(String type) {
        if (StringUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "iqqr":
                addQrApp();
                break;
            case "wechat":
                addWechatApp();
                break;
            case "qq":
                addQqApp();
                break;
            case "weibo":
                addSinaApp();
                break;
            case "iqiyi":
                addInterflowApps();
                break;
            case "baidu":
                addBaiduApp();
                break;
            case "xiaomi":
                addXiaomiApp();
                break;
        }
    }

    /**
     * Fills authApps, drops the entry matching type (1 WeChat, 2 QQ, 3 email, 4 Weibo; 0 or any
     * other value drops none), then splits the list into pages. authApps is not cleared here, so
     * each call appends to what earlier calls added, and each call also adds another dot row.
     */
    private void buildPages(int type) {
        loadAuthApps();
        switch (type) {
            case 1:
                authApps.remove("PSDK_WECHAT");
                break;
            case 2:
                authApps.remove("PSDK_QQ");
                break;
            case 3:
                authApps.remove("PSDK_EMAIL");
                break;
            case 4:
                authApps.remove("PSDK_SINA");
                break;
            case 0:
            default:
                break;
        }

        // at most five entries per page
        int n = authApps.size();
        if (n <= 5) {
            // With five entries or fewer, page 0 is the live authApps list itself, not a copy.
            pages.append(0, authApps);
        } else {
            // Example: seven entries give i=0 with 7>=5, so page 0 takes indices 0–4. Then i=1
            // with 7<10, so page 1 takes 5–6, and i=2 stops since 10 is not below 7. Exactly ten
            // entries give two full pages and no empty third page.
            for (int i = 0; i * 5 < n; i++) {
                if (n >= (i + 1) * 5) {
                    List<String> buf = new ArrayList<>(5);
                    buf.addAll(authApps.subList(i * 5, (i + 1) * 5));
                    pages.put(i, buf);
                } else {
                    // n % 5 is only a capacity hint; subList(i*5, n) decides the real size of the
                    // last partial page.
                    List<String> buf = new ArrayList<>(n % 5);
                    buf.addAll(authApps.subList(i * 5, n));
                    pages.put(i, buf);
                }
            }
        }

        // Dots are built after the pages so there is one per page. The adapter is notified last so
        // the pager reads the filled array.
        createPointLayout(activity);
        pagerAdapter.notifyDataSetChanged();
    }

    private GradientDrawable getNormalDrawable() {
        return normalDrawable;
    }

    private GradientDrawable getSelectedDrawable() {
        return selectedDrawable;
    }

    /**
     * Every dot except the first gets a left margin, so spacing falls only between dots.
     */
    private LinearLayout.LayoutParams makeNormalPointParams(int index) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointNormalWidth, pointHeight);
        if (index != 0) {
            lp.leftMargin = pointMargin;
        }
        return lp;
    }

    private LinearLayout.LayoutParams makeSelectedPointParams(int index) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSelectedWidth, pointHeight);
        if (index != 0) {
            lp.leftMargin = pointMargin;
        }
        return lp;
    }

    /**
     * The dot at selectedPosition gets the wider size and themed gradient; all the others get the
     * narrow grey style. With no dots there is nothing to do, and a single page hides its lone
     * dot. A position outside the range leaves every dot in the normal style.
     */
    private void updatePoints(int selectedPosition) {
        int count = pointViews.size();
        if (count == 0) {
            LogUtils2.log("LiteOwvView-->", "point view is null ,so return");
            return;
        }
        if (count == 1) {
            pointViews.get(0).setVisibility(View.INVISIBLE);
            LogUtils2.log("LiteOwvView-->", "point view size is 1  ,so invisible");
            return;
        }

        View v;
        for (int i = 0; i < count; i++) {
            v = pointViews.get(i);
            if (selectedPosition == i) {
                v.setLayoutParams(makeSelectedPointParams(i));
                setBackgroundCompat(v, getSelectedDrawable());
            } else {
                v.setLayoutParams(makeNormalPointParams(i));
                setBackgroundCompat(v, getNormalDrawable());
            }
        }
    }

    /**
     * Adds at most one interflow entry: the first authorized caller that is installed and passes
     * the signature check while iqiyi SSO is enabled. That package name is also recorded in
     * UserSession. Nothing is added when isGuideByTransPage() is true. A
     * ConcurrentModificationException while walking the authorized map is logged and ends the
     * scan.
     */
    private void addInterflowApps() {
        if (activity != null && activity.isGuideByTransPage()) {
            return;
        }
        try {
            Set<Map.Entry<String, CallerInfo>> entrys = SignChecker.getAuthorizedList().entrySet();
            for (Map.Entry<String, CallerInfo> entry : entrys) {
                CallerInfo item = entry.getValue();
                if (item != null
                        && PassportFacade.getAccountManager().isIqiyiSsoEnabled()
                        && InterflowManager.isAppInstalled(activity, item.pkgName)
                        && InterflowManager.isSignatureValid(activity, item.pkgName)) {
                    // The package name itself becomes the entry key; onItemClick's default branch
                    // later passes it to loginInterflowApp.
                    authApps.add(item.pkgName);
                    UserSession.getInstance().setPackageName(item.pkgName);
                    LogUtils2.log("LiteOwvView-->", "Auth app is:" + item.pkgName);
                    break;
                }
            }
        } catch (ConcurrentModificationException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Baidu appears only when the account manager enables it and the protocol is already agreed.
     */
    private void addBaiduApp() {
        boolean isSdkEnable = PassportFacade.getAccountManager().isBaiduLoginEnabled();
        boolean isProtocol = StringUtils.isProtocolAgreed();
        LogUtils2.log("LiteOwvView-->", "checkAddBaidu, isSdkEnable : " + isSdkEnable + "isProtocol : " + isProtocol);
        if (isSdkEnable && isProtocol) {
            authApps.add("PSDK_BAIDU");
        }
    }

    private void addQqApp() {
        if (OWV.isQqInstalled(activity)) {
            authApps.add("PSDK_QQ");
        }
    }

    /**
     * QR needs the activity to support QR login and a configured source id other than "21".
     */
    private void addQrApp() {
        if (activity != null && activity.isQrLoginSupported()) {
            if (!"21".equals(PassportFacade.getPassportConfig().getSourceId())) {
                authApps.add("PSDK_QR");
            }
        }
    }

    private void addSinaApp() {
        if (OWV.isWeiboInstalled(activity)) {
            authApps.add("PSDK_SINA");
        }
    }

    private void addWechatApp() {
        if (OWV.isWechatInstalled(activity)) {
            authApps.add("PSDK_WECHAT");
        }
    }

    /**
     * Xiaomi needs the account manager to enable it and a MIUI system.
     */
    private void addXiaomiApp() {
        if (PassportFacade.getAccountManager().isXiaomiLoginEnabled()
                && StringUtils.isMiui()) {
            authApps.add("PSDK_XIAOMI");
        }
    }

    /**
     * Runs from the constructor, so the cast below throws ClassCastException for any context that
     * isn't a LiteAccountActivity. The pager starts with an empty pages array, which setupLogin
     * fills later.
     */
    private void initView(Context context) {
        activity = (LiteAccountActivity) context;
        viewPager = new ViewPager(context);
        this.pages = new SparseArray<>();
        pagerAdapter = new AccountPagerAdapter(activity, pages, this);
        viewPager.setAdapter(pagerAdapter);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, lp);

        pointViews = new ArrayList<>();

        createSelectedDrawable();

        createNormalDrawable();

        // Only page selection is handled: it moves the highlighted dot to the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    /**
     * Copies the checkbox state into UserSession's from-third-party flag. A null view or any view
     * that isn't a PCheckBox leaves the session unchanged.
     */
    private void syncProtocolCheckbox(View view) {
        if (view instanceof PCheckBox) {
            if (((PCheckBox) view).isChecked()) {
                UserSession.getInstance().setFromThirdParty(true);
            } else {
                UserSession.getInstance().setFromThirdParty(false);
            }
        }
    }

    /**
     * Entry point for the host fragment. It stores the fragment, callback and rseat used by the
     * click handlers, then builds the pages; type names the one channel to leave out, as in
     * buildPages.
     */
    public void setupLogin(PBLiteBaseFragment fragment, ThirdpartyContextCallback callback, int type, String rseat) {
        this.thirdPartyLogin = callback;
        this.fragment = fragment;
        this.rseat = rseat;

        buildPages(type);
        owvHelper = new OWV(activity);
    }

    /**
     * Same as setupLogin with type 0, so no channel is removed.
     */
    public void setupLoginDefault(PBLiteBaseFragment fragment, ThirdpartyContextCallback callback, String rseat) {
        setupLogin(fragment, callback, 0, rseat);
    }

    /**
     * Both gradient stops use one colour, so unselected dots get a flat fill with the shared 2dp
     * corner radius.
     */
    private void createNormalDrawable() {
        normalDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{0xffd8d8d8, 0xffd8d8d8});
        normalDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        normalDrawable.setCornerRadius(cornerRadius);
    }

    /**
     * Adds a horizontal row, centred at the bottom of this layout, holding one plain view per
     * page, and appends each view to pointViews. updatePoints(0) then gives every dot its real
     * size and background, with page 0 highlighted.
     */
    private void createPointLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View v;
        for (int i = 0; i < pages.size(); i++) {
            v = new View(context);
            pointViews.add(v);
            linearLayout.addView(v, lp);
        }

        addView(linearLayout);
        updatePoints(0);
    }

    /**
     * Taps that come too soon after the previous one, as judged by ActionThrottle, are ignored. If
     * the session isn't agreed yet, the fragment's protocol checkbox is synced first. If it is
     * still not agreed, a toast anchored to the checkbox is shown and nothing else runs. Otherwise
     * the stored re-SNS login type is cleared, a pingback is sent, and the key selects the flow.
     */
    @Override
    public void onItemClick(String type) {
        if (ActionThrottle.checkShortInterval()) {
            LogUtils2.logDebug("LiteOwvView-->", "click so fast, so return");
            return;
        }
        if (!UserSession.getInstance().isAgreed()) {
            syncProtocolCheckbox(getCheckboxView());
        }

        if (!UserSession.getInstance().isAgreed()) {
            LogUtils2.logDebug("LiteOwvView-->", "not click the protocol, so return");
            ToastUtils.showMessage(activity, getCheckboxView(), com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
            return;
        }
        PassportPrefs.setReSnsLoginType("");
        Pingback2.sendPingbackWithBlock("pssdkhf-tpicon", "Passport", rseat);
        switch (type) {
            case "PSDK_PHONE_PWD":
                openPhonePwdLogin();
                break;
            case "PSDK_EMAIL":
                openEmailLogin();
                break;
            case "PSDK_QQ":
                openQqLogin();
                break;
            case "PSDK_WECHAT":
                openWechatLogin();
                break;
            case "PSDK_SINA":
                openSinaLogin();
                break;
            case "PSDK_QR":
                openQrLogin();
                break;
            case "PSDK_BAIDU":
                openBaiduLogin();
                break;
            case "PSDK_XIAOMI":
                openXiaomiLogin();
                break;
            case "PSDK_APPLE":
                openAppleLogin();
                break;
            // Any other key is an interflow package name added by addInterflowApps.
            default:
                loginInterflowApp(type);
                break;
        }
    }

    /**
     * After a lite page is launched, the host fragment is told through onNextPageLaunched.
     */
    private void openQrLogin() {
        LiteQrLoginUI.show(activity);
        fragment.onNextPageLaunched();
    }

    private void openPhonePwdLogin() {
        LitePhonePwdLoginUI.start(activity);
        fragment.onNextPageLaunched();
    }

    private void openEmailLogin() {
        LiteEmailPwdLoginUI.startEmailLogin(activity);
        fragment.onNextPageLaunched();
    }

    /**
     * Baidu login runs in the full account activity, opened with page code 6, and this lite
     * activity is then finished.
     */
    private void openBaiduLogin() {
        PbUiHelper.startAccountActivityDefault(activity, 6);
        activity.finish();
    }

    public void openQqLogin() {
        thirdPartyLogin.loginWithQq(activity);
    }


    /**
     * On a restricted network, the full account activity opens with page code 39 in place of the
     * Weibo callback.
     */
    public void openSinaLogin() {
        if (NetworkUtils.isNetworkRestricted(activity)) {
            PbUiHelper.startAccountActivityDefault(activity, 39);
            activity.finish();
        } else {
            thirdPartyLogin.loginWithWeibo(activity);
        }
    }

    public void openWechatLogin() {
        thirdPartyLogin.loginWithWechat(activity);
    }

    /**
     * With no network info, a failure toast is shown and no pingback is sent. Otherwise the Xiaomi
     * pingback is sent before the handler starts.
     */
    private void openXiaomiLogin() {
        if (NetworkUtils.getNetworkInfo(activity) == null) {
            ToastUtils.showToast(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            Pingback2.sendPingbackWithBlock("pssdkhf-otxm", "Passport", rseat);
            new XiaomiLoginHandler(activity).startXiaomiLogin();
        }
    }

    /**
     * Uses the same network gate as Xiaomi; Apple login continues in the full account activity
     * with page code 52.
     */
    private void openAppleLogin() {
        if (NetworkUtils.getNetworkInfo(activity) == null) {
            ToastUtils.showToast(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            Pingback2.sendPingbackWithBlock("pssdkhf-otapp", "Passport", rseat);
            PbUiHelper.startAccountActivityDefault(activity, 52);
            activity.finish();
        }
    }

    /**
     * Opens InterflowActivity with the LoginManager's S2–S4 as rpage, block and rseat, plus the
     * landscape flag, then finishes this activity. accreditApp sets KEY_SHOW_AUTH_PAGE;
     * KEY_NO_SEARCH_ACCREDIT_APP is always true.
     */
    private void jumpToInterflow(boolean accreditApp) {
        Bundle b = new Bundle();
        LoginManager loginManager = LoginManager.getInstance();
        b.putString("rpage", loginManager.getS2());
        b.putString("block", loginManager.getS3());
        b.putString("rseat", loginManager.getS4());
        b.putBoolean("key_landscape", activity.isFullScreen());
        b.putBoolean("KEY_SHOW_AUTH_PAGE", accreditApp);
        b.putBoolean("KEY_NO_SEARCH_ACCREDIT_APP", true);
        InterflowActivity.launchWithBundle(activity, b, null);
        activity.finish();
    }

    /**
     * Returns the protocol checkbox of an SMS, super-password or QR lite fragment. It returns null
     * for any other fragment, or before setupLogin has stored one.
     */
    public View getCheckboxView() {
        View view = null;
        if (fragment instanceof LiteSmsLoginUI) {
            view = ((LiteSmsLoginUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof AbsLiteSuperPwdLoginUI) {
            view = ((AbsLiteSuperPwdLoginUI) fragment).getProtocolCheckBox();
        } else if (fragment instanceof LiteQrLoginUI) {
            view = ((LiteQrLoginUI) fragment).getProtocolCheckBox();
        }
        return view;
    }

    /**
     * Acts only for a package that is still in the authorized list; otherwise the tap ends after
     * the earlier pingback. Every callback outcome ends in jumpToInterflow.
     */
    private void loginInterflowApp(final String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        if (SignChecker.getAuthorizedList().containsKey(packageName)) {
            Pingback2.sendPingback("iqauth_btn", "iqauth", "pssdkhalf");
            InterflowManager.requestInterflowLogin(new InterflowLoginCallback() {
                @Override
                public void onFailed() {
                    jumpToInterflow(false);
                }

                @Override
                public void onSuccess(Bundle data) {
                    if (data.getBoolean("KEY_INFO_ISLOGIN")) {
                        CallerInfo item = SignChecker.getAuthorizedList().get(packageName);
                        String packageRecord = PassportPrefs.getPackageRecord(2);
                        // The auth page is shown only when the caller is logged in and its
                        // non-empty apkSign is not yet in the CSV from package record 2. For
                        // example, a sign already listed there leads to jumpToInterflow(false).
                        if (item != null && !StringUtils.isEmpty(item.apkSign) && !StringUtils.containsInCsv(packageRecord, item.apkSign)) {
                            jumpToInterflow(true);
                        } else {
                            jumpToInterflow(false);
                        }
                    } else {
                        jumpToInterflow(false);
                    }
                }
            });
        }
    }

    /**
     * A theme colour that is set replaces the built-in start or end stop, and an unset one keeps
     * the default. The resulting gradient fills the selected dot.
     */
    private void createSelectedDrawable() {
        ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
        int startColor = 0xff00cc36;
        int endColor = 0xff16e09d;

        if (!StringUtils.isEmpty(colorTheme.gradientStartColor)) {
            startColor = StringUtils.parseColorOrZero(colorTheme.gradientStartColor);
        }

        if (!StringUtils.isEmpty(colorTheme.gradientEndColor)) {
            endColor = StringUtils.parseColorOrZero(colorTheme.gradientEndColor);
        }

        selectedDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, endColor});
        selectedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        selectedDrawable.setCornerRadius(cornerRadius);
    }
}
